/*
 * Binds the calibration dialog layout to typed fields. bind walks a fixed list of ids under a
 * given root and stops at the first id with no matching view, throwing with that id's name. If
 * every id is found, it passes all fifty-one child views and the root to the private constructor.
 * Both inflate overloads inflate the layout and then go through bind, so every path to an instance
 * runs the same checks. The object holds nothing but these final references, so it can be kept for
 * as long as the inflated view tree is.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

/**
 * View binding for dialog_callibration_pop_up, written like the generated ones from its user: every field is a
 * view found by its id under the root.
 */
public final class DialogCallibrationPopUpBinding implements ViewBinding {
  /**
   * Root of the inflated tree; bind casts the view it was given to ConstraintLayout, so this is
   * the same object the caller passed to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field below is set once by the constructor and never changed. bind only constructs
   * after finding every one of them, so none is null on a returned binding.
   */
  @NonNull
  public final FrameLayout calibrationStateOverlay;

  @NonNull
  public final ImageView img2btnCancel;

  @NonNull
  public final ImageView ivCalibrationStateIcon;

  @NonNull
  public final LinearLayout llCableCalibration;

  @NonNull
  public final LinearLayout llCableLiftArmAngleContain;

  @NonNull
  public final LinearLayout llCableTorqueCalibration;

  @NonNull
  public final LinearLayout llCalibrationActions;

  @NonNull
  public final LinearLayout llCalibrationProgressLabels;

  @NonNull
  public final LinearLayout llCalibrationSteps;

  @NonNull
  public final LinearLayout llLiftCalibration;

  @NonNull
  public final LinearLayout llWireTakeupSpeedCoefficient;

  @NonNull
  public final LinearLayout llliftControl;

  /**
   * The two ProgressBars, like the two SeekBars and the many TextViews, share a type, so only the
   * argument order in bind's final call keeps each field tied to its own id.
   */
  @NonNull
  public final ProgressBar pbCalibrationDeterminate;

  @NonNull
  public final ProgressBar pbCalibrationSpinner;

  @NonNull
  public final SeekBar sbCableTorqueCalibration;

  @NonNull
  public final SeekBar sbWireTakeupSpeedCoefficient;

  @NonNull
  public final TextView tv2btnLiftCDown;

  @NonNull
  public final TextView tv2btnLiftCUp;

  @NonNull
  public final TextView tvCableCalibrationControl;

  @NonNull
  public final TextView tvCableLiftArmAngleValue;

  @NonNull
  public final TextView tvCableLiftArmZeroCalibration;

  @NonNull
  public final TextView tvCableTorqueCalibrationValue;

  @NonNull
  public final TextView tvCalibrationAutoCloseHint;

  @NonNull
  public final TextView tvCalibrationNegative;

  @NonNull
  public final TextView tvCalibrationPositive;

  @NonNull
  public final TextView tvCalibrationProgressPercent;

  @NonNull
  public final TextView tvCalibrationRemaining;

  @NonNull
  public final TextView tvCalibrationStateDetails;

  @NonNull
  public final TextView tvCalibrationStateMessage;

  @NonNull
  public final TextView tvCalibrationStateTitle;

  @NonNull
  public final TextView tvCalibrationStep1;

  @NonNull
  public final TextView tvCalibrationStep2;

  @NonNull
  public final TextView tvCalibrationStep3;

  @NonNull
  public final TextView tvElc;

  @NonNull
  public final TextView tvHpc;

  @NonNull
  public final TextView tvLiftCalibrationControl;

  @NonNull
  public final TextView tvLpc;

  @NonNull
  public final TextView tvPdlc;

  @NonNull
  public final TextView tvPzc;

  @NonNull
  public final TextView tvRestoreDefaultTorque;

  @NonNull
  public final TextView tvRestoreDefaultWireTakeupSpeedCoefficient;

  @NonNull
  public final TextView tvRzc;

  @NonNull
  public final TextView tvSetCableTorqueCalibration;

  @NonNull
  public final TextView tvSetWireTakeupSpeedCoefficient;

  @NonNull
  public final TextView tvStart;

  @NonNull
  public final TextView tvWireTakeupSpeedCoefficientValue;

  /**
   * The five plain View fields take camel-cased names from ids written with underscores, such as
   * view_h1_debugModel. Renaming one of those ids means editing its lookup in bind by hand.
   */
  @NonNull
  public final View viewH1DebugModel;

