/*
 * Exposes the views of a file row whose root is a ConstraintLayout: two ImageViews, an inner
 * ConstraintLayout and three TextViews. inflate loads the layout and calls bind. bind resolves the
 * six children in field order, stops at the first absent one, and returns a binding only when all
 * six are present. Callers use getRoot for the row view and the public fields to fill it.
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

public final class ItemVmFileBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final ImageView badge;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView sizeText;

    @NonNull
    public final TextView dateText;

    private ItemVmFileBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView icon,
                              @NonNull ImageView badge, @NonNull ConstraintLayout container, @NonNull TextView nameText,
                              @NonNull TextView sizeText, @NonNull TextView dateText) {
        this.rootView = rootView;
        this.icon = icon;
        this.badge = badge;
        this.container = container;
        this.nameText = nameText;
        this.sizeText = sizeText;
        this.dateText = dateText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemVmFileBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root's layout attributes are not turned into layout params. A
        // container that later adds the root without params uses its own default params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemVmFileBinding inflate(@NonNull LayoutInflater inflater,
                                            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params here. If attachToParent is true, parent must be
        // non-null, because addView is then called on it.
        View root = inflater.inflate(AppResources.LayoutRes.itemVmFile, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemVmFileBinding bind(@NonNull View rootView) {
        // A missing required child breaks out of the block and is reported by its id.
        int id;
        missingId: {
            // icon and container are read from the fileIcon and fileContainer ids; the other
            // fields match their ids.
            id = AppResources.IdRes.fileIcon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = AppResources.IdRes.badge;
            ImageView badge = ViewBindings.findChildViewById(rootView, id);
            if (badge == null) {
                break missingId;
            }

            id = AppResources.IdRes.fileContainer;
            ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = AppResources.IdRes.nameText;
            TextView nameText = ViewBindings.findChildViewById(rootView, id);
            if (nameText == null) {
                break missingId;
            }

            id = AppResources.IdRes.sizeText;
            TextView sizeText = ViewBindings.findChildViewById(rootView, id);
            if (sizeText == null) {
                break missingId;
            }

            // dateText is checked last, so it is reported only when the five earlier lookups all
            // succeeded.
            id = AppResources.IdRes.dateText;
            TextView dateText = ViewBindings.findChildViewById(rootView, id);
            if (dateText == null) {
                break missingId;
            }

            // All six lookups have succeeded at this point. The cast demands a ConstraintLayout
            // root or throws ClassCastException.
            return new ItemVmFileBinding((ConstraintLayout) rootView, icon, badge, container,
                    nameText, sizeText, dateText);
        }
        // getResourceName gives a package:type/entry string for id, which is appended to the fixed
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
