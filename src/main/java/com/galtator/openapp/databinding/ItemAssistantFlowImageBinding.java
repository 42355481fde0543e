/*
 * Wraps an inflated layout whose root is a ConstraintLayout holding one required ImageView, and
 * gives callers typed access to both. Either inflate overload loads the layout and passes the root
 * to bind. bind looks up the image by id and builds the object, and it can also be called directly
 * on a view inflated somewhere else.
 */
package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.openapp.AppResources;

public final class ItemAssistantFlowImageBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ImageView image;

    private ItemAssistantFlowImageBinding(@NonNull ConstraintLayout rootView,
                                          @NonNull ImageView image) {
        this.rootView = rootView;
        this.image = image;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAssistantFlowImageBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemAssistantFlowImageBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only so the root gets layout params that suit it. Attaching is left
        // false here and done by addView below, so a caller passing true must also pass a non-null
        // parent.
        View root = inflater.inflate(AppResources.LayoutRes.itemAssistantFlowImage, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAssistantFlowImageBinding bind(@NonNull View rootView) {
        // A missing required child breaks out of the block and is reported by its id.
        int id;
        missingId: {
            id = AppResources.IdRes.image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            // The cast requires the given root to be a ConstraintLayout; any other view class
            // throws ClassCastException instead.
            return new ItemAssistantFlowImageBinding((ConstraintLayout) rootView, image);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