  @NonNull
  public final View viewH2Fatigue;

  @NonNull
  public final View viewH8;

  @NonNull
  public final View viewH9;

  @NonNull
  public final View viewW;

  /**
   * Private so that bind is the only way to build an instance; the parameters follow the field
   * order one for one.
   */
  private DialogCallibrationPopUpBinding(@NonNull ConstraintLayout rootView, @NonNull FrameLayout calibrationStateOverlay, @NonNull ImageView img2btnCancel, @NonNull ImageView ivCalibrationStateIcon, @NonNull LinearLayout llCableCalibration, @NonNull LinearLayout llCableLiftArmAngleContain, @NonNull LinearLayout llCableTorqueCalibration, @NonNull LinearLayout llCalibrationActions, @NonNull LinearLayout llCalibrationProgressLabels, @NonNull LinearLayout llCalibrationSteps, @NonNull LinearLayout llLiftCalibration, @NonNull LinearLayout llWireTakeupSpeedCoefficient, @NonNull LinearLayout llliftControl, @NonNull ProgressBar pbCalibrationDeterminate, @NonNull ProgressBar pbCalibrationSpinner, @NonNull SeekBar sbCableTorqueCalibration, @NonNull SeekBar sbWireTakeupSpeedCoefficient, @NonNull TextView tv2btnLiftCDown, @NonNull TextView tv2btnLiftCUp, @NonNull TextView tvCableCalibrationControl, @NonNull TextView tvCableLiftArmAngleValue, @NonNull TextView tvCableLiftArmZeroCalibration, @NonNull TextView tvCableTorqueCalibrationValue, @NonNull TextView tvCalibrationAutoCloseHint, @NonNull TextView tvCalibrationNegative, @NonNull TextView tvCalibrationPositive, @NonNull TextView tvCalibrationProgressPercent, @NonNull TextView tvCalibrationRemaining, @NonNull TextView tvCalibrationStateDetails, @NonNull TextView tvCalibrationStateMessage, @NonNull TextView tvCalibrationStateTitle, @NonNull TextView tvCalibrationStep1, @NonNull TextView tvCalibrationStep2, @NonNull TextView tvCalibrationStep3, @NonNull TextView tvElc, @NonNull TextView tvHpc, @NonNull TextView tvLiftCalibrationControl, @NonNull TextView tvLpc, @NonNull TextView tvPdlc, @NonNull TextView tvPzc, @NonNull TextView tvRestoreDefaultTorque, @NonNull TextView tvRestoreDefaultWireTakeupSpeedCoefficient, @NonNull TextView tvRzc, @NonNull TextView tvSetCableTorqueCalibration, @NonNull TextView tvSetWireTakeupSpeedCoefficient, @NonNull TextView tvStart, @NonNull TextView tvWireTakeupSpeedCoefficientValue, @NonNull View viewH1DebugModel, @NonNull View viewH2Fatigue, @NonNull View viewH8, @NonNull View viewH9, @NonNull View viewW) {
    // A straight field-by-field copy with no checks; the @NonNull guarantees rest on bind having
    // rejected every null before calling.
    this.rootView = rootView;
    this.calibrationStateOverlay = calibrationStateOverlay;
    this.img2btnCancel = img2btnCancel;
    this.ivCalibrationStateIcon = ivCalibrationStateIcon;
    this.llCableCalibration = llCableCalibration;
    this.llCableLiftArmAngleContain = llCableLiftArmAngleContain;
    this.llCableTorqueCalibration = llCableTorqueCalibration;
    this.llCalibrationActions = llCalibrationActions;
    this.llCalibrationProgressLabels = llCalibrationProgressLabels;
    this.llCalibrationSteps = llCalibrationSteps;
    this.llLiftCalibration = llLiftCalibration;
    this.llWireTakeupSpeedCoefficient = llWireTakeupSpeedCoefficient;
    this.llliftControl = llliftControl;
    this.pbCalibrationDeterminate = pbCalibrationDeterminate;
    this.pbCalibrationSpinner = pbCalibrationSpinner;
    this.sbCableTorqueCalibration = sbCableTorqueCalibration;
    this.sbWireTakeupSpeedCoefficient = sbWireTakeupSpeedCoefficient;
    this.tv2btnLiftCDown = tv2btnLiftCDown;
    this.tv2btnLiftCUp = tv2btnLiftCUp;
    this.tvCableCalibrationControl = tvCableCalibrationControl;
    this.tvCableLiftArmAngleValue = tvCableLiftArmAngleValue;
    this.tvCableLiftArmZeroCalibration = tvCableLiftArmZeroCalibration;
    this.tvCableTorqueCalibrationValue = tvCableTorqueCalibrationValue;
    this.tvCalibrationAutoCloseHint = tvCalibrationAutoCloseHint;
    this.tvCalibrationNegative = tvCalibrationNegative;
    this.tvCalibrationPositive = tvCalibrationPositive;
    this.tvCalibrationProgressPercent = tvCalibrationProgressPercent;
    this.tvCalibrationRemaining = tvCalibrationRemaining;
    this.tvCalibrationStateDetails = tvCalibrationStateDetails;
    this.tvCalibrationStateMessage = tvCalibrationStateMessage;
    this.tvCalibrationStateTitle = tvCalibrationStateTitle;
    this.tvCalibrationStep1 = tvCalibrationStep1;
    this.tvCalibrationStep2 = tvCalibrationStep2;
    this.tvCalibrationStep3 = tvCalibrationStep3;
    this.tvElc = tvElc;
    this.tvHpc = tvHpc;
    this.tvLiftCalibrationControl = tvLiftCalibrationControl;
    this.tvLpc = tvLpc;
    this.tvPdlc = tvPdlc;
    this.tvPzc = tvPzc;
    this.tvRestoreDefaultTorque = tvRestoreDefaultTorque;
    this.tvRestoreDefaultWireTakeupSpeedCoefficient = tvRestoreDefaultWireTakeupSpeedCoefficient;
    this.tvRzc = tvRzc;
    this.tvSetCableTorqueCalibration = tvSetCableTorqueCalibration;
    this.tvSetWireTakeupSpeedCoefficient = tvSetWireTakeupSpeedCoefficient;
    this.tvStart = tvStart;
    this.tvWireTakeupSpeedCoefficientValue = tvWireTakeupSpeedCoefficientValue;
    this.viewH1DebugModel = viewH1DebugModel;
    this.viewH2Fatigue = viewH2Fatigue;
    this.viewH8 = viewH8;
    this.viewH9 = viewH9;
    this.viewW = viewW;
  }

