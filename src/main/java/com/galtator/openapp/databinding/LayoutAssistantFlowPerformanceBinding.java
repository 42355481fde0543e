/*
 * Holds typed references to the seven named child views of a card-rooted layout, so callers look
 * each one up only once. Both inflate overloads end in bind, and bind can also wrap a root that
 * was inflated elsewhere. bind resolves the children by ID in a fixed order and builds the
 * instance only when every one is found. Otherwise it throws with the name of the first missing
 * ID.
 */
package com.galtator.openapp.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.galtator.openapp.AppResources;
import com.galtator.openapp.ui.view.ProgressLabelKit;

public final class LayoutAssistantFlowPerformanceBinding implements ViewBinding {
  /**
   * The layout root, handed back by getRoot; it is the view given to bind, cast to CardView.
   */
  @NonNull
  public final CardView rootCard;

  @NonNull
  public final ConstraintLayout layoutTop;

  @NonNull
  public final ConstraintLayout layoutBottom;

  @NonNull
  public final ProgressLabelKit progressLabelFirst;

  @NonNull
  public final ProgressLabelKit progressLabelSecond;

  @NonNull
  public final RecyclerView recyclerList;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final TextView titleText;

  private LayoutAssistantFlowPerformanceBinding(@NonNull CardView rootCard,
      @NonNull ConstraintLayout layoutTop, @NonNull ConstraintLayout layoutBottom,
      @NonNull ProgressLabelKit progressLabelFirst,
      @NonNull ProgressLabelKit progressLabelSecond, @NonNull RecyclerView recyclerList,
      @NonNull ImageView iconImage, @NonNull TextView titleText) {
    this.rootCard = rootCard;
    this.layoutTop = layoutTop;
    this.layoutBottom = layoutBottom;
    this.progressLabelFirst = progressLabelFirst;
    this.progressLabelSecond = progressLabelSecond;
    this.recyclerList = recyclerList;
    this.iconImage = iconImage;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootCard;
  }

  @NonNull
  public static LayoutAssistantFlowPerformanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAssistantFlowPerformanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets a non-null parent supply layout params, while
    // attaching stays under the caller's control.
    View root = inflater.inflate(AppResources.LayoutRes.layout_assistant_flow_performance, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAssistantFlowPerformanceBinding bind(@NonNull View rootView) {
    // Keeps the ID of the lookup in progress, so after a break it still names the view that was
    // not found.
    int id;
    // A break anywhere in this labeled block skips the return and lands on the throw below.
    missingId: {
      id = AppResources.IdRes.layout_top;
      ConstraintLayout layoutTop = ViewBindings.findChildViewById(rootView, id);
      if (layoutTop == null) {
        break missingId;
      }

      id = AppResources.IdRes.layout_bottom;
      ConstraintLayout layoutBottom = ViewBindings.findChildViewById(rootView, id);
      if (layoutBottom == null) {
        break missingId;
      }

      id = AppResources.IdRes.progress_label_first;
      ProgressLabelKit progressLabelFirst = ViewBindings.findChildViewById(rootView, id);
      if (progressLabelFirst == null) {
        break missingId;
      }

      id = AppResources.IdRes.progress_label_second;
      ProgressLabelKit progressLabelSecond = ViewBindings.findChildViewById(rootView, id);
      if (progressLabelSecond == null) {
        break missingId;
      }

      id = AppResources.IdRes.recycler_list;
      RecyclerView recyclerList = ViewBindings.findChildViewById(rootView, id);
      if (recyclerList == null) {
        break missingId;
      }

      id = AppResources.IdRes.icon_image;
      ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      id = AppResources.IdRes.title_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded; the cast throws ClassCastException if the
      // root is not a CardView.
      return new LayoutAssistantFlowPerformanceBinding((CardView) rootView, layoutTop, layoutBottom,
          progressLabelFirst, progressLabelSecond, recyclerList, iconImage, titleText);
    }
    // For example, if layout_top is found but layout_bottom is not, id still holds layout_bottom,
    // and getResourceName turns it into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
