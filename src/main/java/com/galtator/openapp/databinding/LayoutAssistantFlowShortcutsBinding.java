/*
 * Binds the card-rooted shortcuts layout, exposing its list and title views as fields. inflate
 * creates the view tree and defers to bind. bind finds the list first and then the title, and
 * throws with the resource name of whichever is missing first.
 */
package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.openapp.AppResources;

/**
 * Instances come only from bind, since the constructor is private, so every field refers to a view
 * found in the same tree.
 */
public final class LayoutAssistantFlowShortcutsBinding implements ViewBinding {
  @NonNull
  public final CardView rootCard;

  @NonNull
  public final RecyclerView shortcutList;

  @NonNull
  public final TextView titleText;

  private LayoutAssistantFlowShortcutsBinding(@NonNull CardView rootCard,
      @NonNull RecyclerView shortcutList, @NonNull TextView titleText) {
    this.rootCard = rootCard;
    this.shortcutList = shortcutList;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootCard;
  }

  @NonNull
  public static LayoutAssistantFlowShortcutsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is inflated without container layout params and is left unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAssistantFlowShortcutsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(AppResources.LayoutRes.layout_assistant_flow_shortcuts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAssistantFlowShortcutsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = AppResources.IdRes.shortcut_list;
      RecyclerView shortcutList = ViewBindings.findChildViewById(rootView, id);
      if (shortcutList == null) {
        break missingId;
      }

      id = AppResources.IdRes.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The root itself is not looked up by ID; it is only cast, which throws ClassCastException
      // if it is not a CardView.
      return new LayoutAssistantFlowShortcutsBinding((CardView) rootView, shortcutList, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