  /**
   * Declared as ConstraintLayout rather than View, so callers can use constraint-specific calls on
   * the root without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout params written on the layout's root element are not
   * applied; use the three-argument form when they matter.
   */
  @NonNull
  public static DialogCallibrationPopUpBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCallibrationPopUpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false, passing parent only so the root's layout params are built
    // for that parent type. Attaching is then done by hand, so bind sees the same
    // detached-or-added view either way.
    View root = inflater.inflate(R.layout.dialog_callibration_pop_up, parent, false);
    // attachToParent true needs a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding after addView means that if an id is absent, the exception is thrown with the view
    // already added to the parent.
    return bind(root);
  }

  /**
   * Accepts a view already inflated from this layout and checks it with the same lookups that
   * inflate relies on.
   */
  @NonNull
  public static DialogCallibrationPopUpBinding bind(@NonNull View rootView) {
    // Holds the id being checked, declared outside the labelled block so that after a break it
    // still names the lookup that failed.
    int id;
    // Each lookup breaks out of this block on null. The normal path returns from inside, so code
    // after the block runs only when a lookup has failed.
    missingId: {
      id = R.id.calibrationStateOverlay;
      // findChildViewById searches the root's children and their descendants but not the root
      // itself, so an id placed on the root element would count as absent.
      FrameLayout calibrationStateOverlay = ViewBindings.findChildViewById(rootView, id);
      // A view of a different class under this id does not give null; the generic result is cast
      // at the assignment, which fails with a ClassCastException instead of reaching this break.
      if (calibrationStateOverlay == null) {
        break missingId;
      }

      id = R.id.img2btnCancel;
      ImageView img2btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (img2btnCancel == null) {
        break missingId;
      }

      id = R.id.ivCalibrationStateIcon;
      ImageView ivCalibrationStateIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCalibrationStateIcon == null) {
        break missingId;
      }

      id = R.id.llCableCalibration;
      LinearLayout llCableCalibration = ViewBindings.findChildViewById(rootView, id);
      if (llCableCalibration == null) {
        break missingId;
      }

      id = R.id.llCableLiftArmAngleContain;
      LinearLayout llCableLiftArmAngleContain = ViewBindings.findChildViewById(rootView, id);
      if (llCableLiftArmAngleContain == null) {
        break missingId;
      }

      id = R.id.llCableTorqueCalibration;
      LinearLayout llCableTorqueCalibration = ViewBindings.findChildViewById(rootView, id);
      if (llCableTorqueCalibration == null) {
        break missingId;
      }

      id = R.id.llCalibrationActions;
      LinearLayout llCalibrationActions = ViewBindings.findChildViewById(rootView, id);
      if (llCalibrationActions == null) {
        break missingId;
      }

      id = R.id.llCalibrationProgressLabels;
      LinearLayout llCalibrationProgressLabels = ViewBindings.findChildViewById(rootView, id);
      if (llCalibrationProgressLabels == null) {
        break missingId;
      }

      id = R.id.llCalibrationSteps;
      LinearLayout llCalibrationSteps = ViewBindings.findChildViewById(rootView, id);
      // Worked case: with every earlier view present but no llCalibrationSteps, this break leaves
      // id equal to R.id.llCalibrationSteps. The thrown message names that id, and the lookups
      // from llLiftCalibration onward never run.
      if (llCalibrationSteps == null) {
        break missingId;
      }

      id = R.id.llLiftCalibration;
      LinearLayout llLiftCalibration = ViewBindings.findChildViewById(rootView, id);
      if (llLiftCalibration == null) {
        break missingId;
      }

      id = R.id.llWireTakeupSpeedCoefficient;
      LinearLayout llWireTakeupSpeedCoefficient = ViewBindings.findChildViewById(rootView, id);
      if (llWireTakeupSpeedCoefficient == null) {
        break missingId;
      }

      id = R.id.llliftControl;
      LinearLayout llliftControl = ViewBindings.findChildViewById(rootView, id);
      if (llliftControl == null) {
        break missingId;
      }

      // Two lookups of the same type in a row. Swapping these ids here, or the matching arguments
      // in the final call, still compiles but wires each bar to the other's view.
      id = R.id.pbCalibrationDeterminate;
      ProgressBar pbCalibrationDeterminate = ViewBindings.findChildViewById(rootView, id);
      if (pbCalibrationDeterminate == null) {
        break missingId;
      }

      id = R.id.pbCalibrationSpinner;
      ProgressBar pbCalibrationSpinner = ViewBindings.findChildViewById(rootView, id);
      if (pbCalibrationSpinner == null) {
        break missingId;
      }

      // This class sets no listener, range or progress on the SeekBars or on any other view; it
      // only finds them.
      id = R.id.sbCableTorqueCalibration;
      SeekBar sbCableTorqueCalibration = ViewBindings.findChildViewById(rootView, id);
      if (sbCableTorqueCalibration == null) {
        break missingId;
      }

      id = R.id.sbWireTakeupSpeedCoefficient;
      SeekBar sbWireTakeupSpeedCoefficient = ViewBindings.findChildViewById(rootView, id);
      if (sbWireTakeupSpeedCoefficient == null) {
        break missingId;
      }

      // The order of these lookups decides only which absent id is reported first; each lookup
      // searches the whole tree independently of the others.
      id = R.id.tv2btnLiftCDown;
      TextView tv2btnLiftCDown = ViewBindings.findChildViewById(rootView, id);
      if (tv2btnLiftCDown == null) {
        break missingId;
      }

      id = R.id.tv2btnLiftCUp;
      TextView tv2btnLiftCUp = ViewBindings.findChildViewById(rootView, id);
      if (tv2btnLiftCUp == null) {
        break missingId;
      }

      id = R.id.tvCableCalibrationControl;
      TextView tvCableCalibrationControl = ViewBindings.findChildViewById(rootView, id);
      if (tvCableCalibrationControl == null) {
        break missingId;
      }

      id = R.id.tvCableLiftArmAngleValue;
      TextView tvCableLiftArmAngleValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCableLiftArmAngleValue == null) {
        break missingId;
      }

      id = R.id.tvCableLiftArmZeroCalibration;
      TextView tvCableLiftArmZeroCalibration = ViewBindings.findChildViewById(rootView, id);
      if (tvCableLiftArmZeroCalibration == null) {
        break missingId;
      }

      id = R.id.tvCableTorqueCalibrationValue;
      TextView tvCableTorqueCalibrationValue = ViewBindings.findChildViewById(rootView, id);
      if (tvCableTorqueCalibrationValue == null) {
        break missingId;
      }

      id = R.id.tvCalibrationAutoCloseHint;
      TextView tvCalibrationAutoCloseHint = ViewBindings.findChildViewById(rootView, id);
      if (tvCalibrationAutoCloseHint == null) {
        break missingId;
      }

      id = R.id.tvCalibrationNegative;
      TextView tvCalibrationNegative = ViewBindings.findChildViewById(rootView, id);
      if (tvCalibrationNegative == null) {
        break missingId;
      }

      id = R.id.tvCalibrationPositive;
      TextView tvCalibrationPositive = ViewBindings.findChildViewById(rootView, id);
      if (tvCalibrationPositive == null) {
        break missingId;
      }

      id = R.id.tvCalibrationProgressPercent;
      TextView tvCalibrationProgressPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvCalibrationProgressPercent == null) {
        break missingId;
      }

      id = R.id.tvCalibrationRemaining;
      TextView tvCalibrationRemaining = ViewBindings.findChildViewById(rootView, id);
      if (tvCalibrationRemaining == null) {
        break missingId;
      }

      id = R.id.tvCalibrationStateDetails;
      TextView tvCalibrationStateDetails = ViewBindings.findChildViewById(rootView, id);
      if (tvCalibrationStateDetails == null) {
        break missingId;
      }

      id = R.id.tvCalibrationStateMessage;
      TextView tvCalibrationStateMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvCalibrationStateMessage == null) {
        break missingId;
      }

      id = R.id.tvCalibrationStateTitle;
      TextView tvCalibrationStateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCalibrationStateTitle == null) {
        break missingId;
      }

      // The three step TextViews have separate ids. Adding a fourth step needs a new field,
      // constructor parameter, lookup and argument in the final call.
      id = R.id.tvCalibrationStep1;
      TextView tvCalibrationStep1 = ViewBindings.findChildViewById(rootView, id);
      if (tvCalibrationStep1 == null) {
        break missingId;
      }

      id = R.id.tvCalibrationStep2;
      TextView tvCalibrationStep2 = ViewBindings.findChildViewById(rootView, id);
      if (tvCalibrationStep2 == null) {
        break missingId;
      }

      id = R.id.tvCalibrationStep3;
      TextView tvCalibrationStep3 = ViewBindings.findChildViewById(rootView, id);
      if (tvCalibrationStep3 == null) {
        break missingId;
      }

      // From tvElc through tvRzc, each field name is spelled exactly like its id, unlike the
      // underscored View ids further down.
      id = R.id.tvElc;
      TextView tvElc = ViewBindings.findChildViewById(rootView, id);
      if (tvElc == null) {
        break missingId;
      }

      id = R.id.tvHpc;
      TextView tvHpc = ViewBindings.findChildViewById(rootView, id);
      if (tvHpc == null) {
        break missingId;
      }

      id = R.id.tvLiftCalibrationControl;
      TextView tvLiftCalibrationControl = ViewBindings.findChildViewById(rootView, id);
      if (tvLiftCalibrationControl == null) {
        break missingId;
      }

      id = R.id.tvLpc;
      TextView tvLpc = ViewBindings.findChildViewById(rootView, id);
      if (tvLpc == null) {
        break missingId;
      }

      id = R.id.tvPdlc;
      TextView tvPdlc = ViewBindings.findChildViewById(rootView, id);
      if (tvPdlc == null) {
        break missingId;
      }

      id = R.id.tvPzc;
      TextView tvPzc = ViewBindings.findChildViewById(rootView, id);
      if (tvPzc == null) {
        break missingId;
      }

      // The lookups, the constructor parameters and the field declarations all keep one order.
      // Keeping that order when adding a view makes a misplaced argument easier to spot.
      id = R.id.tvRestoreDefaultTorque;
      TextView tvRestoreDefaultTorque = ViewBindings.findChildViewById(rootView, id);
      if (tvRestoreDefaultTorque == null) {
        break missingId;
      }

      id = R.id.tvRestoreDefaultWireTakeupSpeedCoefficient;
      TextView tvRestoreDefaultWireTakeupSpeedCoefficient = ViewBindings.findChildViewById(rootView, id);
      if (tvRestoreDefaultWireTakeupSpeedCoefficient == null) {
        break missingId;
      }

      id = R.id.tvRzc;
      TextView tvRzc = ViewBindings.findChildViewById(rootView, id);
      if (tvRzc == null) {
        break missingId;
      }

      id = R.id.tvSetCableTorqueCalibration;
      TextView tvSetCableTorqueCalibration = ViewBindings.findChildViewById(rootView, id);
      if (tvSetCableTorqueCalibration == null) {
        break missingId;
      }

      id = R.id.tvSetWireTakeupSpeedCoefficient;
      TextView tvSetWireTakeupSpeedCoefficient = ViewBindings.findChildViewById(rootView, id);
      if (tvSetWireTakeupSpeedCoefficient == null) {
        break missingId;
      }

      id = R.id.tvStart;
      TextView tvStart = ViewBindings.findChildViewById(rootView, id);
      if (tvStart == null) {
        break missingId;
      }

      id = R.id.tvWireTakeupSpeedCoefficientValue;
      TextView tvWireTakeupSpeedCoefficientValue = ViewBindings.findChildViewById(rootView, id);
      if (tvWireTakeupSpeedCoefficientValue == null) {
        break missingId;
      }

      // From here on the ids use underscores while the fields are camel-case: view_h1_debugModel
      // binds to viewH1DebugModel, and view_w binds to viewW.
      id = R.id.view_h1_debugModel;
      View viewH1DebugModel = ViewBindings.findChildViewById(rootView, id);
      if (viewH1DebugModel == null) {
        break missingId;
      }

      id = R.id.view_h2_fatigue;
      View viewH2Fatigue = ViewBindings.findChildViewById(rootView, id);
      if (viewH2Fatigue == null) {
        break missingId;
      }

      id = R.id.view_h8;
      View viewH8 = ViewBindings.findChildViewById(rootView, id);
      if (viewH8 == null) {
        break missingId;
      }

      id = R.id.view_h9;
      View viewH9 = ViewBindings.findChildViewById(rootView, id);
      if (viewH9 == null) {
        break missingId;
      }

      // Last check; reaching the return below means every lookup above found its view.
      id = R.id.view_w;
      View viewW = ViewBindings.findChildViewById(rootView, id);
      if (viewW == null) {
        break missingId;
      }

      // The root is cast only here, after every child lookup, so a root that is not a
      // ConstraintLayout fails with ClassCastException rather than with the absent-view error.
      return new DialogCallibrationPopUpBinding((ConstraintLayout) rootView, calibrationStateOverlay, img2btnCancel, ivCalibrationStateIcon, llCableCalibration, llCableLiftArmAngleContain, llCableTorqueCalibration, llCalibrationActions, llCalibrationProgressLabels, llCalibrationSteps, llLiftCalibration, llWireTakeupSpeedCoefficient, llliftControl, pbCalibrationDeterminate, pbCalibrationSpinner, sbCableTorqueCalibration, sbWireTakeupSpeedCoefficient, tv2btnLiftCDown, tv2btnLiftCUp, tvCableCalibrationControl, tvCableLiftArmAngleValue, tvCableLiftArmZeroCalibration, tvCableTorqueCalibrationValue, tvCalibrationAutoCloseHint, tvCalibrationNegative, tvCalibrationPositive, tvCalibrationProgressPercent, tvCalibrationRemaining, tvCalibrationStateDetails, tvCalibrationStateMessage, tvCalibrationStateTitle, tvCalibrationStep1, tvCalibrationStep2, tvCalibrationStep3, tvElc, tvHpc, tvLiftCalibrationControl, tvLpc, tvPdlc, tvPzc, tvRestoreDefaultTorque, tvRestoreDefaultWireTakeupSpeedCoefficient, tvRzc, tvSetCableTorqueCalibration, tvSetWireTakeupSpeedCoefficient, tvStart, tvWireTakeupSpeedCoefficientValue, viewH1DebugModel, viewH2Fatigue, viewH8, viewH9, viewW);
    }
    // getResourceName gives the full package:type/entry form of the failing id, so the message
    // points at the exact resource.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never get a partly bound object. The
    // exception type is NullPointerException, which is what a catch block would have to name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
