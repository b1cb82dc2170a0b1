/*
 * Gives typed access to the views of the pwin_cam_wbalance_set layout. inflate creates the layout
 * and hands its root to bind. bind looks up each view by id and either builds the holder or throws
 * an error naming the first id it did not find. The holder only stores view references; it keeps
 * no other state and wires no listeners.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class PwinCamWbalanceSetBinding implements ViewBinding {
  /**
   * This is the same object as rlContainerTakeAndPayWire, because bind uses the root for both
   * fields, so the layout root must be a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView img2BtnBlueOffsetAdd;

  @NonNull
  public final ImageView img2BtnBlueOffsetSub;

  @NonNull
  public final ImageView img2BtnRedOffsetAdd;

  @NonNull
  public final ImageView img2BtnRedOffsetSub;

  @NonNull
  public final ImageView img2btnCancelBset;

  @NonNull
  public final LinearLayout llContainWireSet;

  @NonNull
  public final LinearLayout llTitle1Contain;

  @NonNull
  public final LinearLayout llTitle2Contain;

  @NonNull
  public final RelativeLayout rlContainBlueOffset;

  @NonNull
  public final RelativeLayout rlContainRedOffset;

  /**
   * This field is not looked up by id; bind fills it with the root view itself.
   */
  @NonNull
  public final LinearLayout rlContainerTakeAndPayWire;

  @NonNull
  public final SeekBar sbBlueOffset;

  @NonNull
  public final SeekBar sbRedOffset;

  @NonNull
  public final Spinner spBalanceModel;

  @NonNull
  public final TextView tvBlueOffsetNum;

  @NonNull
  public final TextView tvBlueOffsetTitle;

  @NonNull
  public final TextView tvBlueOffsetTitle2;

  @NonNull
  public final TextView tvRedOffset;

  @NonNull
  public final TextView tvRedOffset2;

  @NonNull
  public final TextView tvRedOffsetNum;

  /**
   * Private, so instances come only from bind after every view has been found.
   */
  private PwinCamWbalanceSetBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView img2BtnBlueOffsetAdd, @NonNull ImageView img2BtnBlueOffsetSub,
      @NonNull ImageView img2BtnRedOffsetAdd, @NonNull ImageView img2BtnRedOffsetSub,
      @NonNull ImageView img2btnCancelBset, @NonNull LinearLayout llContainWireSet,
      @NonNull LinearLayout llTitle1Contain, @NonNull LinearLayout llTitle2Contain,
      @NonNull RelativeLayout rlContainBlueOffset, @NonNull RelativeLayout rlContainRedOffset,
      @NonNull LinearLayout rlContainerTakeAndPayWire, @NonNull SeekBar sbBlueOffset,
      @NonNull SeekBar sbRedOffset, @NonNull Spinner spBalanceModel,
      @NonNull TextView tvBlueOffsetNum, @NonNull TextView tvBlueOffsetTitle,
      @NonNull TextView tvBlueOffsetTitle2, @NonNull TextView tvRedOffset,
      @NonNull TextView tvRedOffset2, @NonNull TextView tvRedOffsetNum) {
    this.rootView = rootView;
    this.img2BtnBlueOffsetAdd = img2BtnBlueOffsetAdd;
    this.img2BtnBlueOffsetSub = img2BtnBlueOffsetSub;
    this.img2BtnRedOffsetAdd = img2BtnRedOffsetAdd;
    this.img2BtnRedOffsetSub = img2BtnRedOffsetSub;
    this.img2btnCancelBset = img2btnCancelBset;
    this.llContainWireSet = llContainWireSet;
    this.llTitle1Contain = llTitle1Contain;
    this.llTitle2Contain = llTitle2Contain;
    this.rlContainBlueOffset = rlContainBlueOffset;
    this.rlContainRedOffset = rlContainRedOffset;
    this.rlContainerTakeAndPayWire = rlContainerTakeAndPayWire;
    this.sbBlueOffset = sbBlueOffset;
    this.sbRedOffset = sbRedOffset;
    this.spBalanceModel = spBalanceModel;
    this.tvBlueOffsetNum = tvBlueOffsetNum;
    this.tvBlueOffsetTitle = tvBlueOffsetTitle;
    this.tvBlueOffsetTitle2 = tvBlueOffsetTitle2;
    this.tvRedOffset = tvRedOffset;
    this.tvRedOffset2 = tvRedOffset2;
    this.tvRedOffsetNum = tvRedOffsetNum;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PwinCamWbalanceSetBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the layout_ attributes on the XML root are not resolved against
    // any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PwinCamWbalanceSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here, so inflate returns the layout root rather than the parent, and
    // the root is added by hand below. parent must not be null when attachToParent is true,
    // because addView is then called on it.
    View root = inflater.inflate(R.layout.pwin_cam_wbalance_set, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind always receives the layout root, whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static PwinCamWbalanceSetBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id kept for the error message.
    int id;
    // Each lookup sets id before it searches. Because lookups run in field order, a layout missing
    // several views reports only the first one listed.
    missingId: {
      id = R.id.img2BtnBlueOffsetAdd;
      // findChildViewById searches below rootView, not rootView itself, which is why the root's
      // own field is taken by cast further down.
      ImageView img2BtnBlueOffsetAdd = ViewBindings.findChildViewById(rootView, id);
      if (img2BtnBlueOffsetAdd == null) {
        break missingId;
      }

      id = R.id.img2BtnBlueOffsetSub;
      ImageView img2BtnBlueOffsetSub = ViewBindings.findChildViewById(rootView, id);
      if (img2BtnBlueOffsetSub == null) {
        break missingId;
      }

      id = R.id.img2BtnRedOffsetAdd;
      ImageView img2BtnRedOffsetAdd = ViewBindings.findChildViewById(rootView, id);
      if (img2BtnRedOffsetAdd == null) {
        break missingId;
      }

      id = R.id.img2BtnRedOffsetSub;
      ImageView img2BtnRedOffsetSub = ViewBindings.findChildViewById(rootView, id);
      if (img2BtnRedOffsetSub == null) {
        break missingId;
      }

      id = R.id.img2btnCancelBset;
      ImageView img2btnCancelBset = ViewBindings.findChildViewById(rootView, id);
      if (img2btnCancelBset == null) {
        break missingId;
      }

      id = R.id.llContainWireSet;
      LinearLayout llContainWireSet = ViewBindings.findChildViewById(rootView, id);
      if (llContainWireSet == null) {
        break missingId;
      }

      id = R.id.llTitle1Contain;
      LinearLayout llTitle1Contain = ViewBindings.findChildViewById(rootView, id);
      if (llTitle1Contain == null) {
        break missingId;
      }

      id = R.id.llTitle2Contain;
      LinearLayout llTitle2Contain = ViewBindings.findChildViewById(rootView, id);
      if (llTitle2Contain == null) {
        break missingId;
      }

      id = R.id.rlContainBlueOffset;
      RelativeLayout rlContainBlueOffset = ViewBindings.findChildViewById(rootView, id);
      if (rlContainBlueOffset == null) {
        break missingId;
      }

      id = R.id.rlContainRedOffset;
      RelativeLayout rlContainRedOffset = ViewBindings.findChildViewById(rootView, id);
      if (rlContainRedOffset == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails this cast with ClassCastException instead of
      // producing the missing-view error.
      LinearLayout rlContainerTakeAndPayWire = (LinearLayout) rootView;

      id = R.id.sbBlueOffset;
      SeekBar sbBlueOffset = ViewBindings.findChildViewById(rootView, id);
      if (sbBlueOffset == null) {
        break missingId;
      }

      id = R.id.sbRedOffset;
      SeekBar sbRedOffset = ViewBindings.findChildViewById(rootView, id);
      if (sbRedOffset == null) {
        break missingId;
      }

      id = R.id.spBalanceModel;
      Spinner spBalanceModel = ViewBindings.findChildViewById(rootView, id);
      if (spBalanceModel == null) {
        break missingId;
      }

      id = R.id.tvBlueOffsetNum;
      TextView tvBlueOffsetNum = ViewBindings.findChildViewById(rootView, id);
      if (tvBlueOffsetNum == null) {
        break missingId;
      }

      id = R.id.tvBlueOffsetTitle;
      TextView tvBlueOffsetTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvBlueOffsetTitle == null) {
        break missingId;
      }

      id = R.id.tvBlueOffsetTitle2;
      TextView tvBlueOffsetTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (tvBlueOffsetTitle2 == null) {
        break missingId;
      }

      id = R.id.tvRedOffset;
      TextView tvRedOffset = ViewBindings.findChildViewById(rootView, id);
      if (tvRedOffset == null) {
        break missingId;
      }

      id = R.id.tvRedOffset2;
      TextView tvRedOffset2 = ViewBindings.findChildViewById(rootView, id);
      if (tvRedOffset2 == null) {
        break missingId;
      }

      id = R.id.tvRedOffsetNum;
      TextView tvRedOffsetNum = ViewBindings.findChildViewById(rootView, id);
      if (tvRedOffsetNum == null) {
        break missingId;
      }

      // This is reached only when every lookup succeeded, and returning leaves the method, so the
      // throw below runs only after a break.
      return new PwinCamWbalanceSetBinding((LinearLayout) rootView, img2BtnBlueOffsetAdd,
          img2BtnBlueOffsetSub, img2BtnRedOffsetAdd, img2BtnRedOffsetSub, img2btnCancelBset,
          llContainWireSet, llTitle1Contain, llTitle2Contain, rlContainBlueOffset,
          rlContainRedOffset, rlContainerTakeAndPayWire, sbBlueOffset, sbRedOffset, spBalanceModel,
          tvBlueOffsetNum, tvBlueOffsetTitle, tvBlueOffsetTitle2, tvRedOffset, tvRedOffset2,
          tvRedOffsetNum);
    }
    // Turns the numeric id into its resource name, in the package:type/entry form that Resources
    // uses, so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks one of these ids fails here at bind time, so no field of a returned
    // holder is ever null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
