/*
 * Binds a ConstraintLayout row with a ShapeableImageView and a TextView to typed fields. inflate
 * loads the layout, optionally adds it to a parent, and passes the root to bind. bind resolves the
 * icon and then the name text, and returns a binding only when both exist.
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

public final class ItemVmInstalledAppBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ShapeableImageView icon;

    @NonNull
    public final TextView nameText;

    private ItemVmInstalledAppBinding(@NonNull ConstraintLayout rootView,
                                      @NonNull ShapeableImageView icon, @NonNull TextView nameText) {
        this.rootView = rootView;
        this.icon = icon;
        this.nameText = nameText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemVmInstalledAppBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemVmInstalledAppBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent gives the root its layout params without attaching it. Attachment happens
        // only through addView when attachToParent is true, and then parent must be non-null.
        View root = inflater.inflate(AppResources.LayoutRes.itemVmInstalledApp, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemVmInstalledAppBinding bind(@NonNull View rootView) {
        // A missing required child breaks out of the block and is reported by its id.
        int id;
        missingId: {
            id = AppResources.IdRes.icon;
            ShapeableImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            // nameText is taken from the id named text, not from an id named nameText.
            id = AppResources.IdRes.text;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout for the cast to hold.
            return new ItemVmInstalledAppBinding((ConstraintLayout) rootView, icon, nameText);
        }
        // Example: a layout with the icon but no text child leaves id at the text id, so the
        // message names that id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
