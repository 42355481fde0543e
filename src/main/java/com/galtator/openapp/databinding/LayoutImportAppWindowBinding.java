/*
 * Binds the import window layout, which has six named children under a ConstraintLayout root,
 * among them a progress circle and title and message texts. inflate creates the tree and passes
 * its root to bind, which resolves the six children by ID in a fixed order. Each lookup must
 * succeed before the next runs, and the first failure puts that view's resource name into the
 * thrown message. A returned binding therefore has all six children non-null and all from the same
 * tree.
 */
package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.openapp.AppResources;
import com.galtator.openapp.ui.view.ProgressCircleLayoutKit;

public final class LayoutImportAppWindowBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Typed only as View, so any view class under divider_view satisfies the lookup.
   */
  @NonNull
  public final View dividerView;

  @NonNull
  public final ImageView iconView;

  /**
   * Unlike the dialog toolbar and fragment title bindings, this content layout is a separate child
   * found under content_layout, not the root itself.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final ProgressCircleLayoutKit progressCircle;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView messageText;

  private LayoutImportAppWindowBinding(@NonNull ConstraintLayout rootView,
      @NonNull View dividerView, @NonNull ImageView iconView,
      @NonNull ConstraintLayout contentLayout, @NonNull ProgressCircleLayoutKit progressCircle,
      @NonNull TextView titleText, @NonNull TextView messageText) {
    this.rootView = rootView;
    this.dividerView = dividerView;
    this.iconView = iconView;
    this.contentLayout = contentLayout;
    this.progressCircle = progressCircle;
    this.titleText = titleText;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutImportAppWindowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutImportAppWindowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.LayoutRes.layout_import_app_window, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutImportAppWindowBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = AppResources.IdRes.divider_view;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      id = AppResources.IdRes.import_icon;
      ImageView iconView = ViewBindings.findChildViewById(rootView, id);
      if (iconView == null) {
        break missingId;
      }

      id = AppResources.IdRes.content_layout;
      ConstraintLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = AppResources.IdRes.progress_circle;
      // findChildViewById is generic, so assigning its result here casts to
      // ProgressCircleLayoutKit; a view of another class under progress_circle throws
      // ClassCastException instead of taking the missing-ID path.
      ProgressCircleLayoutKit progressCircle = ViewBindings.findChildViewById(rootView, id);
      if (progressCircle == null) {
        break missingId;
      }

      id = AppResources.IdRes.import_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = AppResources.IdRes.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      return new LayoutImportAppWindowBinding((ConstraintLayout) rootView, dividerView, iconView,
          contentLayout, progressCircle, titleText, messageText);
    }
    // For instance, with the first four children present and import_title_text absent, id holds
    // import_title_text and the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
