/*
 * Builds a composite binding for a LinearLayout that includes two sub-layouts, each wrapped in its
 * own binding class. bind finds each included root by id and hands it to that class's bind. The
 * finished object therefore gives typed access to the root and, through its two fields, to the
 * views inside each section.
 */
package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.openapp.AppResources;

public final class LayoutAssistantFlowDashboardBinding implements ViewBinding {
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final LayoutAssistantFlowInstallQueueBinding installQueue;

    @NonNull
    public final LayoutAssistantFlowPerformanceBinding performance;

    private LayoutAssistantFlowDashboardBinding(@NonNull LinearLayout rootView,
                                                @NonNull LayoutAssistantFlowInstallQueueBinding installQueue,
                                                @NonNull LayoutAssistantFlowPerformanceBinding performance) {
        this.rootView = rootView;
        this.installQueue = installQueue;
        this.performance = performance;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutAssistantFlowDashboardBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutAssistantFlowDashboardBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(AppResources.LayoutRes.layoutAssistantFlowDashboard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutAssistantFlowDashboardBinding bind(@NonNull View rootView) {
        // A missing required child breaks out of the block and is reported by its id.
        int id;
        missingId: {
            id = AppResources.IdRes.installQueue;
            // A plain View is enough here, because the nested bind does its own typing and child
            // checks.
            View installQueue = ViewBindings.findChildViewById(rootView, id);
            if (installQueue == null) {
                break missingId;
            }
            // This nested bind runs before performance is looked up. A child missing inside the
            // install-queue section therefore throws from
            // LayoutAssistantFlowInstallQueueBinding.bind before a missing performance view could
            // be reported.
            LayoutAssistantFlowInstallQueueBinding binding_installQueue = LayoutAssistantFlowInstallQueueBinding.bind(installQueue);

            id = AppResources.IdRes.performance;
            View performance = ViewBindings.findChildViewById(rootView, id);
            if (performance == null) {
                break missingId;
            }
            LayoutAssistantFlowPerformanceBinding binding_performance = LayoutAssistantFlowPerformanceBinding.bind(performance);

            // The root must be a LinearLayout for this cast, and both nested bindings are already
            // complete at this point.
            return new LayoutAssistantFlowDashboardBinding((LinearLayout) rootView, binding_installQueue,
                    binding_performance);
        }
        // Only a missing installQueue or performance view reaches this throw. An exception raised
        // inside a nested bind leaves through that call instead.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
