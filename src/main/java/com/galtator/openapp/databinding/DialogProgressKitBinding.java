/*
 * Holds the views of the progress dialog. inflate builds dialog_progress_kit, then bind fetches
 * the ProgressViewKit and its message TextView by id and keeps them with the ConstraintLayout
 * root. A missing child ends bind with a NullPointerException carrying the resource name of its
 * id.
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

import com.galtator.openapp.AppResources;
import com.galtator.openapp.ui.view.ProgressViewKit;

/**
 * 进度弹框布局
 * 根布局：constraint.ConstraintLayout
 */
public final class DialogProgressKitBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ProgressViewKit progressView;

    @NonNull
    public final TextView messageText;

    private DialogProgressKitBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull ProgressViewKit progressView,
            @NonNull TextView messageText
    ) {
        this.rootLayout = rootLayout;
        this.progressView = progressView;
        this.messageText = messageText;
    }

    @NonNull
    public static DialogProgressKitBinding bind(@NonNull View rootView) {
        int progressViewId = AppResources.IdRes.progress_view;
        // A non-ViewGroup root makes this lookup return null, so the failure names progress_view.
        ProgressViewKit progressView = (ProgressViewKit) ViewBindings.findChildViewById(rootView, progressViewId);
        if (progressView == null) {
            String resourceName = rootView.getResources().getResourceName(progressViewId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        // Uses progress_message_text, an id distinct from the alert dialog's alert_message_text.
        int messageTextId = AppResources.IdRes.progress_message_text;
        TextView messageText = (TextView) ViewBindings.findChildViewById(rootView, messageTextId);
        if (messageText == null) {
            String resourceName = rootView.getResources().getResourceName(messageTextId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        // The root is cast to ConstraintLayout only after both children were found.
        return new DialogProgressKitBinding((ConstraintLayout) rootView, progressView, messageText);
    }

    @NonNull
    public static DialogProgressKitBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogProgressKitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, when given, only sizes the root; it is attached in the next step.
        View rootView = inflater.inflate(AppResources.LayoutRes.dialog_progress_kit, parent, false);
        if (attachToParent) {
            // addView runs before bind, so a failing bind leaves the view attached.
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
