/*
 * Binds a ConstraintLayout row holding a ShapeableImageView and a TextView to final fields, so
 * callers need no id lookups. inflate loads the layout, optionally adds it to a parent, then
 * defers to bind. bind checks the icon first and the title second, and either returns a complete
 * object or throws, so a returned binding never holds null children.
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

public final class ItemAssistantFlowShortcutBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ShapeableImageView icon;

    @NonNull
    public final TextView title;

    private ItemAssistantFlowShortcutBinding(@NonNull ConstraintLayout rootView,
                                             @NonNull ShapeableImageView icon, @NonNull TextView title) {
        this.rootView = rootView;
        this.icon = icon;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAssistantFlowShortcutBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemAssistantFlowShortcutBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating against the parent without attaching lets the root take that parent's layout
        // params, while the single addView call below decides attachment.
        View root = inflater.inflate(AppResources.LayoutRes.itemAssistantFlowShortcut, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAssistantFlowShortcutBinding bind(@NonNull View rootView) {
        // A missing required child breaks out of the block and is reported by its id.
        int id;
        missingId: {
            // The icon field is filled from the shortcutIcon id, not from an id named icon.
            id = AppResources.IdRes.shortcutIcon;
            ShapeableImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = AppResources.IdRes.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new ItemAssistantFlowShortcutBinding((ConstraintLayout) rootView, icon, title);
        }
        // id holds the last id tried. If the icon is found but the title is not, id still holds
        // the title id, and getResourceName turns it into a package:type/entry name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
