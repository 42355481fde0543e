package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.openapp.AppResources;

/**
 * Sheet listing the apps installed in the VM.
 * Root: ConstraintLayout
 */
public final class FragmentVmInstalledAppBinding implements ViewBinding {
    /**
     * The root view itself, cast, not looked up by ID.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final RecyclerView recyclerView;

    private FragmentVmInstalledAppBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull RecyclerView recyclerView
    ) {
        this.rootLayout = rootLayout;
        this.recyclerView = recyclerView;
    }

    @NonNull
    public static FragmentVmInstalledAppBinding bind(@NonNull View rootView) {
        // Children are checked in field order; the first missing one is reported by its
        // resource name.
        int recyclerViewId = AppResources.IdRes.recyclerView;
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(rootView, recyclerViewId);
        if (recyclerView == null) {
            String resourceName = rootView.getResources().getResourceName(recyclerViewId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        return new FragmentVmInstalledAppBinding((ConstraintLayout) rootView, recyclerView);
    }

    @NonNull
    public static FragmentVmInstalledAppBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentVmInstalledAppBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, so parent only supplies LayoutParams; attaching is done here.
        View rootView = inflater.inflate(AppResources.LayoutRes.fragment_vm_installed_app, parent, false);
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
