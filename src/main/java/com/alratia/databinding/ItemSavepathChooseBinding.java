/*
 * Holds direct references to the views of the item_savepath_choose layout: a RelativeLayout root,
 * a LinearLayout container and four TextViews. inflate builds the layout without attaching it,
 * adds it to the parent only when asked, and then bind looks up each child by id. The first child
 * not found ends the lookup, and an exception naming its id is thrown. No data is bound beyond
 * these final fields.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class ItemSavepathChooseBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout llContainerPathChoose;

  @NonNull
  public final TextView tvAllCapacity;

  @NonNull
  public final TextView tvLeaveCapacity;

  @NonNull
  public final TextView tvPlaceDefault;

  @NonNull
  public final TextView tvPlaceStyle;

  private ItemSavepathChooseBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout llContainerPathChoose, @NonNull TextView tvAllCapacity,
      @NonNull TextView tvLeaveCapacity, @NonNull TextView tvPlaceDefault,
      @NonNull TextView tvPlaceStyle) {
    this.rootView = rootView;
    this.llContainerPathChoose = llContainerPathChoose;
    this.tvAllCapacity = tvAllCapacity;
    this.tvLeaveCapacity = tvLeaveCapacity;
    this.tvPlaceDefault = tvPlaceDefault;
    this.tvPlaceStyle = tvPlaceStyle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSavepathChooseBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflated root gets no layout params from a container and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSavepathChooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and adds the view by hand, so root is the layout
    // itself rather than the parent, which is what bind needs. parent must be non-null when
    // attachToParent is true, or addView throws NullPointerException.
    View root = inflater.inflate(R.layout.item_savepath_choose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSavepathChooseBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each step stores its id in id before searching, so after a break, id still names the missing
    // view. The method returns only when all five views are found.
    missingId: {
      id = R.id.ll_container_pathChoose;
      LinearLayout llContainerPathChoose = ViewBindings.findChildViewById(rootView, id);
      if (llContainerPathChoose == null) {
        break missingId;
      }

      id = R.id.tv_allCapacity;
      TextView tvAllCapacity = ViewBindings.findChildViewById(rootView, id);
      if (tvAllCapacity == null) {
        break missingId;
      }

      id = R.id.tv_leaveCapacity;
      TextView tvLeaveCapacity = ViewBindings.findChildViewById(rootView, id);
      if (tvLeaveCapacity == null) {
        break missingId;
      }

      id = R.id.tv_placeDefault;
      TextView tvPlaceDefault = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaceDefault == null) {
        break missingId;
      }

      id = R.id.tv_placeStyle;
      TextView tvPlaceStyle = ViewBindings.findChildViewById(rootView, id);
      if (tvPlaceStyle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root throws
      // ClassCastException here.
      return new ItemSavepathChooseBinding((RelativeLayout) rootView, llContainerPathChoose,
          tvAllCapacity, tvLeaveCapacity, tvPlaceDefault, tvPlaceStyle);
    }
    // Turns the numeric id into its resource name so the message points at the layout entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
