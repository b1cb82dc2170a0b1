/*
 * Gives typed access to the twenty-five named children of the dialog_light_debug layout: four
 * cmtLightPower TextViews, nine ImageViews, four LinearLayouts, four Vertical_seekbar views and
 * four PowNum TextViews. inflate builds the layout and passes its root to bind, and bind may also
 * be called on a root inflated elsewhere. bind looks up each child in a fixed order and stops at
 * the first absent ID with a NullPointerException naming it. Otherwise it passes the root, cast to
 * RelativeLayout, and all children to the private constructor.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;
import com.alratia.robot.ui.views.Vertical_seekbar;

public final class DialogLightDebugBinding implements ViewBinding {
  /**
   * Private and returned only by getRoot. It is the same view bind searched, so every public
   * reference below lies inside it.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * The four cmt-prefixed fields bind under IDs spelled exactly like the field names, unlike
   * ll_contain5 to ll_contain8, whose fields drop the underscore and capitalise the next letter.
   */
  @NonNull
  public final TextView cmtLightPowerMax;

  @NonNull
  public final TextView cmtLightPowerMaxGet;

  @NonNull
  public final TextView cmtLightPowerMin;

  @NonNull
  public final TextView cmtLightPowerMinGet;

  /**
   * Each Add field is declared directly before its Sub partner, and bind looks them up in the same
   * order. When both are absent, the Add ID is the one reported.
   */
  @NonNull
  public final ImageView img2btnCancelLightDebug;

  @NonNull
  public final ImageView img2btnLightBackAdd;

  @NonNull
  public final ImageView img2btnLightBackSub;

  @NonNull
  public final ImageView img2btnLightFarAdd;

  @NonNull
  public final ImageView img2btnLightFarSub;

  @NonNull
  public final ImageView img2btnLightNearAdd;

  @NonNull
  public final ImageView img2btnLightNearSub;

  @NonNull
  public final ImageView img2btnLightPlusAdd;

  @NonNull
  public final ImageView img2btnLightPlusSub;

  @NonNull
  public final LinearLayout llContain5;

  @NonNull
  public final LinearLayout llContain6;

  @NonNull
  public final LinearLayout llContain7;

  @NonNull
  public final LinearLayout llContain8;

  /**
   * These four fields are typed by Vertical_seekbar. A layout entry with one of these IDs must be
   * that class or a subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final Vertical_seekbar sbPowerBack;

  @NonNull
  public final Vertical_seekbar sbPowerFront;

  @NonNull
  public final Vertical_seekbar sbPowerPlus;

  @NonNull
  public final Vertical_seekbar sbPowerPtz;

  /**
   * Back, Front, Plus and Ptz each have both a seek bar and a PowNum TextView. This class holds no
   * link between the two, so any connection is made by code that uses the binding.
   */
  @NonNull
  public final TextView tvLightBackPowNum;

  @NonNull
  public final TextView tvLightFrontPowNum;

  @NonNull
  public final TextView tvLightPlusPowNum;

  @NonNull
  public final TextView tvLightPtzPowNum;

  /**
   * Private, so only bind creates instances. With twenty-five parameters, many sharing a type, a
   * reordered argument still compiles and silently swaps references. The field list, this
   * parameter list and the call in bind must change together.
   */
  private DialogLightDebugBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView cmtLightPowerMax, @NonNull TextView cmtLightPowerMaxGet,
      @NonNull TextView cmtLightPowerMin, @NonNull TextView cmtLightPowerMinGet,
      @NonNull ImageView img2btnCancelLightDebug, @NonNull ImageView img2btnLightBackAdd,
      @NonNull ImageView img2btnLightBackSub, @NonNull ImageView img2btnLightFarAdd,
      @NonNull ImageView img2btnLightFarSub, @NonNull ImageView img2btnLightNearAdd,
      @NonNull ImageView img2btnLightNearSub, @NonNull ImageView img2btnLightPlusAdd,
      @NonNull ImageView img2btnLightPlusSub, @NonNull LinearLayout llContain5,
      @NonNull LinearLayout llContain6, @NonNull LinearLayout llContain7,
      @NonNull LinearLayout llContain8, @NonNull Vertical_seekbar sbPowerBack,
      @NonNull Vertical_seekbar sbPowerFront, @NonNull Vertical_seekbar sbPowerPlus,
      @NonNull Vertical_seekbar sbPowerPtz, @NonNull TextView tvLightBackPowNum,
      @NonNull TextView tvLightFrontPowNum, @NonNull TextView tvLightPlusPowNum,
      @NonNull TextView tvLightPtzPowNum) {
    this.rootView = rootView;
    this.cmtLightPowerMax = cmtLightPowerMax;
    this.cmtLightPowerMaxGet = cmtLightPowerMaxGet;
    this.cmtLightPowerMin = cmtLightPowerMin;
    this.cmtLightPowerMinGet = cmtLightPowerMinGet;
    this.img2btnCancelLightDebug = img2btnCancelLightDebug;
    this.img2btnLightBackAdd = img2btnLightBackAdd;
    this.img2btnLightBackSub = img2btnLightBackSub;
    this.img2btnLightFarAdd = img2btnLightFarAdd;
    this.img2btnLightFarSub = img2btnLightFarSub;
    this.img2btnLightNearAdd = img2btnLightNearAdd;
    this.img2btnLightNearSub = img2btnLightNearSub;
    this.img2btnLightPlusAdd = img2btnLightPlusAdd;
    this.img2btnLightPlusSub = img2btnLightPlusSub;
    this.llContain5 = llContain5;
    this.llContain6 = llContain6;
    this.llContain7 = llContain7;
    this.llContain8 = llContain8;
    this.sbPowerBack = sbPowerBack;
    this.sbPowerFront = sbPowerFront;
    this.sbPowerPlus = sbPowerPlus;
    this.sbPowerPtz = sbPowerPtz;
    this.tvLightBackPowNum = tvLightBackPowNum;
    this.tvLightFrontPowNum = tvLightFrontPowNum;
    this.tvLightPlusPowNum = tvLightPlusPowNum;
    this.tvLightPtzPowNum = tvLightPtzPowNum;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLightDebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLightDebugBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false because with true the inflater would return parent, and bind would
    // then search parent and try to cast it to RelativeLayout. parent is passed only so the
    // inflater can build LayoutParams from it.
    View root = inflater.inflate(R.layout.dialog_light_debug, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView. Attaching
    // happens before bind, so a later missing-view error leaves the new view in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLightDebugBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing one is reported by its ID.
    int id;
    // A break here skips the return and lands on the error code with id set to the ID being
    // searched. If sbPowerPlus were absent, the message would name it and the five lookups after
    // it would never run.
    missingId: {
      id = R.id.cmtLightPowerMax;
      // The generic lookup result is cast to the declared type on assignment. An ID attached to a
      // view of another type throws ClassCastException rather than giving the missing-view
      // message.
      TextView cmtLightPowerMax = ViewBindings.findChildViewById(rootView, id);
      if (cmtLightPowerMax == null) {
        break missingId;
      }

      id = R.id.cmtLightPowerMaxGet;
      TextView cmtLightPowerMaxGet = ViewBindings.findChildViewById(rootView, id);
      if (cmtLightPowerMaxGet == null) {
        break missingId;
      }

      id = R.id.cmtLightPowerMin;
      TextView cmtLightPowerMin = ViewBindings.findChildViewById(rootView, id);
      if (cmtLightPowerMin == null) {
        break missingId;
      }

      id = R.id.cmtLightPowerMinGet;
      TextView cmtLightPowerMinGet = ViewBindings.findChildViewById(rootView, id);
      if (cmtLightPowerMinGet == null) {
        break missingId;
      }

      id = R.id.img2btnCancelLightDebug;
      ImageView img2btnCancelLightDebug = ViewBindings.findChildViewById(rootView, id);
      if (img2btnCancelLightDebug == null) {
        break missingId;
      }

      id = R.id.img2btnLightBackAdd;
      ImageView img2btnLightBackAdd = ViewBindings.findChildViewById(rootView, id);
      if (img2btnLightBackAdd == null) {
        break missingId;
      }

      id = R.id.img2btnLightBackSub;
      ImageView img2btnLightBackSub = ViewBindings.findChildViewById(rootView, id);
      if (img2btnLightBackSub == null) {
        break missingId;
      }

      id = R.id.img2btnLightFarAdd;
      ImageView img2btnLightFarAdd = ViewBindings.findChildViewById(rootView, id);
      if (img2btnLightFarAdd == null) {
        break missingId;
      }

      id = R.id.img2btnLightFarSub;
      ImageView img2btnLightFarSub = ViewBindings.findChildViewById(rootView, id);
      if (img2btnLightFarSub == null) {
        break missingId;
      }

      id = R.id.img2btnLightNearAdd;
      ImageView img2btnLightNearAdd = ViewBindings.findChildViewById(rootView, id);
      if (img2btnLightNearAdd == null) {
        break missingId;
      }

      id = R.id.img2btnLightNearSub;
      ImageView img2btnLightNearSub = ViewBindings.findChildViewById(rootView, id);
      if (img2btnLightNearSub == null) {
        break missingId;
      }

      id = R.id.img2btnLightPlusAdd;
      ImageView img2btnLightPlusAdd = ViewBindings.findChildViewById(rootView, id);
      if (img2btnLightPlusAdd == null) {
        break missingId;
      }

      id = R.id.img2btnLightPlusSub;
      ImageView img2btnLightPlusSub = ViewBindings.findChildViewById(rootView, id);
      if (img2btnLightPlusSub == null) {
        break missingId;
      }

      id = R.id.ll_contain5;
      LinearLayout llContain5 = ViewBindings.findChildViewById(rootView, id);
      if (llContain5 == null) {
        break missingId;
      }

      id = R.id.ll_contain6;
      LinearLayout llContain6 = ViewBindings.findChildViewById(rootView, id);
      if (llContain6 == null) {
        break missingId;
      }

      id = R.id.ll_contain7;
      LinearLayout llContain7 = ViewBindings.findChildViewById(rootView, id);
      if (llContain7 == null) {
        break missingId;
      }

      id = R.id.ll_contain8;
      LinearLayout llContain8 = ViewBindings.findChildViewById(rootView, id);
      if (llContain8 == null) {
        break missingId;
      }

      id = R.id.sbPowerBack;
      Vertical_seekbar sbPowerBack = ViewBindings.findChildViewById(rootView, id);
      if (sbPowerBack == null) {
        break missingId;
      }

      id = R.id.sbPowerFront;
      Vertical_seekbar sbPowerFront = ViewBindings.findChildViewById(rootView, id);
      if (sbPowerFront == null) {
        break missingId;
      }

      id = R.id.sbPowerPlus;
      Vertical_seekbar sbPowerPlus = ViewBindings.findChildViewById(rootView, id);
      if (sbPowerPlus == null) {
        break missingId;
      }

      id = R.id.sbPowerPtz;
      Vertical_seekbar sbPowerPtz = ViewBindings.findChildViewById(rootView, id);
      if (sbPowerPtz == null) {
        break missingId;
      }

      id = R.id.tvLightBackPowNum;
      TextView tvLightBackPowNum = ViewBindings.findChildViewById(rootView, id);
      if (tvLightBackPowNum == null) {
        break missingId;
      }

      id = R.id.tvLightFrontPowNum;
      TextView tvLightFrontPowNum = ViewBindings.findChildViewById(rootView, id);
      if (tvLightFrontPowNum == null) {
        break missingId;
      }

      id = R.id.tvLightPlusPowNum;
      TextView tvLightPlusPowNum = ViewBindings.findChildViewById(rootView, id);
      if (tvLightPlusPowNum == null) {
        break missingId;
      }

      id = R.id.tvLightPtzPowNum;
      TextView tvLightPtzPowNum = ViewBindings.findChildViewById(rootView, id);
      if (tvLightPtzPowNum == null) {
        break missingId;
      }

      // The root is cast only after every lookup succeeds, so a non-RelativeLayout root fails with
      // ClassCastException, not the missing-view error.
      return new DialogLightDebugBinding((RelativeLayout) rootView, cmtLightPowerMax,
          cmtLightPowerMaxGet, cmtLightPowerMin, cmtLightPowerMinGet, img2btnCancelLightDebug,
          img2btnLightBackAdd, img2btnLightBackSub, img2btnLightFarAdd, img2btnLightFarSub,
          img2btnLightNearAdd, img2btnLightNearSub, img2btnLightPlusAdd, img2btnLightPlusSub,
          llContain5, llContain6, llContain7, llContain8, sbPowerBack, sbPowerFront, sbPowerPlus,
          sbPowerPtz, tvLightBackPowNum, tvLightFrontPowNum, tvLightPlusPowNum, tvLightPtzPowNum);
    }
    // getResourceName gives the package:type/entry form of the failed integer ID, so the message
    // is readable.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing means no binding exists unless every lookup succeeded, which is what the @NonNull
    // fields rely on.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
