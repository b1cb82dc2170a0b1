/*
 * Binds the ppw_drumwire_set layout to sixteen required children: a Barrier, nine ImageViews, two
 * Vertical_seekbar views, two TextViews and two plain Views. inflate builds the layout's root and
 * hands it to bind. bind looks each child up by id in field order and, only when all are found,
 * calls the private constructor, so every field of a returned binding is non-null. The first
 * missing child stops the search and makes bind throw with that child's resource name. Callers
 * then reach the views through the public final fields and the root through getRoot.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;
import com.alratia.robot.ui.views.Vertical_seekbar;

public final class PpwDrumwireSetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A Barrier is a ConstraintLayout helper view, but it is still a required child here. Removing
   * it from the layout makes bind throw.
   */
  @NonNull
  public final Barrier drumControlsRightBarrier;

  @NonNull
  public final ImageView img2btnDrumClutch;

  @NonNull
  public final ImageView img2btnDrumSpeedAdd;

  @NonNull
  public final ImageView img2btnDrumSpeedSub;

  @NonNull
  public final ImageView img2btnDrumTorqueAdd;

  @NonNull
  public final ImageView img2btnDrumTorqueSub;

  @NonNull
  public final ImageView img2btnDrumWireIsAuto;

  @NonNull
  public final ImageView img2btnDrumWireWinding;

  @NonNull
  public final ImageView imgDrumSpeedTitle;

  @NonNull
  public final ImageView imgDrumTorqueTitle;

  /**
   * The element under this id must be a Vertical_seekbar or a subclass of it, or the assignment in
   * bind fails with ClassCastException.
   */
  @NonNull
  public final Vertical_seekbar sbDrumSpeedFront;

  @NonNull
  public final Vertical_seekbar sbDrumTorqueBack;

  @NonNull
  public final TextView tvCalbeSpeed;

  @NonNull
  public final TextView tvCalbeTorque;

  /**
   * Bound as a plain View, so any view class under this id satisfies the lookup, and the field
   * offers only View methods.
   */
  @NonNull
  public final View viewHoldLeft;

  @NonNull
  public final View viewHoldLeft2;

  /**
   * Parameters follow the same order as the fields and the lookups in bind. The call at the end of
   * bind must match this order, because nine of the parameters share the ImageView type and
   * swapping any two would still compile.
   */
  private PpwDrumwireSetBinding(@NonNull ConstraintLayout rootView,
      @NonNull Barrier drumControlsRightBarrier, @NonNull ImageView img2btnDrumClutch,
      @NonNull ImageView img2btnDrumSpeedAdd, @NonNull ImageView img2btnDrumSpeedSub,
      @NonNull ImageView img2btnDrumTorqueAdd, @NonNull ImageView img2btnDrumTorqueSub,
      @NonNull ImageView img2btnDrumWireIsAuto, @NonNull ImageView img2btnDrumWireWinding,
      @NonNull ImageView imgDrumSpeedTitle, @NonNull ImageView imgDrumTorqueTitle,
      @NonNull Vertical_seekbar sbDrumSpeedFront, @NonNull Vertical_seekbar sbDrumTorqueBack,
      @NonNull TextView tvCalbeSpeed, @NonNull TextView tvCalbeTorque, @NonNull View viewHoldLeft,
      @NonNull View viewHoldLeft2) {
    this.rootView = rootView;
    this.drumControlsRightBarrier = drumControlsRightBarrier;
    this.img2btnDrumClutch = img2btnDrumClutch;
    this.img2btnDrumSpeedAdd = img2btnDrumSpeedAdd;
    this.img2btnDrumSpeedSub = img2btnDrumSpeedSub;
    this.img2btnDrumTorqueAdd = img2btnDrumTorqueAdd;
    this.img2btnDrumTorqueSub = img2btnDrumTorqueSub;
    this.img2btnDrumWireIsAuto = img2btnDrumWireIsAuto;
    this.img2btnDrumWireWinding = img2btnDrumWireWinding;
    this.imgDrumSpeedTitle = imgDrumSpeedTitle;
    this.imgDrumTorqueTitle = imgDrumTorqueTitle;
    this.sbDrumSpeedFront = sbDrumSpeedFront;
    this.sbDrumTorqueBack = sbDrumTorqueBack;
    this.tvCalbeSpeed = tvCalbeSpeed;
    this.tvCalbeTorque = tvCalbeTorque;
    this.viewHoldLeft = viewHoldLeft;
    this.viewHoldLeft2 = viewHoldLeft2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PpwDrumwireSetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PpwDrumwireSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot set to false, the inflater returns the layout root that bind expects. A
    // given parent still supplies the root's layout params.
    View root = inflater.inflate(R.layout.ppw_drumwire_set, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent, because addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PpwDrumwireSetBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before its lookup and breaks on null. The code after this block
    // therefore always sees the id of the child that was not found.
    missingId: {
      // The barrier is checked first, so when several children are missing, the message names it
      // ahead of any button.
      id = R.id.drumControlsRightBarrier;
      Barrier drumControlsRightBarrier = ViewBindings.findChildViewById(rootView, id);
      if (drumControlsRightBarrier == null) {
        break missingId;
      }

      id = R.id.img2btnDrumClutch;
      ImageView img2btnDrumClutch = ViewBindings.findChildViewById(rootView, id);
      if (img2btnDrumClutch == null) {
        break missingId;
      }

      id = R.id.img2btnDrumSpeedAdd;
      ImageView img2btnDrumSpeedAdd = ViewBindings.findChildViewById(rootView, id);
      if (img2btnDrumSpeedAdd == null) {
        break missingId;
      }

      id = R.id.img2btnDrumSpeedSub;
      ImageView img2btnDrumSpeedSub = ViewBindings.findChildViewById(rootView, id);
      if (img2btnDrumSpeedSub == null) {
        break missingId;
      }

      id = R.id.img2btnDrumTorqueAdd;
      ImageView img2btnDrumTorqueAdd = ViewBindings.findChildViewById(rootView, id);
      if (img2btnDrumTorqueAdd == null) {
        break missingId;
      }

      id = R.id.img2btnDrumTorqueSub;
      ImageView img2btnDrumTorqueSub = ViewBindings.findChildViewById(rootView, id);
      if (img2btnDrumTorqueSub == null) {
        break missingId;
      }

      id = R.id.img2btnDrumWireIsAuto;
      ImageView img2btnDrumWireIsAuto = ViewBindings.findChildViewById(rootView, id);
      if (img2btnDrumWireIsAuto == null) {
        break missingId;
      }

      id = R.id.img2btnDrumWireWinding;
      ImageView img2btnDrumWireWinding = ViewBindings.findChildViewById(rootView, id);
      if (img2btnDrumWireWinding == null) {
        break missingId;
      }

      id = R.id.imgDrumSpeedTitle;
      ImageView imgDrumSpeedTitle = ViewBindings.findChildViewById(rootView, id);
      if (imgDrumSpeedTitle == null) {
        break missingId;
      }

      id = R.id.imgDrumTorqueTitle;
      ImageView imgDrumTorqueTitle = ViewBindings.findChildViewById(rootView, id);
      if (imgDrumTorqueTitle == null) {
        break missingId;
      }

      // Both seekbars are checked after the two title images. If sbDrumSpeedFront is missing,
      // sbDrumTorqueBack is never looked up.
      id = R.id.sbDrumSpeedFront;
      Vertical_seekbar sbDrumSpeedFront = ViewBindings.findChildViewById(rootView, id);
      if (sbDrumSpeedFront == null) {
        break missingId;
      }

      id = R.id.sbDrumTorqueBack;
      Vertical_seekbar sbDrumTorqueBack = ViewBindings.findChildViewById(rootView, id);
      if (sbDrumTorqueBack == null) {
        break missingId;
      }

      // The two text fields keep the Calbe spelling in both their ids and field names, so search
      // the layout for that spelling.
      id = R.id.tvCalbeSpeed;
      TextView tvCalbeSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvCalbeSpeed == null) {
        break missingId;
      }

      id = R.id.tvCalbeTorque;
      TextView tvCalbeTorque = ViewBindings.findChildViewById(rootView, id);
      if (tvCalbeTorque == null) {
        break missingId;
      }

      id = R.id.viewHoldLeft;
      View viewHoldLeft = ViewBindings.findChildViewById(rootView, id);
      if (viewHoldLeft == null) {
        break missingId;
      }

      id = R.id.viewHoldLeft2;
      View viewHoldLeft2 = ViewBindings.findChildViewById(rootView, id);
      if (viewHoldLeft2 == null) {
        break missingId;
      }

      // This is reached only after all sixteen lookups succeed. The cast then requires the
      // layout's top element to be a ConstraintLayout, or it throws ClassCastException.
      return new PpwDrumwireSetBinding((ConstraintLayout) rootView, drumControlsRightBarrier,
          img2btnDrumClutch, img2btnDrumSpeedAdd, img2btnDrumSpeedSub, img2btnDrumTorqueAdd,
          img2btnDrumTorqueSub, img2btnDrumWireIsAuto, img2btnDrumWireWinding, imgDrumSpeedTitle,
          imgDrumTorqueTitle, sbDrumSpeedFront, sbDrumTorqueBack, tvCalbeSpeed, tvCalbeTorque,
          viewHoldLeft, viewHoldLeft2);
    }
    // For example, if only viewHoldLeft2 is missing, the first fifteen lookups pass and the last
    // one breaks with id equal to R.id.viewHoldLeft2. The message then ends with that entry's full
    // resource name.
    String missingId = rootView.getResources().getResourceName(id);
    // The same exception propagates out of both inflate methods, because they return bind's result
    // directly.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
