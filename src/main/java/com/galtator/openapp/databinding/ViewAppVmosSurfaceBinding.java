/*
 * Gives typed access to the root of the view_app_vmos_surface layout, a ConstraintLayout with no
 * bound children. Both inflate overloads inflate the layout and end in bind, and bind can also
 * wrap a view that was inflated elsewhere.
 */
package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galtator.openapp.AppResources;

public final class ViewAppVmosSurfaceBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  private ViewAppVmosSurfaceBinding(@NonNull ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewAppVmosSurfaceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewAppVmosSurfaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build the root's layout params from
    // parent without adding it. attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(AppResources.LayoutRes.view_app_vmos_surface, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewAppVmosSurfaceBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast requires the layout's root to be a ConstraintLayout; any other root throws
    // ClassCastException here.
    return new ViewAppVmosSurfaceBinding((ConstraintLayout) rootView);
  }
}
