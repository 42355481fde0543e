/*
 * Wraps a ConstraintLayout row that holds a ShapeableImageView, a LoadingViewKit and two
 * TextViews. The inflate overloads load the layout and pass its root to bind. bind resolves the
 * four children by id in field order and throws on the first missing one, so a returned object
 * always has every field set.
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
import com.galtator.openapp.ui.view.LoadingViewKit;

public final class ItemInstallQueueBinding implements ViewBinding {
    @NonNull
    public final ConstraintLayout rootView;

    @NonNull
    public final ShapeableImageView icon;

    @NonNull
    public final LoadingViewKit progress;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView subtitle;

    private ItemInstallQueueBinding(@NonNull ConstraintLayout rootView,
                                    @NonNull ShapeableImageView icon, @NonNull LoadingViewKit progress,
                                    @NonNull TextView title, @NonNull TextView subtitle) {
        this.rootView = rootView;
        this.icon = icon;
        this.progress = progress;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemInstallQueueBinding inflate(
            @NonNull LayoutInflater inflater) {
        // With no parent, layout attributes on the root are not turned into layout params by the
        // inflater.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemInstallQueueBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent while not attaching gives the root layout params from that parent;
        // attachment is left to the addView call that follows.
        View root = inflater.inflate(AppResources.LayoutRes.itemInstallQueue, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemInstallQueueBinding bind(@NonNull View rootView) {
        // A missing required child breaks out of the block and is reported by its id.
        int id;
        missingId: {
            // Ids here differ from field names in one place: title is read from the id text, while
            // icon, progress and subtitle match their ids.
            id = AppResources.IdRes.icon;
            ShapeableImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = AppResources.IdRes.progress;
            LoadingViewKit progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = AppResources.IdRes.text;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = AppResources.IdRes.subtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout for this cast to succeed.
            return new ItemInstallQueueBinding((ConstraintLayout) rootView, icon, progress, title,
                    subtitle);
        }
        // Example: a row that has icon and progress but no text view leaves id set to the text id.
        // The exception then names that entry, and subtitle is never looked up.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
