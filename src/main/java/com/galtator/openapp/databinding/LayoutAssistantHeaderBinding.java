/*
 * Binds a layout whose root is itself the toolbar view, so bind makes no child lookups and has no
 * missing-ID path; it can fail only on a null root or a root of the wrong type.
 */
package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galtator.openapp.AppResources;
import com.galtator.openapp.ui.view.FragmentToolbarKit;

public final class LayoutAssistantHeaderBinding implements ViewBinding {
  @NonNull
  public final FragmentToolbarKit rootView;

  /**
   * Refers to the same object as rootView, because the root doubles as the toolbar.
   */
  @NonNull
  public final FragmentToolbarKit toolbar;

  private LayoutAssistantHeaderBinding(@NonNull FragmentToolbarKit rootView,
      @NonNull FragmentToolbarKit toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FragmentToolbarKit getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAssistantHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAssistantHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.LayoutRes.layout_assistant_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAssistantHeaderBinding bind(@NonNull View rootView) {
    // Rejects a null root up front even though the parameter is marked NonNull, since the
    // annotation is not enforced at run time.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the inflated root is not a FragmentToolbarKit.
    FragmentToolbarKit toolbar = (FragmentToolbarKit) rootView;

    return new LayoutAssistantHeaderBinding((FragmentToolbarKit) rootView, toolbar);
  }
}
