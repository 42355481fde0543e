/*
 * Binds the view_progress_label layout, which holds an image, an inner ConstraintLayout, a
 * ProgressViewKit and title and value TextViews, under a ConstraintLayout root. Both inflate
 * overloads inflate the layout without attaching, add it to parent on request, then call bind.
 * bind checks the five children one by one in a fixed order and returns a binding only when all
 * exist. Otherwise it throws with the resource name of the first one missing.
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
import com.galtator.openapp.ui.view.ProgressViewKit;

public final class ViewProgressLabelBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView image;

  @NonNull
  public final ConstraintLayout labelLayout;

  @NonNull
  public final ProgressViewKit progress;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView valueView;

  private ViewProgressLabelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView image, @NonNull ConstraintLayout labelLayout,
      @NonNull ProgressViewKit progress, @NonNull TextView titleView,
      @NonNull TextView valueView) {
    this.rootView = rootView;
    this.image = image;
    this.labelLayout = labelLayout;
    this.progress = progress;
    this.titleView = titleView;
    this.valueView = valueView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewProgressLabelBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is left detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewProgressLabelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies only layout params here. A true attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(AppResources.LayoutRes.view_progress_label, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProgressLabelBinding bind(@NonNull View rootView) {
    // Each lookup leaves its id set so the first missing view can be reported.
    int id;
    missingId: {
      id = AppResources.IdRes.label_image;
      // The order is label_image, label_layout, label_progress, label_title, label_value. If only
      // the value is missing, the four earlier lookups succeed and id ends as label_value.
      ShapeableImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = AppResources.IdRes.label_layout;
      // labelLayout is a ConstraintLayout found among the root's descendants. It is separate from
      // rootView, which bind receives directly.
      ConstraintLayout labelLayout = ViewBindings.findChildViewById(rootView, id);
      if (labelLayout == null) {
        break missingId;
      }

      id = AppResources.IdRes.label_progress;
      ProgressViewKit progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = AppResources.IdRes.label_title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = AppResources.IdRes.label_value;
      TextView valueView = ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout for this cast, so a different root type throws
      // ClassCastException even with every child present.
      return new ViewProgressLabelBinding((ConstraintLayout) rootView, image, labelLayout, progress,
          titleView, valueView);
    }
    // getResourceName turns the last tried id into its full package:type/entry name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
