/*
 * Binds a layout whose top view is a ConstraintLayout and keeps final references to four views
 * found beneath it: two plain Views and two ConstraintLayouts. inflate builds the view tree and
 * passes it to bind. bind looks up the four ids in order and reaches the private constructor only
 * when all four resolve. The first id that is not found goes to throwMissing, which throws a
 * NullPointerException carrying that id's resource name.
 */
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

public final class FragmentFileTransferBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout actionLayout;
    @NonNull
    public final View firstView;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final View secondView;
    @NonNull
    public final ConstraintLayout root;

    /**
     * Arguments are positional, and there are two same-typed pairs: firstView and secondView are
     * both View, and contentLayout and actionLayout are both ConstraintLayout. Swapping either
     * pair in a call still compiles, so bind must keep passing them in exactly this parameter
     * order.
     */
    private FragmentFileTransferBinding(
            @NonNull ConstraintLayout root,
            @NonNull View firstView,
            @NonNull View secondView,
            @NonNull ConstraintLayout contentLayout,
            @NonNull ConstraintLayout actionLayout) {
        this.root = root;
        this.actionLayout = actionLayout;
        this.contentLayout = contentLayout;
        this.firstView = firstView;
        this.secondView = secondView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return root;
    }

    @NonNull
    public static FragmentFileTransferBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentFileTransferBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false whatever attachToParent says, so parent only shapes the layout
        // params. The manual addView needs a non-null parent whenever attachToParent is true.
        // inflate(inflater, parent, true) therefore returns a binding whose root has been appended
        // as parent's last child.
        View root = inflater.inflate(AppResources.LayoutRes.fragment_file_transfer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentFileTransferBinding bind(@NonNull View rootView) {
        int id;
        View firstView;
        View secondView;
        ConstraintLayout contentLayout;
        ConstraintLayout actionLayout;
        missingId:
        {
            // Lookups run first_view, second_view, content_layout, action_layout. If first_view is
            // present and second_view is absent, id holds second_view's value when the block is
            // left, and the two layouts are never searched.
            id = AppResources.IdRes.first_view;
            firstView = ViewBindings.findChildViewById(rootView, id);
            if (firstView == null) {
                break missingId;
            }

            id = AppResources.IdRes.second_view;
            secondView = ViewBindings.findChildViewById(rootView, id);
            if (secondView == null) {
                break missingId;
            }

            id = AppResources.IdRes.content_layout;
            contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout == null) {
                break missingId;
            }

            id = AppResources.IdRes.action_layout;
            actionLayout = ViewBindings.findChildViewById(rootView, id);
            if (actionLayout == null) {
                break missingId;
            }

            // The cast requires rootView to be a ConstraintLayout; any other type throws
            // ClassCastException here.
            return new FragmentFileTransferBinding(((ConstraintLayout) rootView), firstView, secondView, contentLayout, actionLayout);
        }
        return throwMissing(id, rootView);
    }

    @NonNull
    private static FragmentFileTransferBinding throwMissing(int id, @NonNull View rootView) {
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
