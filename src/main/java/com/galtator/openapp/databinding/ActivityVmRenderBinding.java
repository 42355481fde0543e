/*
 * Holds the views of the virtual machine render screen. inflate builds activity_vm_render, then
 * bind finds the background image and the VMOSSurfaceView by id and keeps them with the
 * ConstraintLayout root. Either missing view ends bind with a NullPointerException naming its id.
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
import com.galtator.sdk.view.VMOSSurfaceView;

/**
 * 虚拟机渲染界面布局
 * 根布局：constraint.ConstraintLayout
 */
public final class ActivityVmRenderBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ImageView snapshot;

    @NonNull
    public final VMOSSurfaceView surfaceView;

    private ActivityVmRenderBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull ImageView renderBackground,
            @NonNull VMOSSurfaceView surfaceView
    ) {
        this.rootLayout = rootLayout;
        // The view found under render_background is stored in the field named snapshot, so callers
        // reach it only by that name.
        this.snapshot = renderBackground;
        this.surfaceView = surfaceView;
    }

    @NonNull
    public static ActivityVmRenderBinding bind(@NonNull View rootView) {
        int renderBackgroundId = AppResources.IdRes.render_background;
        // Found first, so when both children are absent render_background is the id reported.
        ImageView renderBackground = (ImageView) ViewBindings.findChildViewById(rootView, renderBackgroundId);
        if (renderBackground == null) {
            String resourceName = rootView.getResources().getResourceName(renderBackgroundId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        int surfaceViewId = AppResources.IdRes.surface_view;
        // The cast fails with ClassCastException if surface_view is declared with a type other
        // than VMOSSurfaceView.
        VMOSSurfaceView surfaceView = (VMOSSurfaceView) ViewBindings.findChildViewById(rootView, surfaceViewId);
        if (surfaceView == null) {
            String resourceName = rootView.getResources().getResourceName(surfaceViewId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        // The root is cast only after both children were found.
        return new ActivityVmRenderBinding((ConstraintLayout) rootView, renderBackground, surfaceView);
    }

    @NonNull
    public static ActivityVmRenderBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityVmRenderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot stays false here; when attachToParent is true, parent must be non-null for
        // addView.
        View rootView = inflater.inflate(AppResources.LayoutRes.activity_vm_render, parent, false);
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
