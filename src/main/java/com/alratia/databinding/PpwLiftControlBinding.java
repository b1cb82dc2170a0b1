/*
 * Binds the ppw_lift_control layout: its root ConstraintLayout plus two ImageViews, a
 * Vertical_seekbar, a TextView and a plain View, each held in a final field. The inflate overloads
 * create the tree and delegate to bind. bind requires all five children to exist and throws
 * otherwise, so a successful binding never holds a null view.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;
import com.alratia.robot.ui.views.Vertical_seekbar;

public final class PpwLiftControlBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView img2btnLiftDown;

  @NonNull
  public final ImageView img2btnLiftUp;

  @NonNull
  public final Vertical_seekbar sbLiftHeight;

  @NonNull
  public final TextView tvLiftHeightNum;

  @NonNull
  public final View viewHoldLeft;

  private PpwLiftControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView img2btnLiftDown, @NonNull ImageView img2btnLiftUp,
      @NonNull Vertical_seekbar sbLiftHeight, @NonNull TextView tvLiftHeightNum,
      @NonNull View viewHoldLeft) {
    this.rootView = rootView;
    this.img2btnLiftDown = img2btnLiftDown;
    this.img2btnLiftUp = img2btnLiftUp;
    this.sbLiftHeight = sbLiftHeight;
    this.tvLiftHeightNum = tvLiftHeightNum;
    this.viewHoldLeft = viewHoldLeft;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PpwLiftControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PpwLiftControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflated root, not parent, is returned because attachToRoot is false here. Attaching
    // afterwards with addView keeps that return value while still honouring attachToParent.
    View root = inflater.inflate(R.layout.ppw_lift_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PpwLiftControlBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order, and the first null ends the block with id still set to that
    // view's id.
    missingId: {
      id = R.id.img2btnLiftDown;
      ImageView img2btnLiftDown = ViewBindings.findChildViewById(rootView, id);
      if (img2btnLiftDown == null) {
        break missingId;
      }

      id = R.id.img2btnLiftUp;
      ImageView img2btnLiftUp = ViewBindings.findChildViewById(rootView, id);
      if (img2btnLiftUp == null) {
        break missingId;
      }

      id = R.id.sbLiftHeight;
      // findChildViewById is generic and infers Vertical_seekbar from this assignment, so a view
      // with this id of another class fails here with ClassCastException rather than yielding
      // null.
      Vertical_seekbar sbLiftHeight = ViewBindings.findChildViewById(rootView, id);
      if (sbLiftHeight == null) {
        break missingId;
      }

      id = R.id.tvLiftHeightNum;
      TextView tvLiftHeightNum = ViewBindings.findChildViewById(rootView, id);
      if (tvLiftHeightNum == null) {
        break missingId;
      }

      id = R.id.viewHoldLeft;
      // Typed as plain View, so any view class carrying this id satisfies the lookup.
      View viewHoldLeft = ViewBindings.findChildViewById(rootView, id);
      if (viewHoldLeft == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout, and any other root type throws
      // ClassCastException.
      return new PpwLiftControlBinding((ConstraintLayout) rootView, img2btnLiftDown, img2btnLiftUp,
          sbLiftHeight, tvLiftHeightNum, viewHoldLeft);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
