/*
 * Binds the view_progress_circle_layout layout, a ProgressCircleViewKit and a TextView for the
 * percent, under a ConstraintLayout root. The inflate overloads inflate the layout detached,
 * optionally attach it, and pass the root to bind. bind looks up progress_circle, then
 * progress_text, and either returns a binding with both or throws with the first missing id's
 * resource name.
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
import com.galtator.openapp.ui.view.ProgressCircleViewKit;

public final class ViewProgressCircleLayoutBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ProgressCircleViewKit progressCircle;

  @NonNull
  public final TextView percentText;

  private ViewProgressCircleLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ProgressCircleViewKit progressCircle, @NonNull TextView percentText) {
    this.rootView = rootView;
    this.progressCircle = progressCircle;
    this.percentText = percentText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewProgressCircleLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent means no layout params from a container and no attachment. The caller must add
    // getRoot to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewProgressCircleLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Using parent here only shapes the root's layout params. Attaching happens below, and only
    // when attachToParent is true, in which case parent must not be null.
    View root = inflater.inflate(AppResources.LayoutRes.view_progress_circle_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewProgressCircleLayoutBinding bind(@NonNull View rootView) {
    // Each lookup leaves its id set so the first missing view can be reported.
    int id;
    missingId: {
      id = AppResources.IdRes.progress_circle;
      // If the circle is missing, id stays progress_circle and the percent text is never looked
      // up.
      ProgressCircleViewKit progressCircle = ViewBindings.findChildViewById(rootView, id);
      if (progressCircle == null) {
        break missingId;
      }

      id = AppResources.IdRes.progress_text;
      TextView percentText = ViewBindings.findChildViewById(rootView, id);
      if (percentText == null) {
        break missingId;
      }

      // The root cast runs last, so a wrong root type surfaces as ClassCastException only when
      // both children exist.
      return new ViewProgressCircleLayoutBinding((ConstraintLayout) rootView, progressCircle,
          percentText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
