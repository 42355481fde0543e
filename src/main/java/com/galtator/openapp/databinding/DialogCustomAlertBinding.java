/*
 * Wraps the custom alert dialog layout. bind looks up the title, icon, close button, nested button
 * bar, three side layouts and message text in that order, and each one is required. The button bar
 * is a separate binding: its included view is passed to LayoutDialogButtonBinding.bind, so that
 * layout's own checks also run here. contentLayout is not looked up by id; it is the root itself.
 */
package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.openapp.AppResources;

/**
 * 自定义提示弹框布局
 * 根布局：constraint.ConstraintLayout
 */
public final class DialogCustomAlertBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final ConstraintLayout contentLayout;

    @NonNull
    public final ImageView closeImage;

    @NonNull
    public final LayoutDialogButtonBinding dialogButtons;

    @NonNull
    public final ConstraintLayout leftLayout;

    @NonNull
    public final ConstraintLayout centerLayout;

    @NonNull
    public final ConstraintLayout rightLayout;

    @NonNull
    public final TextView messageText;

    private DialogCustomAlertBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull TextView titleText,
            @NonNull ImageView iconImage,
            @NonNull ConstraintLayout contentLayout,
            @NonNull ImageView closeImage,
            @NonNull LayoutDialogButtonBinding dialogButtons,
            @NonNull ConstraintLayout leftLayout,
            @NonNull ConstraintLayout centerLayout,
            @NonNull ConstraintLayout rightLayout,
            @NonNull TextView messageText
    ) {
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.iconImage = iconImage;
        this.contentLayout = contentLayout;
        this.closeImage = closeImage;
        this.dialogButtons = dialogButtons;
        this.leftLayout = leftLayout;
        this.centerLayout = centerLayout;
        this.rightLayout = rightLayout;
        this.messageText = messageText;
    }

    @NonNull
    public static DialogCustomAlertBinding bind(@NonNull View rootView) {
        // Uses the alert_title_text id, not the title_text id read by ActivityAboutBinding.
        int titleTextId = AppResources.IdRes.alert_title_text;
        TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, titleTextId);
        if (titleText == null) {
            String resourceName = rootView.getResources().getResourceName(titleTextId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        int iconImageId = AppResources.IdRes.icon_image;
        ImageView iconImage = (ImageView) ViewBindings.findChildViewById(rootView, iconImageId);
        if (iconImage == null) {
            String resourceName = rootView.getResources().getResourceName(iconImageId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        // contentLayout and rootLayout are therefore the same object. If the root is a ViewGroup
        // but not a ConstraintLayout, ClassCastException is thrown here, before the remaining
        // lookups run.
        ConstraintLayout contentLayout = (ConstraintLayout) rootView;

        int closeImageId = AppResources.IdRes.close_image;
        ImageView closeImage = (ImageView) ViewBindings.findChildViewById(rootView, closeImageId);
        if (closeImage == null) {
            String resourceName = rootView.getResources().getResourceName(closeImageId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        int dialogButtonsId = AppResources.IdRes.dialog_buttons;
        // Kept as a plain View, because typing the included root and checking its children is left
        // to LayoutDialogButtonBinding.bind.
        View dialogButtonsView = ViewBindings.findChildViewById(rootView, dialogButtonsId);
        if (dialogButtonsView == null) {
            String resourceName = rootView.getResources().getResourceName(dialogButtonsId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        // Any exception from the nested bind leaves this method unchanged, so a reported missing
        // id may belong to the button layout rather than this one.
        LayoutDialogButtonBinding dialogButtons = LayoutDialogButtonBinding.bind(dialogButtonsView);

        int leftLayoutId = AppResources.IdRes.left_layout;
        // The left, center and right layouts are looked up in that order, so with all three absent
        // only left_layout is named.
        ConstraintLayout leftLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, leftLayoutId);
        if (leftLayout == null) {
            String resourceName = rootView.getResources().getResourceName(leftLayoutId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        int centerLayoutId = AppResources.IdRes.center_layout;
        ConstraintLayout centerLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, centerLayoutId);
        if (centerLayout == null) {
            String resourceName = rootView.getResources().getResourceName(centerLayoutId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        int rightLayoutId = AppResources.IdRes.right_layout;
        ConstraintLayout rightLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, rightLayoutId);
        if (rightLayout == null) {
            String resourceName = rootView.getResources().getResourceName(rightLayoutId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        int messageTextId = AppResources.IdRes.alert_message_text;
        // Uses alert_message_text, a different id from the progress_message_text read by
        // DialogProgressKitBinding.
        TextView messageText = (TextView) ViewBindings.findChildViewById(rootView, messageTextId);
        if (messageText == null) {
            String resourceName = rootView.getResources().getResourceName(messageTextId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        // The root cast runs again here, and the same ConstraintLayout is passed as both
        // rootLayout and contentLayout.
        return new DialogCustomAlertBinding(
                (ConstraintLayout) rootView,
                titleText,
                iconImage,
                contentLayout,
                closeImage,
                dialogButtons,
                leftLayout,
                centerLayout,
                rightLayout,
                messageText
        );
    }

    @NonNull
    public static DialogCustomAlertBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogCustomAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false, so a given parent only shapes the root's LayoutParams.
        View rootView = inflater.inflate(AppResources.LayoutRes.dialog_custom_alert, parent, false);
        if (attachToParent) {
            // Requires a non-null parent when attachToParent is true.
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
