/*
 * Binds the view_loading_layout layout, a LoadingViewKit and a TextView message, into a parent the
 * caller supplies. inflate attaches the layout to parent and binds parent as the root. bind finds
 * both views beneath it or throws naming the first missing id.
 */
package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.openapp.AppResources;
import com.galtator.openapp.ui.view.LoadingViewKit;

public final class ViewLoadingLayoutBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final LoadingViewKit loadingView;

  @NonNull
  public final TextView message;

  private ViewLoadingLayoutBinding(@NonNull View rootView, @NonNull LoadingViewKit loadingView,
      @NonNull TextView message) {
    this.rootView = rootView;
    this.loadingView = loadingView;
    this.message = message;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewLoadingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The views join parent right away, and parent, not a separate layout root, is handed to bind.
    inflater.inflate(AppResources.LayoutRes.view_loading_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewLoadingLayoutBinding bind(@NonNull View rootView) {
    // Each lookup leaves its id set so the first missing view can be reported.
    int id;
    missingId: {
      // The LoadingViewKit is looked up under state_icon, the id that the empty and error layouts
      // use for an ImageView. Which class comes back depends only on this layout's contents.
      id = AppResources.IdRes.state_icon;
      LoadingViewKit loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      id = AppResources.IdRes.state_message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      return new ViewLoadingLayoutBinding(rootView, loadingView, message);
    }
    // id still names the last lookup tried, so a missing message reports state_message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
