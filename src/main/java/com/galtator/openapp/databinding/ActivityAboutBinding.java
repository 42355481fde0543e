/*
 * Wraps the views of the about screen. inflate builds activity_about, then bind looks up the five
 * required children by id and stores them, with the root, in final fields.
 * ViewBindings.findChildViewById searches only beneath the root and returns null when the root is
 * not a ViewGroup. Any missing view stops bind with a NullPointerException naming its resource, so
 * a broken layout fails here instead of at first use.
 */
package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.galtator.openapp.AppResources;
import com.galtator.openapp.ui.view.ToolbarKit;

/**
 * 关于界面布局
 * 根布局：constraint.ConstraintLayout
 */
public final class ActivityAboutBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ShapeableImageView logoImage;

    @NonNull
    public final ToolbarKit toolbar;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView versionText;

    @NonNull
    public final TextView copyrightText;

    private ActivityAboutBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull ShapeableImageView logoImage,
            @NonNull ToolbarKit toolbar,
            @NonNull TextView titleText,
            @NonNull TextView versionText,
            @NonNull TextView copyrightText
    ) {
        this.rootLayout = rootLayout;
        this.logoImage = logoImage;
        this.toolbar = toolbar;
        this.titleText = titleText;
        this.versionText = versionText;
        this.copyrightText = copyrightText;
    }

    @NonNull
    public static ActivityAboutBinding bind(@NonNull View rootView) {
        int logoImageId = AppResources.IdRes.logo_image;
        ShapeableImageView logoImage = (ShapeableImageView) ViewBindings.findChildViewById(rootView, logoImageId);
        if (logoImage == null) {
            // Reached only on the failure path. getResourceName throws Resources.NotFoundException
            // instead if the id is unknown to the root view's Resources.
            String resourceName = rootView.getResources().getResourceName(logoImageId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        int toolbarId = AppResources.IdRes.toolbar;
        ToolbarKit toolbar = (ToolbarKit) ViewBindings.findChildViewById(rootView, toolbarId);
        if (toolbar == null) {
            String resourceName = rootView.getResources().getResourceName(toolbarId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        int titleTextId = AppResources.IdRes.title_text;
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, titleTextId);
        if (titleText == null) {
            String resourceName = rootView.getResources().getResourceName(titleTextId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        int versionTextId = AppResources.IdRes.version_text;
        TextView versionText = (TextView) ViewBindings.findChildViewById(rootView, versionTextId);
        if (versionText == null) {
            String resourceName = rootView.getResources().getResourceName(versionTextId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        int copyrightTextId = AppResources.IdRes.copyright_text;
        TextView copyrightText = (TextView) ViewBindings.findChildViewById(rootView, copyrightTextId);
        if (copyrightText == null) {
            String resourceName = rootView.getResources().getResourceName(copyrightTextId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        // The cast assumes activity_about's root is a ConstraintLayout. Any other root type throws
        // ClassCastException, but only after all five children were found.
        return new ActivityAboutBinding((ConstraintLayout) rootView, logoImage, toolbar, titleText, versionText, copyrightText);
    }

    @NonNull
    public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent, so the root's layout_ attributes get no parent LayoutParams and
        // nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates with attachToRoot false even when a parent is given, so LayoutParams come from
        // the parent's type while attachment is left to the step below.
        View rootView = inflater.inflate(AppResources.LayoutRes.activity_about, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true, despite @Nullable. addView runs
            // before bind, so a bind failure leaves the view already attached.
            parent.addView(rootView);
        }
        return bind(rootView);
    }

    @NonNull
    @Override
    public ConstraintLayout getRoot() {
        // Returns the same view that bind received.
        return rootLayout;
    }
}
