/*
 * Wraps a CardView section holding an EmptyLayoutKit, a ConstraintLayout, a RecyclerView and three
 * TextViews. It can be inflated on its own, and LayoutAssistantFlowDashboardBinding also reaches
 * it by calling bind on an included view that it finds by id. bind resolves the six children in
 * field order and throws on the first missing one, so every field of a returned binding is set.
 */
package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.openapp.AppResources;
import com.galtator.openapp.ui.view.EmptyLayoutKit;

public final class LayoutAssistantFlowInstallQueueBinding implements ViewBinding {
    @NonNull
    public final CardView rootView;

    @NonNull
    public final EmptyLayoutKit emptyView;

    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView countText;

    @NonNull
    public final TextView statusText;

    private LayoutAssistantFlowInstallQueueBinding(@NonNull CardView rootView,
                                                   @NonNull EmptyLayoutKit emptyView, @NonNull ConstraintLayout container,
                                                   @NonNull RecyclerView recyclerView, @NonNull TextView titleText,
                                                   @NonNull TextView countText, @NonNull TextView statusText) {
        this.rootView = rootView;
        this.emptyView = emptyView;
        this.container = container;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
        this.countText = countText;
        this.statusText = statusText;
    }

    @Override
    @NonNull
    public CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutAssistantFlowInstallQueueBinding inflate(
            @NonNull LayoutInflater inflater) {
        // With no parent, the CardView's layout attributes are not turned into layout params until
        // some container adds it with its own.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LayoutAssistantFlowInstallQueueBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params here. Attachment is done by addView when requested,
        // so passing true for attachToParent needs a non-null parent.
        View root = inflater.inflate(AppResources.LayoutRes.layoutAssistantFlowInstallQueue, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LayoutAssistantFlowInstallQueueBinding bind(@NonNull View rootView) {
        // A missing required child breaks out of the block and is reported by its id.
        int id;
        // Example: with emptyView and queueContainer present but recyclerView absent, checking
        // stops at the third lookup, and the title, count and status texts are never searched.
        missingId: {
            id = AppResources.IdRes.emptyView;
            EmptyLayoutKit emptyView = ViewBindings.findChildViewById(rootView, id);
            if (emptyView == null) {
                break missingId;
            }

            // The container field is bound from the queueContainer id.
            id = AppResources.IdRes.queueContainer;
            ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = AppResources.IdRes.recyclerView;
            RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = AppResources.IdRes.titleText;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            id = AppResources.IdRes.countText;
            TextView countText = ViewBindings.findChildViewById(rootView, id);
            if (countText == null) {
                break missingId;
            }

            id = AppResources.IdRes.statusText;
            TextView statusText = ViewBindings.findChildViewById(rootView, id);
            if (statusText == null) {
                break missingId;
            }

            // Unlike the row bindings, this one casts the root to CardView. A view found under the
            // dashboard's installQueue id must therefore be a CardView whose layout contains these
            // six children.
            return new LayoutAssistantFlowInstallQueueBinding((CardView) rootView, emptyView, container,
                    recyclerView, titleText, countText, statusText);
        }
        // The dashboard calls this bind directly, so this exception propagates through
        // LayoutAssistantFlowDashboardBinding.bind and names a child of this section, not a
        // dashboard-level id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
