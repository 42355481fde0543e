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
import com.galtator.openapp.ui.view.ProgressLabelKit;

/**
 * Row of the assistant's memory list: one ProgressLabelKit per app.
 * Root: ConstraintLayout
 */
public final class ItemAppMemoryBinding implements ViewBinding {
    /**
     * The root view itself, cast, not looked up by ID.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final ProgressLabelKit progressLabel;

    private ItemAppMemoryBinding(
            @NonNull ConstraintLayout rootLayout,
            @NonNull ProgressLabelKit progressLabel
    ) {
        this.rootLayout = rootLayout;
        this.progressLabel = progressLabel;
    }

    @NonNull
    public static ItemAppMemoryBinding bind(@NonNull View rootView) {
        // Children are checked in field order; the first missing one is reported by its
        // resource name.
        int progressLabelId = AppResources.IdRes.progress_label;
        ProgressLabelKit progressLabel = (ProgressLabelKit) ViewBindings.findChildViewById(rootView, progressLabelId);
        if (progressLabel == null) {
            String resourceName = rootView.getResources().getResourceName(progressLabelId);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }

        return new ItemAppMemoryBinding((ConstraintLayout) rootView, progressLabel);
    }

    @NonNull
    public static ItemAppMemoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemAppMemoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, so parent only supplies LayoutParams; attaching is done here.
        View rootView = inflater.inflate(AppResources.LayoutRes.itemAppMemory, parent, false);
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
