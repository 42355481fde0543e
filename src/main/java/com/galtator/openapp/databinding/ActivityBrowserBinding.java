/*
 * Holds the views of the in-app browser screen. inflate builds activity_browser, then bind finds
 * the progress indicator, toolbar and WebView by id and keeps them with the ConstraintLayout root.
 * Each lookup is required, and the first missing id ends bind with a NullPointerException carrying
 * that id's resource name.
 */
package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.galtator.openapp.AppResources;
import com.galtator.openapp.ui.view.ToolbarKit;

/**
 * WebView浏览器界面布局
 * 根布局：constraint.ConstraintLayout
 */
public final class ActivityBrowserBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final LinearProgressIndicator progressIndicator;

    @NonNull
    public final ToolbarKit toolbar;

    @NonNull
    public final WebView webView;

    private ActivityBrowserBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull LinearProgressIndicator progressIndicator,
            @NonNull ToolbarKit toolbar,
            @NonNull WebView webView
    ) {
        this.rootLayout = rootLayout;
        this.progressIndicator = progressIndicator;
        this.toolbar = toolbar;
        this.webView = webView;
    }

    @NonNull
    public static ActivityBrowserBinding bind(@NonNull View rootView) {
        int progressIndicatorId = AppResources.IdRes.progress_indicator;
        // The cast fails with ClassCastException if the layout declares a different view type
        // under progress_indicator.
        LinearProgressIndicator progressIndicator = (LinearProgressIndicator) ViewBindings.findChildViewById(rootView, progressIndicatorId);
        if (progressIndicator == null) {
            String resourceName = rootView.getResources().getResourceName(progressIndicatorId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        int toolbarId = AppResources.IdRes.toolbar;
        ToolbarKit toolbar = (ToolbarKit) ViewBindings.findChildViewById(rootView, toolbarId);
        if (toolbar == null) {
            String resourceName = rootView.getResources().getResourceName(toolbarId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        int webViewId = AppResources.IdRes.web_view;
        // Looked up last, so a layout missing both the toolbar and the WebView reports toolbar.
        WebView webView = (WebView) ViewBindings.findChildViewById(rootView, webViewId);
        if (webView == null) {
            String resourceName = rootView.getResources().getResourceName(webViewId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        // Casting the root happens only after every child was found.
        return new ActivityBrowserBinding((ConstraintLayout) rootView, progressIndicator, toolbar, webView);
    }

    @NonNull
    public static ActivityBrowserBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityBrowserBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false here, so a non-null parent only shapes the root's LayoutParams
        // until the addView below.
        View rootView = inflater.inflate(AppResources.LayoutRes.activity_browser, parent, false);
        if (attachToParent) {
            // Requires a non-null parent whenever attachToParent is true.
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
