/*
 * Binds the view_error_layout layout, a retry ButtonKit, an ImageView icon and a TextView message,
 * into a caller-supplied parent. The layout is attached to parent on inflation, and parent becomes
 * the binding's root. bind resolves the three views in order and throws with the resource name of
 * the first missing id. The icon and message use the state_icon and state_message ids that
 * ViewEmptyLayoutBinding also looks up.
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
import com.galtator.openapp.ui.view.ButtonKit;

public final class ViewErrorLayoutBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final ButtonKit retryButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView message;

  private ViewErrorLayoutBinding(@NonNull View rootView, @NonNull ButtonKit retryButton,
      @NonNull ImageView icon, @NonNull TextView message) {
    this.rootView = rootView;
    this.retryButton = retryButton;
    this.icon = icon;
    this.message = message;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewErrorLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches the inflated views to parent and returns parent, which is then bound as the root.
    inflater.inflate(AppResources.LayoutRes.view_error_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewErrorLayoutBinding bind(@NonNull View rootView) {
    // Each lookup leaves its id set so the first missing view can be reported.
    int id;
    missingId: {
      // The retry button is looked up before the shared ids, so a layout missing it reports
      // retry_button even if the other two are also absent.
      id = AppResources.IdRes.retry_button;
      ButtonKit retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = AppResources.IdRes.state_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = AppResources.IdRes.state_message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      return new ViewErrorLayoutBinding(rootView, retryButton, icon, message);
    }
    // For a layout with the button and icon but no message, id is state_message at this point, and
    // that name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
