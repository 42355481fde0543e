/*
 * Binds a layout whose top view is a NestedScrollView and keeps typed references to three views
 * inside it: a ConstraintLayout, a FragmentToolbarKit and a RecyclerView. Both inflate overloads
 * end in bind, and bind is the only caller of the private constructor, so an instance exists only
 * once every reference has been found. bind looks up the ids in a fixed order and stops at the
 * first one it cannot find. It then hands that id to throwMissing, which throws a
 * NullPointerException naming the resource.
 */
package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.openapp.AppResources;
import com.galtator.openapp.ui.view.FragmentToolbarKit;

public final class FragmentAssistantFlowBinding implements ViewBinding {
    @NonNull
    public final NestedScrollView root;
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final FragmentToolbarKit toolbar;
    @NonNull
    public final RecyclerView recyclerView;

    private FragmentAssistantFlowBinding(
            @NonNull NestedScrollView root,
            @NonNull ConstraintLayout container,
            @NonNull FragmentToolbarKit toolbar,
            @NonNull RecyclerView recyclerView) {
        this.root = root;
        this.container = container;
        this.toolbar = toolbar;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return root;
    }

    @NonNull
    public static FragmentAssistantFlowBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentAssistantFlowBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The view is inflated with attachToRoot false even when attaching, so parent only
        // supplies layout params. The add is done by hand on the next line, so attachToParent true
        // with a null parent fails there with a NullPointerException.
        View root = inflater.inflate(AppResources.LayoutRes.fragment_assistant_flow, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentAssistantFlowBinding bind(@NonNull View rootView) {
        int id;
        ConstraintLayout container;
        FragmentToolbarKit toolbar;
        // id is overwritten before each lookup, so after a break it holds the id that was not
        // found. For example, if container and toolbar resolve but flow_list does not, the
        // exception names flow_list. ViewBindings.findChildViewById searches only below rootView,
        // so an id on rootView itself never matches.
        missingId:
        {
            id = AppResources.IdRes.container;
            container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = AppResources.IdRes.toolbar;
            toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = AppResources.IdRes.flow_list;
            // The flow_list id fills the recyclerView field, so renaming the id or the field means
            // checking the other.
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            // The cast throws ClassCastException unless rootView is a NestedScrollView. A view
            // that has the right id but the wrong type already fails at its typed assignment
            // above.
            return new FragmentAssistantFlowBinding(((NestedScrollView) rootView), container, toolbar, recyclerView);
        }
        return throwMissing(id, rootView);
    }

    @NonNull
    private static FragmentAssistantFlowBinding throwMissing(int id, @NonNull View rootView) {
        String name = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }
}
