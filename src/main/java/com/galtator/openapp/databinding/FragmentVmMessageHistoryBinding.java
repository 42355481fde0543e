package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galtator.openapp.AppResources;

/**
 * VM message history page; the page has no child views yet.
 * Root: ConstraintLayout
 */
public final class FragmentVmMessageHistoryBinding implements ViewBinding {
    /**
     * The root view itself, cast, not looked up by ID.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    private FragmentVmMessageHistoryBinding(
            @NonNull ConstraintLayout rootLayout
    ) {
        this.rootLayout = rootLayout;
    }

    @NonNull
    public static FragmentVmMessageHistoryBinding bind(@NonNull View rootView) {
        return new FragmentVmMessageHistoryBinding((ConstraintLayout) rootView);
    }

    @NonNull
    public static FragmentVmMessageHistoryBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentVmMessageHistoryBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated unattached, so parent only supplies LayoutParams; attaching is done here.
        View rootView = inflater.inflate(AppResources.LayoutRes.fragment_vm_message_history, parent, false);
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
