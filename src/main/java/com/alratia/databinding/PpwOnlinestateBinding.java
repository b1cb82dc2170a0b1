/*
 * Binds the ppw_onlinestate layout, holding its root ConstraintLayout, four ImageViews and four
 * LinearLayouts in final fields. The fields are named in four groups (cable, crawler, lift and
 * ptz), with one ImageView and one LinearLayout each. The inflate overloads inflate the layout and
 * pass its root to bind, which looks up all eight children and builds the binding only if every
 * one exists. On the first absent child it throws NullPointerException with that view's resource
 * name, so a returned binding has no null fields.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class PpwOnlinestateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgCableConnectState;

  @NonNull
  public final ImageView imgCrawlerConnectState;

  @NonNull
  public final ImageView imgLiftConnectState;

  @NonNull
  public final ImageView imgPtzConnectState;

  @NonNull
  public final LinearLayout llCableLineStatus;

  @NonNull
  public final LinearLayout llCrawlerBaseLineStatus;

  @NonNull
  public final LinearLayout llLiftLineStatus;

  @NonNull
  public final LinearLayout llPtzLineStatus;

  private PpwOnlinestateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgCableConnectState, @NonNull ImageView imgCrawlerConnectState,
      @NonNull ImageView imgLiftConnectState, @NonNull ImageView imgPtzConnectState,
      @NonNull LinearLayout llCableLineStatus, @NonNull LinearLayout llCrawlerBaseLineStatus,
      @NonNull LinearLayout llLiftLineStatus, @NonNull LinearLayout llPtzLineStatus) {
    this.rootView = rootView;
    this.imgCableConnectState = imgCableConnectState;
    this.imgCrawlerConnectState = imgCrawlerConnectState;
    this.imgLiftConnectState = imgLiftConnectState;
    this.imgPtzConnectState = imgPtzConnectState;
    this.llCableLineStatus = llCableLineStatus;
    this.llCrawlerBaseLineStatus = llCrawlerBaseLineStatus;
    this.llLiftLineStatus = llLiftLineStatus;
    this.llPtzLineStatus = llPtzLineStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PpwOnlinestateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PpwOnlinestateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching keeps the returned view as the layout root.
    // addView then attaches it only when asked, and it needs a non-null parent to do so.
    View root = inflater.inflate(R.layout.ppw_onlinestate, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PpwOnlinestateBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Order matters only for reporting: with several views absent, the message names just the
    // first one checked, and the four images are checked before the four layouts.
    missingId: {
      id = R.id.imgCableConnectState;
      ImageView imgCableConnectState = ViewBindings.findChildViewById(rootView, id);
      if (imgCableConnectState == null) {
        break missingId;
      }

      // This id and the next two use img_ with an underscore while the fields drop it, unlike
      // imgCableConnectState, whose id and field match. Search the layout by the id, not the field
      // name.
      id = R.id.img_crawlerConnectState;
      ImageView imgCrawlerConnectState = ViewBindings.findChildViewById(rootView, id);
      if (imgCrawlerConnectState == null) {
        break missingId;
      }

      id = R.id.img_liftConnectState;
      ImageView imgLiftConnectState = ViewBindings.findChildViewById(rootView, id);
      if (imgLiftConnectState == null) {
        break missingId;
      }

      id = R.id.img_ptzConnectState;
      ImageView imgPtzConnectState = ViewBindings.findChildViewById(rootView, id);
      if (imgPtzConnectState == null) {
        break missingId;
      }

      // The LinearLayout lookups follow the same rule: the type is taken from the assignment, so a
      // view with this id of another class throws ClassCastException instead of breaking out.
      id = R.id.llCableLineStatus;
      LinearLayout llCableLineStatus = ViewBindings.findChildViewById(rootView, id);
      if (llCableLineStatus == null) {
        break missingId;
      }

      id = R.id.llCrawlerBaseLineStatus;
      LinearLayout llCrawlerBaseLineStatus = ViewBindings.findChildViewById(rootView, id);
      if (llCrawlerBaseLineStatus == null) {
        break missingId;
      }

      id = R.id.llLiftLineStatus;
      LinearLayout llLiftLineStatus = ViewBindings.findChildViewById(rootView, id);
      if (llLiftLineStatus == null) {
        break missingId;
      }

      id = R.id.llPtzLineStatus;
      LinearLayout llPtzLineStatus = ViewBindings.findChildViewById(rootView, id);
      if (llPtzLineStatus == null) {
        break missingId;
      }

      return new PpwOnlinestateBinding((ConstraintLayout) rootView, imgCableConnectState,
          imgCrawlerConnectState, imgLiftConnectState, imgPtzConnectState, llCableLineStatus,
          llCrawlerBaseLineStatus, llLiftLineStatus, llPtzLineStatus);
    }
    // Reached only by a break, so id holds the absent view's id, and getResourceName resolves it
    // against rootView's resources into a readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
