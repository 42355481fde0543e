/*
 * Binds the view_device_activation_step layout, which has a ButtonKit and three TextViews for
 * title, subtitle and detail under a ConstraintLayout root. Both inflate overloads inflate the
 * layout detached, optionally add it to parent, then pass the root to bind. bind looks the four
 * children up in a fixed order and returns a binding holding all of them, or throws naming the
 * first id not found.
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

import com.galtator.openapp.AppResources;
import com.galtator.openapp.ui.view.ButtonKit;

public final class ViewDeviceActivationStepBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ButtonKit button;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView detailView;

  private ViewDeviceActivationStepBinding(@NonNull ConstraintLayout rootView,
      @NonNull ButtonKit button, @NonNull TextView titleView, @NonNull TextView subtitleView,
      @NonNull TextView detailView) {
    this.rootView = rootView;
    this.button = button;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.detailView = detailView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDeviceActivationStepBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes produce no layout params and the view stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDeviceActivationStepBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout params from parent. The
    // later addView lets the caller choose to attach, but attachToParent true needs a non-null
    // parent.
    View root = inflater.inflate(AppResources.LayoutRes.view_device_activation_step, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDeviceActivationStepBinding bind(@NonNull View rootView) {
    // Each lookup leaves its id set so the first missing view can be reported.
    int id;
    missingId: {
      id = AppResources.IdRes.step_button;
      // Lookups run step_button, step_title, step_subtitle, then step_detail. A layout missing
      // both title and detail reports step_title, because it is checked first.
      ButtonKit button = ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = AppResources.IdRes.step_title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = AppResources.IdRes.step_subtitle;
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = AppResources.IdRes.step_detail;
      TextView detailView = ViewBindings.findChildViewById(rootView, id);
      if (detailView == null) {
        break missingId;
      }

      // The cast runs only after all four children are found, and it throws ClassCastException if
      // the root is not a ConstraintLayout.
      return new ViewDeviceActivationStepBinding((ConstraintLayout) rootView, button, titleView,
          subtitleView, detailView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
