package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.openapp.AppResources;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * Empty shortcut slot that shows the add icon.
 * Root: ConstraintLayout
 */
public final class ItemAssistantFlowAddShortcutBinding implements ViewBinding {
    /**
     * The root view itself, cast, not looked up by ID.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ShapeableImageView addIcon;

    private ItemAssistantFlowAddShortcutBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull ShapeableImageView addIcon
    ) {
        this.rootLayout = rootLayout;
        this.addIcon = addIcon;
    }

    @NonNull
    public static ItemAssistantFlowAddShortcutBinding bind(@NonNull View rootView) {
        // Children are checked in field order; the first missing one is reported by its
        // resource name.
        int addIconId = AppResources.IdRes.add_icon;
        ShapeableImageView addIcon = (ShapeableImageView) ViewBindings.findChildViewById(rootView, addIconId);
        if (addIcon == null) {
            String resourceName = rootView.getResources().getResourceName(addIconId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        return new ItemAssistantFlowAddShortcutBinding((ConstraintLayout) rootView, addIcon);
    }

    @NonNull
    public static ItemAssistantFlowAddShortcutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemAssistantFlowAddShortcutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, so parent only supplies LayoutParams; attaching is done here.
        View rootView = inflater.inflate(AppResources.LayoutRes.itemAssistantFlowAddShortcut, parent, false);
        if (attachToParent) {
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
