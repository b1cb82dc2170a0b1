/*
 * Holds typed references to the controls of the fragment_qmenu_functions layout: a RecyclerView,
 * seventeen ImageView buttons, two TextViews and three plain Views, all under a ConstraintLayout
 * root. inflate builds the view tree and hands its root to bind. bind looks up each child by
 * resource id in a fixed order and only then builds the binding through the private constructor. A
 * child that cannot be found stops binding with a NullPointerException naming the missing id, so
 * any binding that is returned has every field set.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class FragmentQmenuFunctionsBinding implements ViewBinding {
  /**
   * The root of the layout; getRoot returns it, and it is the view passed to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView cameraCtrlRv;

  @NonNull
  public final ImageView img2btnCableDrumClutch;

  @NonNull
  public final ImageView img2btnControlAuthor;

  @NonNull
  public final ImageView img2btnCrawlerConnect;

  @NonNull
  public final ImageView img2btnLaserSwitch;

  @NonNull
  public final ImageView img2btnMeasurePipeCrack;

  @NonNull
  public final ImageView img2btnMeasurePipeDeformationRate;

  @NonNull
  public final ImageView img2btnMeasurePipeDiameter;

  @NonNull
  public final ImageView img2btnMeasurePipeLossArea;

  @NonNull
  public final ImageView img2btnMeasureWaterLevel;

  @NonNull
  public final ImageView img2btnOverTurnAlarm;

  @NonNull
  public final ImageView img2btnPtzTurnLeft;

  @NonNull
  public final ImageView img2btnPtzTurnRight;

  @NonNull
  public final ImageView img2btnPtzTurnTop;

  @NonNull
  public final ImageView img2btnRetractAutoStop;

  @NonNull
  public final ImageView img2btnScreenHeadChange;

  @NonNull
  public final ImageView img2btnScreenLock;

  @NonNull
  public final ImageView img2btnWhiteBalance;

  @NonNull
  public final TextView macrosTv;

  @NonNull
  public final TextView tvMacroTitle;

  @NonNull
  public final View viewHoldForBtn1;

  @NonNull
  public final View viewHoldForBtn2;

  @NonNull
  public final View viewSpaceCenter;

  /**
   * Private, so instances come only from bind, after every lookup has returned a non-null view.
   */
  private FragmentQmenuFunctionsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView cameraCtrlRv, @NonNull ImageView img2btnCableDrumClutch,
      @NonNull ImageView img2btnControlAuthor, @NonNull ImageView img2btnCrawlerConnect,
      @NonNull ImageView img2btnLaserSwitch, @NonNull ImageView img2btnMeasurePipeCrack,
      @NonNull ImageView img2btnMeasurePipeDeformationRate,
      @NonNull ImageView img2btnMeasurePipeDiameter,
      @NonNull ImageView img2btnMeasurePipeLossArea, @NonNull ImageView img2btnMeasureWaterLevel,
      @NonNull ImageView img2btnOverTurnAlarm, @NonNull ImageView img2btnPtzTurnLeft,
      @NonNull ImageView img2btnPtzTurnRight, @NonNull ImageView img2btnPtzTurnTop,
      @NonNull ImageView img2btnRetractAutoStop, @NonNull ImageView img2btnScreenHeadChange,
      @NonNull ImageView img2btnScreenLock, @NonNull ImageView img2btnWhiteBalance,
      @NonNull TextView macrosTv, @NonNull TextView tvMacroTitle, @NonNull View viewHoldForBtn1,
      @NonNull View viewHoldForBtn2, @NonNull View viewSpaceCenter) {
    this.rootView = rootView;
    this.cameraCtrlRv = cameraCtrlRv;
    this.img2btnCableDrumClutch = img2btnCableDrumClutch;
    this.img2btnControlAuthor = img2btnControlAuthor;
    this.img2btnCrawlerConnect = img2btnCrawlerConnect;
    this.img2btnLaserSwitch = img2btnLaserSwitch;
    this.img2btnMeasurePipeCrack = img2btnMeasurePipeCrack;
    this.img2btnMeasurePipeDeformationRate = img2btnMeasurePipeDeformationRate;
    this.img2btnMeasurePipeDiameter = img2btnMeasurePipeDiameter;
    this.img2btnMeasurePipeLossArea = img2btnMeasurePipeLossArea;
    this.img2btnMeasureWaterLevel = img2btnMeasureWaterLevel;
    this.img2btnOverTurnAlarm = img2btnOverTurnAlarm;
    this.img2btnPtzTurnLeft = img2btnPtzTurnLeft;
    this.img2btnPtzTurnRight = img2btnPtzTurnRight;
    this.img2btnPtzTurnTop = img2btnPtzTurnTop;
    this.img2btnRetractAutoStop = img2btnRetractAutoStop;
    this.img2btnScreenHeadChange = img2btnScreenHeadChange;
    this.img2btnScreenLock = img2btnScreenLock;
    this.img2btnWhiteBalance = img2btnWhiteBalance;
    this.macrosTv = macrosTv;
    this.tvMacroTitle = tvMacroTitle;
    this.viewHoldForBtn1 = viewHoldForBtn1;
    this.viewHoldForBtn2 = viewHoldForBtn2;
    this.viewSpaceCenter = viewSpaceCenter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQmenuFunctionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the views without a parent, so the root gets no parent layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQmenuFunctionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but with attach set to false lets the inflater build layout params for
    // parent; attaching happens separately below.
    View root = inflater.inflate(R.layout.fragment_qmenu_functions, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    // The same bind that is used on existing views runs here, so a freshly inflated tree gets the
    // same missing-view checks.
    return bind(root);
  }

  @NonNull
  public static FragmentQmenuFunctionsBinding bind(@NonNull View rootView) {
    // id always holds the resource id of the lookup being tried, so after a break it names the
    // view that was not found.
    int id;
    // The labeled block lets any failed lookup jump past the constructor call straight to the
    // error path, with no exception code for each view.
    missingId: {
      id = R.id.cameraCtrlRv;
      // findChildViewById searches the views below rootView, not rootView itself, and returns null
      // when nothing matches.
      RecyclerView cameraCtrlRv = ViewBindings.findChildViewById(rootView, id);
      if (cameraCtrlRv == null) {
        break missingId;
      }

      // Lookups run in field order; if this view and a later one are both missing, only this one
      // is reported. For example, with img2btnCableDrumClutch and img2btnScreenLock both absent,
      // the error names img2btnCableDrumClutch.
      id = R.id.img2btnCableDrumClutch;
      // The type of the result comes from the local variable, so a view with this id but of
      // another class throws ClassCastException here instead of taking the missing-id path.
      ImageView img2btnCableDrumClutch = ViewBindings.findChildViewById(rootView, id);
      if (img2btnCableDrumClutch == null) {
        break missingId;
      }

      id = R.id.img2btnControlAuthor;
      ImageView img2btnControlAuthor = ViewBindings.findChildViewById(rootView, id);
      if (img2btnControlAuthor == null) {
        break missingId;
      }

      id = R.id.img2btnCrawlerConnect;
      ImageView img2btnCrawlerConnect = ViewBindings.findChildViewById(rootView, id);
      if (img2btnCrawlerConnect == null) {
        break missingId;
      }

      id = R.id.img2btnLaserSwitch;
      ImageView img2btnLaserSwitch = ViewBindings.findChildViewById(rootView, id);
      if (img2btnLaserSwitch == null) {
        break missingId;
      }

      id = R.id.img2btnMeasurePipeCrack;
      ImageView img2btnMeasurePipeCrack = ViewBindings.findChildViewById(rootView, id);
      if (img2btnMeasurePipeCrack == null) {
        break missingId;
      }

      id = R.id.img2btnMeasurePipeDeformationRate;
      ImageView img2btnMeasurePipeDeformationRate = ViewBindings.findChildViewById(rootView, id);
      if (img2btnMeasurePipeDeformationRate == null) {
        break missingId;
      }

      id = R.id.img2btnMeasurePipeDiameter;
      ImageView img2btnMeasurePipeDiameter = ViewBindings.findChildViewById(rootView, id);
      if (img2btnMeasurePipeDiameter == null) {
        break missingId;
      }

      id = R.id.img2btnMeasurePipeLossArea;
      ImageView img2btnMeasurePipeLossArea = ViewBindings.findChildViewById(rootView, id);
      if (img2btnMeasurePipeLossArea == null) {
        break missingId;
      }

      id = R.id.img2btnMeasureWaterLevel;
      ImageView img2btnMeasureWaterLevel = ViewBindings.findChildViewById(rootView, id);
      if (img2btnMeasureWaterLevel == null) {
        break missingId;
      }

      id = R.id.img2btnOverTurnAlarm;
      ImageView img2btnOverTurnAlarm = ViewBindings.findChildViewById(rootView, id);
      if (img2btnOverTurnAlarm == null) {
        break missingId;
      }

      id = R.id.img2btnPtzTurnLeft;
      ImageView img2btnPtzTurnLeft = ViewBindings.findChildViewById(rootView, id);
      if (img2btnPtzTurnLeft == null) {
        break missingId;
      }

      id = R.id.img2btnPtzTurnRight;
      ImageView img2btnPtzTurnRight = ViewBindings.findChildViewById(rootView, id);
      if (img2btnPtzTurnRight == null) {
        break missingId;
      }

      id = R.id.img2btnPtzTurnTop;
      ImageView img2btnPtzTurnTop = ViewBindings.findChildViewById(rootView, id);
      if (img2btnPtzTurnTop == null) {
        break missingId;
      }

      id = R.id.img2btnRetractAutoStop;
      ImageView img2btnRetractAutoStop = ViewBindings.findChildViewById(rootView, id);
      if (img2btnRetractAutoStop == null) {
        break missingId;
      }

      id = R.id.img2btnScreenHeadChange;
      ImageView img2btnScreenHeadChange = ViewBindings.findChildViewById(rootView, id);
      if (img2btnScreenHeadChange == null) {
        break missingId;
      }

      id = R.id.img2btnScreenLock;
      ImageView img2btnScreenLock = ViewBindings.findChildViewById(rootView, id);
      if (img2btnScreenLock == null) {
        break missingId;
      }

      id = R.id.img2btnWhiteBalance;
      ImageView img2btnWhiteBalance = ViewBindings.findChildViewById(rootView, id);
      if (img2btnWhiteBalance == null) {
        break missingId;
      }

      // The resource id is macros_tv while the field is macrosTv; a rename in the layout has to
      // keep this id in step.
      id = R.id.macros_tv;
      TextView macrosTv = ViewBindings.findChildViewById(rootView, id);
      if (macrosTv == null) {
        break missingId;
      }

      id = R.id.tvMacroTitle;
      TextView tvMacroTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMacroTitle == null) {
        break missingId;
      }

      // The three plain Views are typed only as View, so a widget of any class with these ids
      // satisfies them.
      id = R.id.viewHoldForBtn1;
      View viewHoldForBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (viewHoldForBtn1 == null) {
        break missingId;
      }

      id = R.id.viewHoldForBtn2;
      View viewHoldForBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (viewHoldForBtn2 == null) {
        break missingId;
      }

      id = R.id.viewSpaceCenter;
      View viewSpaceCenter = ViewBindings.findChildViewById(rootView, id);
      if (viewSpaceCenter == null) {
        break missingId;
      }

      // The cast of rootView to ConstraintLayout comes after all lookups, so a root of another
      // class fails with ClassCastException only once every child has been found.
      return new FragmentQmenuFunctionsBinding((ConstraintLayout) rootView, cameraCtrlRv,
          img2btnCableDrumClutch, img2btnControlAuthor, img2btnCrawlerConnect, img2btnLaserSwitch,
          img2btnMeasurePipeCrack, img2btnMeasurePipeDeformationRate, img2btnMeasurePipeDiameter,
          img2btnMeasurePipeLossArea, img2btnMeasureWaterLevel, img2btnOverTurnAlarm,
          img2btnPtzTurnLeft, img2btnPtzTurnRight, img2btnPtzTurnTop, img2btnRetractAutoStop,
          img2btnScreenHeadChange, img2btnScreenLock, img2btnWhiteBalance, macrosTv, tvMacroTitle,
          viewHoldForBtn1, viewHoldForBtn2, viewSpaceCenter);
    }
    // getResourceName returns the full name in package:type/entry form, so the message identifies
    // which layout id is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means callers of bind and inflate never receive a
    // partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
