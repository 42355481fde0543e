/*
 * Binds the view_setting_item layout, which holds a CheckedImageView, an inner ConstraintLayout
 * container, an ImageView and title, subtitle and value TextViews, under a ConstraintLayout root.
 * The inflate overloads inflate the layout detached, attach it to parent when asked, and pass the
 * root to bind. bind resolves all six children in a fixed order, and one missing view stops the
 * lookup and throws with that id's resource name.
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
import com.galtator.openapp.ui.view.CheckedImageView;

public final class ViewSettingItemBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final CheckedImageView checkedIcon;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView valueView;

  private ViewSettingItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckedImageView checkedIcon, @NonNull ConstraintLayout container,
      @NonNull ImageView icon, @NonNull TextView titleView, @NonNull TextView subtitleView,
      @NonNull TextView valueView) {
    this.rootView = rootView;
    this.checkedIcon = checkedIcon;
    this.container = container;
    this.icon = icon;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.valueView = valueView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewSettingItemBinding inflate(@NonNull LayoutInflater inflater) {
    // The parentless overload leaves the root detached, with no layout params taken from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSettingItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Giving parent while not attaching lets the inflater build layout params from parent. The
    // addView below attaches only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(AppResources.LayoutRes.view_setting_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSettingItemBinding bind(@NonNull View rootView) {
    // Each lookup leaves its id set so the first missing view can be reported.
    int id;
    missingId: {
      id = AppResources.IdRes.setting_checked;
      // setting_checked is looked up first. A layout lacking both it and setting_icon reports
      // setting_checked.
      CheckedImageView checkedIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkedIcon == null) {
        break missingId;
      }

      id = AppResources.IdRes.setting_container;
      // container is a child ConstraintLayout found by setting_container, distinct from the root
      // passed to bind.
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = AppResources.IdRes.setting_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = AppResources.IdRes.setting_title;
      TextView titleView = ViewBindings.findChildViewById(rootView, id);
      if (titleView == null) {
        break missingId;
      }

      id = AppResources.IdRes.setting_subtitle;
      // subtitleView is required like the others, so a layout without setting_subtitle throws
      // here, before setting_value is checked.
      TextView subtitleView = ViewBindings.findChildViewById(rootView, id);
      if (subtitleView == null) {
        break missingId;
      }

      id = AppResources.IdRes.setting_value;
      TextView valueView = ViewBindings.findChildViewById(rootView, id);
      if (valueView == null) {
        break missingId;
      }

      // The cast needs the root to be a ConstraintLayout and throws ClassCastException otherwise,
      // after all six lookups succeeded.
      return new ViewSettingItemBinding((ConstraintLayout) rootView, checkedIcon, container, icon,
          titleView, subtitleView, valueView);
    }
    // id is still set to the lookup that broke out, for example setting_value when only the value
    // view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
