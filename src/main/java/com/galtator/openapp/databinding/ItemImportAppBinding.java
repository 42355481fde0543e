/*
 * Gives typed access to a row layout: a ConstraintLayout root with a CheckBoxKit, a
 * ShapeableImageView, two nested ConstraintLayouts, a LoadingViewKit and a TextView. inflate loads
 * the row and passes its root to bind. bind looks up the six children in a fixed order and builds
 * the object only when all are found. The fields are final and set once in the private
 * constructor, so inflate and bind are the only ways to obtain an instance.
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
import com.galtator.openapp.ui.view.CheckBoxKit;
import com.galtator.openapp.ui.view.LoadingViewKit;

public final class ItemImportAppBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final CheckBoxKit checkBox;

    @NonNull
    public final ShapeableImageView icon;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final ConstraintLayout secondaryLayout;

    @NonNull
    public final LoadingViewKit loadingView;

    @NonNull
    public final TextView label;

    private ItemImportAppBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBoxKit checkBox,
                                 @NonNull ShapeableImageView icon, @NonNull ConstraintLayout container,
                                 @NonNull ConstraintLayout secondaryLayout, @NonNull LoadingViewKit loadingView,
                                 @NonNull TextView label) {
        this.rootView = rootView;
        this.checkBox = checkBox;
        this.icon = icon;
        this.container = container;
        this.secondaryLayout = secondaryLayout;
        this.loadingView = loadingView;
        this.label = label;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemImportAppBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemImportAppBinding inflate(@NonNull LayoutInflater inflater,
                                               @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToParent false, the inflater uses parent only to make layout params.
        // Attachment then happens through addView, so passing true requires a non-null parent.
        View root = inflater.inflate(AppResources.LayoutRes.itemImportApp, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemImportAppBinding bind(@NonNull View rootView) {
        // A missing required child breaks out of the block and is reported by its id.
        int id;
        // Lookups run in field order and stop at the first null. A layout missing both checkBox
        // and text reports only checkBox; once that is added, the next bind reports the text id.
        missingId: {
            id = AppResources.IdRes.checkBox;
            CheckBoxKit checkBox = ViewBindings.findChildViewById(rootView, id);
            if (checkBox == null) {
                break missingId;
            }

            // The icon field comes from the appIcon id.
            id = AppResources.IdRes.appIcon;
            ShapeableImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = AppResources.IdRes.container;
            ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = AppResources.IdRes.secondaryLayout;
            ConstraintLayout secondaryLayout = ViewBindings.findChildViewById(rootView, id);
            if (secondaryLayout == null) {
                break missingId;
            }

            id = AppResources.IdRes.loadingView;
            LoadingViewKit loadingView = ViewBindings.findChildViewById(rootView, id);
            if (loadingView == null) {
                break missingId;
            }

            // The label field is read from the id named text, so the layout must define a TextView
            // under that id rather than under label.
            id = AppResources.IdRes.text;
            TextView label = ViewBindings.findChildViewById(rootView, id);
            if (label == null) {
                break missingId;
            }

            // Casting the root to ConstraintLayout means bind accepts only that root type. Any
            // other view class throws ClassCastException, and it does so after all six children
            // were found.
            return new ItemImportAppBinding((ConstraintLayout) rootView, checkBox, icon, container,
                    secondaryLayout, loadingView, label);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
