/*
 * Binds the view_empty_layout layout, an ImageView icon and a TextView message, directly into a
 * caller-supplied parent. inflate attaches the layout to the parent and binds the parent as root.
 * bind finds both views among the root's descendants and otherwise throws with the resource name
 * of the missing id.
 */
package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.openapp.AppResources;

public final class ViewEmptyLayoutBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView message;

  private ViewEmptyLayoutBinding(@NonNull View rootView, @NonNull ImageView icon,
      @NonNull TextView message) {
    this.rootView = rootView;
    this.icon = icon;
    this.message = message;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewEmptyLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // inflate(resource, parent) attaches the views and returns parent. That is why parent must be
    // non-null and is passed to bind.
    inflater.inflate(AppResources.LayoutRes.view_empty_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewEmptyLayoutBinding bind(@NonNull View rootView) {
    // Each lookup leaves its id set so the first missing view can be reported.
    int id;
    missingId: {
      id = AppResources.IdRes.state_icon;
      // The icon is checked first, so when both views are missing the message names state_icon.
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = AppResources.IdRes.state_message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      return new ViewEmptyLayoutBinding(rootView, icon, message);
    }
    // id holds whichever lookup broke out of the block, for example state_message when only the
    // message is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
