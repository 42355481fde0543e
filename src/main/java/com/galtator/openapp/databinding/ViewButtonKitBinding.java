/*
 * Binds the view_button_kit layout, a LoadingViewKit and a TextView label, into a parent the
 * caller supplies. The layout is inflated straight into that parent, so the parent becomes the
 * binding's root. bind then finds both children among the parent's descendants, or throws with the
 * resource name of the first id it cannot find.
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

public final class ViewButtonKitBinding implements ViewBinding {
  @NonNull
  public final View rootView;

  @NonNull
  public final LoadingViewKit kit;

  @NonNull
  public final TextView label;

  private ViewButtonKitBinding(@NonNull View rootView, @NonNull LoadingViewKit kit,
      @NonNull TextView label) {
    this.rootView = rootView;
    this.kit = kit;
    this.label = label;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewButtonKitBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent and returns parent, so this
    // binding has no detached form.
    inflater.inflate(AppResources.LayoutRes.view_button_kit, parent);
    // The parent itself, not a separate layout root, is what gets bound and returned by getRoot.
    return bind(parent);
  }

  @NonNull
  public static ViewButtonKitBinding bind(@NonNull View rootView) {
    // Each lookup leaves its id set so the first missing view can be reported.
    int id;
    missingId: {
      id = AppResources.IdRes.button_loading;
      LoadingViewKit kit = ViewBindings.findChildViewById(rootView, id);
      if (kit == null) {
        break missingId;
      }

      id = AppResources.IdRes.button_text;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      return new ViewButtonKitBinding(rootView, kit, label);
    }
    // Reached only through a break. If kit was found but label was not, id still holds
    // button_text, and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
