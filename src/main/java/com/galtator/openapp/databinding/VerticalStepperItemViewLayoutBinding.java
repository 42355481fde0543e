/*
 * Binds a stepper item layout with a LinearLayout root, giving typed access to eleven child views
 * plus the root. bind looks those children up by ID in a fixed order and stops at the first one it
 * cannot find. It then throws a NullPointerException carrying that resource's name, so a returned
 * binding holds no null view. The root itself fills both rootView and itemLayout and is cast only
 * after every lookup has succeeded. inflate creates the tree first and then defers to bind.
 */
package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.openapp.AppResources;
import com.galtator.openapp.ui.view.stepperview.internal.ClipOvalFrameLayout;

public final class VerticalStepperItemViewLayoutBinding implements ViewBinding {
  /**
   * Same object as itemLayout; getRoot returns this one.
   */
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final FrameLayout stepContainer;

  @NonNull
  public final ImageView firstIcon;

  @NonNull
  public final ImageView secondIcon;

  /**
   * lineTop, lineBottom and dotView are typed as plain View, so any view class under their IDs
   * passes the lookup.
   */
  @NonNull
  public final View lineTop;

  @NonNull
  public final View lineBottom;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final View dotView;

  /**
   * Declared as ClipOvalFrameLayout, so the assignment from the generic lookup casts to it, and a
   * different view class under circle_frame throws ClassCastException.
   */
  @NonNull
  public final ClipOvalFrameLayout circleFrame;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final LinearLayout itemLayout;

  private VerticalStepperItemViewLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout stepContainer, @NonNull ImageView firstIcon,
      @NonNull ImageView secondIcon, @NonNull View lineTop, @NonNull View lineBottom,
      @NonNull TextView labelText, @NonNull View dotView,
      @NonNull ClipOvalFrameLayout circleFrame, @NonNull LinearLayout contentLayout,
      @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull LinearLayout itemLayout) {
    this.rootView = rootView;
    this.stepContainer = stepContainer;
    this.firstIcon = firstIcon;
    this.secondIcon = secondIcon;
    this.lineTop = lineTop;
    this.lineBottom = lineBottom;
    this.labelText = labelText;
    this.dotView = dotView;
    this.circleFrame = circleFrame;
    this.contentLayout = contentLayout;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.itemLayout = itemLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VerticalStepperItemViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VerticalStepperItemViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when non-null, only supplies layout params during inflation; attaching happens
    // in the next step and only on request.
    View root = inflater.inflate(AppResources.LayoutRes.vertical_stepper_item_view_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VerticalStepperItemViewLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = AppResources.IdRes.step_container;
      FrameLayout stepContainer = ViewBindings.findChildViewById(rootView, id);
      if (stepContainer == null) {
        break missingId;
      }

      id = AppResources.IdRes.first_icon;
      ImageView firstIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstIcon == null) {
        break missingId;
      }

      id = AppResources.IdRes.second_icon;
      ImageView secondIcon = ViewBindings.findChildViewById(rootView, id);
      if (secondIcon == null) {
        break missingId;
      }

      id = AppResources.IdRes.line_top;
      View lineTop = ViewBindings.findChildViewById(rootView, id);
      if (lineTop == null) {
        break missingId;
      }

      id = AppResources.IdRes.line_bottom;
      View lineBottom = ViewBindings.findChildViewById(rootView, id);
      if (lineBottom == null) {
        break missingId;
      }

      id = AppResources.IdRes.label_text;
      TextView labelText = ViewBindings.findChildViewById(rootView, id);
      if (labelText == null) {
        break missingId;
      }

      id = AppResources.IdRes.dot_view;
      View dotView = ViewBindings.findChildViewById(rootView, id);
      if (dotView == null) {
        break missingId;
      }

      id = AppResources.IdRes.circle_frame;
      ClipOvalFrameLayout circleFrame = ViewBindings.findChildViewById(rootView, id);
      if (circleFrame == null) {
        break missingId;
      }

      id = AppResources.IdRes.step_content_layout;
      // Looked up under step_content_layout rather than the content_layout ID used by the import
      // window binding, and unlike itemLayout it is a child, not the root.
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = AppResources.IdRes.step_title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = AppResources.IdRes.step_subtitle_text;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      // Taken from the root instead of a lookup, after all eleven children are found; a root that
      // is not a LinearLayout throws ClassCastException here.
      LinearLayout itemLayout = (LinearLayout) rootView;

      return new VerticalStepperItemViewLayoutBinding((LinearLayout) rootView, stepContainer,
          firstIcon, secondIcon, lineTop, lineBottom, labelText, dotView, circleFrame,
          contentLayout, titleText, subtitleText, itemLayout);
    }
    // If, say, the first ten lookups succeed and step_subtitle_text does not, id still holds that
    // ID and the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
