/*
 * Declares the abstract binding for R.layout.activity_hmxmain: final references to its many child
 * views plus a bindable HmxMainViewModel slot. The constructor takes the views in one long
 * positional list and copies each into the field of the same name; a concrete subclass supplies
 * them and implements setModel. Static inflate and bind overloads either take an explicit
 * component or fetch DataBindingUtil's default one. All of them reach ViewDataBinding with the
 * layout id, so it can create the matching subclass. Callers read views straight from the fields
 * and read the model back through getModel.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.robot.ui.activitys.HmxMainViewModel;
import com.alratia.robot.ui.views.CompositeImageText2;
import com.alratia.robot.ui.views.RecordView;

/**
 * Abstract because setModel has no body here; ViewDataBinding creates the concrete subclass from
 * the layout id.
 */
public abstract class ActivityHmxmainBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clBatteryShutdownOverlay;

  /**
   * Like clBatteryShutdownOverlay above, a ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout clCrawlerPoseContain;

  /**
   * Typed as the app's RecordView, so its own methods are reachable without a cast.
   */
  @NonNull
  public final RecordView cmtRecording;

  /**
   * Three of the four fl fields are FrameLayouts; flPtzPoseContain below is a ConstraintLayout, so
   * the prefix does not decide the type.
   */
  @NonNull
  public final FrameLayout flBackCameraFragemtnContainer;

  @NonNull
  public final FrameLayout flForPictureMeasure;

  @NonNull
  public final FrameLayout flFrontCameraFragementContainer;

  @NonNull
  public final FrameLayout flPtzPitchContain;

  /**
   * Declared as a ConstraintLayout, so code that adds children or builds layout params for it must
   * use ConstraintLayout types, not FrameLayout ones.
   */
  @NonNull
  public final ConstraintLayout flPtzPoseContain;

  /**
   * The img2btn fields are ImageViews except img2btnRecordStop, whose type is the app's
   * CompositeImageText2.
   */
  @NonNull
  public final ImageView img2btnAddEvent;

  @NonNull
  public final ImageView img2btnAuthor;

  @NonNull
  public final ImageView img2btnBattery;

  @NonNull
  public final ImageView img2btnCablecontrolt;

  @NonNull
  public final ImageView img2btnCameraChoose;

  @NonNull
  public final ImageView img2btnCapture;

  @NonNull
  public final ImageView img2btnCluth;

  @NonNull
  public final ImageView img2btnConnect;

  @NonNull
  public final ImageView img2btnCrawlerAutoMoveTop;

  @NonNull
  public final ImageView img2btnCruiseControl;

  @NonNull
  public final ImageView img2btnDefectCaptureSure;

  @NonNull
  public final ImageView img2btnDistanceControl;

  @NonNull
  public final ImageView img2btnDrum;

  @NonNull
  public final ImageView img2btnFocus;

  @NonNull
  public final ImageView img2btnHelp;

  @NonNull
  public final ImageView img2btnLift;

  @NonNull
  public final ImageView img2btnLight;

  @NonNull
  public final ImageView img2btnPtzcontrol;

  @NonNull
  public final ImageView img2btnRecord;

  /**
   * Typed as CompositeImageText2 rather than ImageView, so the methods available on it are those
   * of that class.
   */
  @NonNull
  public final CompositeImageText2 img2btnRecordStop;

  @NonNull
  public final ImageView img2btnSonde;

  @NonNull
  public final ImageView img2btnWarning;

  @NonNull
  public final ImageView img2btnZoom;

  /**
   * The img fields from here up to tv2btnFreeText are all ImageViews.
   */
  @NonNull
  public final ImageView imgBatteryShutdownPower;

  @NonNull
  public final ImageView imgCaptureThumbnail;

  @NonNull
  public final ImageView imgCrawlerOverTurnAlarm;

  @NonNull
  public final ImageView imgCrawlerPitchStatus;

  @NonNull
  public final ImageView imgCrawlerRollStatus;

  @NonNull
  public final ImageView imgPtzPosePitch;

  @NonNull
  public final ImageView imgPtzPoseRoll;

  @NonNull
  public final ImageView imgRetractAutoStopAlarm;

  /**
   * Typed as a TextView, unlike the img2btn fields, so text can be set on it directly.
   */
  @NonNull
  public final TextView tv2btnFreeText;

  /**
   * Every field from here to tvWarningShow is a TextView.
   */
  @NonNull
  public final TextView tvBatteryShutdownCountdown;

  @NonNull
  public final TextView tvCrawlerAutoMoveRenind;

  @NonNull
  public final TextView tvCrawlerPitchAngle;

  @NonNull
  public final TextView tvCrawlerRollAngle;

  @NonNull
  public final TextView tvCrawlerSpeed;

  @NonNull
  public final TextView tvDrumDistance;

  @NonNull
  public final TextView tvDrumDistanceRelative;

  @NonNull
  public final TextView tvEmergencyStopBtnAlarm;

  @NonNull
  public final TextView tvLowPressureAlarm;

  @NonNull
  public final TextView tvMissControlAuthorRenind;

  @NonNull
  public final TextView tvProjectName;

  @NonNull
  public final TextView tvRegistAlaram;

  @NonNull
  public final TextView tvSectionName;

  @NonNull
  public final TextView tvWarningShow;

  /**
   * From here the view fields are typed as plain View, which gives only the base View API; a
   * caller that needs a subclass method must cast.
   */
  @NonNull
  public final View viewBgForCrawlerPose;

  @NonNull
  public final View viewBgForCrawlerSpeed;

  @NonNull
  public final View viewBgForDrumDistance;

  @NonNull
  public final View viewBgForDrumDistanceRelative;

  @NonNull
  public final View viewBgForPtzPose;

  @NonNull
  public final View viewBottomView;

  @NonNull
  public final View viewCaptureFlash;

  @NonNull
  public final View viewContainTopMenu;

  @NonNull
  public final View viewContainTopMenuOcclusion;

  @NonNull
  public final View viewForBatterySpace;

  @NonNull
  public final View viewForLeftMenu;

  @NonNull
  public final View viewForLeftMenuOcclusion;

  @NonNull
  public final View viewForRightMenu;

  @NonNull
  public final View viewForRightMenuOcclusion;

  /**
   * The one LinearLayout among the viewHold fields; its neighbours are plain Views.
   */
  @NonNull
  public final LinearLayout viewHoldForBottomMenuBottom;

  @NonNull
  public final View viewHoldForBottomMenuTop;

  /**
   * The viewHoldFor fields from here to viewHoldForTopMenuRight are plain Views.
   */
  @NonNull
  public final View viewHoldForCPoseCenter;

  @NonNull
  public final View viewHoldForCPoseLeft;

  @NonNull
  public final View viewHoldForCPoseRight;

  @NonNull
  public final View viewHoldForPose;

  @NonNull
  public final View viewHoldForProjectNameLeft;

  @NonNull
  public final View viewHoldForSectionNameLeft;

  @NonNull
  public final View viewHoldForTopMenuLeft;

  @NonNull
  public final View viewHoldForTopMenuRight;

  @NonNull
  public final View viewLeftBottom;

  @NonNull
  public final View viewLeftTop;

  @NonNull
  public final View viewRightBottom;

  @NonNull
  public final View viewRightTop;

  /**
   * Last view field, and also the last constructor argument, which keeps the field list and the
   * parameter list in the same order.
   */
  @NonNull
  public final View viewSpaceForBatteryShutdownOverlay;

  @Bindable
  protected HmxMainViewModel mModel;

  /**
   * Parameters are positional and many share a type, so swapping two TextViews or two Views still
   * compiles but binds each field to the other's view; the order must match the one the subclass
   * passes.
   */
  protected ActivityHmxmainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clBatteryShutdownOverlay, ConstraintLayout clCrawlerPoseContain,
      RecordView cmtRecording, FrameLayout flBackCameraFragemtnContainer,
      FrameLayout flForPictureMeasure, FrameLayout flFrontCameraFragementContainer,
      FrameLayout flPtzPitchContain, ConstraintLayout flPtzPoseContain, ImageView img2btnAddEvent,
      ImageView img2btnAuthor, ImageView img2btnBattery, ImageView img2btnCablecontrolt,
      ImageView img2btnCameraChoose, ImageView img2btnCapture, ImageView img2btnCluth,
      ImageView img2btnConnect, ImageView img2btnCrawlerAutoMoveTop, ImageView img2btnCruiseControl,
      ImageView img2btnDefectCaptureSure, ImageView img2btnDistanceControl, ImageView img2btnDrum,
      ImageView img2btnFocus, ImageView img2btnHelp, ImageView img2btnLift, ImageView img2btnLight,
      ImageView img2btnPtzcontrol, ImageView img2btnRecord, CompositeImageText2 img2btnRecordStop,
      ImageView img2btnSonde, ImageView img2btnWarning, ImageView img2btnZoom,
      ImageView imgBatteryShutdownPower, ImageView imgCaptureThumbnail,
      ImageView imgCrawlerOverTurnAlarm, ImageView imgCrawlerPitchStatus,
      ImageView imgCrawlerRollStatus, ImageView imgPtzPosePitch, ImageView imgPtzPoseRoll,
      ImageView imgRetractAutoStopAlarm, TextView tv2btnFreeText, TextView tvBatteryShutdownCountdown,
      TextView tvCrawlerAutoMoveRenind, TextView tvCrawlerPitchAngle, TextView tvCrawlerRollAngle,
      TextView tvCrawlerSpeed, TextView tvDrumDistance, TextView tvDrumDistanceRelative,
      TextView tvEmergencyStopBtnAlarm, TextView tvLowPressureAlarm,
      TextView tvMissControlAuthorRenind, TextView tvProjectName, TextView tvRegistAlaram,
      TextView tvSectionName, TextView tvWarningShow, View viewBgForCrawlerPose,
      View viewBgForCrawlerSpeed, View viewBgForDrumDistance, View viewBgForDrumDistanceRelative,
      View viewBgForPtzPose, View viewBottomView, View viewCaptureFlash, View viewContainTopMenu,
      View viewContainTopMenuOcclusion, View viewForBatterySpace, View viewForLeftMenu,
      View viewForLeftMenuOcclusion, View viewForRightMenu, View viewForRightMenuOcclusion,
      LinearLayout viewHoldForBottomMenuBottom, View viewHoldForBottomMenuTop,
      View viewHoldForCPoseCenter, View viewHoldForCPoseLeft, View viewHoldForCPoseRight,
      View viewHoldForPose, View viewHoldForProjectNameLeft, View viewHoldForSectionNameLeft,
      View viewHoldForTopMenuLeft, View viewHoldForTopMenuRight, View viewLeftBottom,
      View viewLeftTop, View viewRightBottom, View viewRightTop,
      View viewSpaceForBatteryShutdownOverlay) {
    // _localFieldCount goes to ViewDataBinding, which sizes its observer slots for observable
    // fields from it.
    super(_bindingComponent, _root, _localFieldCount);
    // Each line copies one argument into the field of the same name. Adding a view therefore needs
    // a new field, a new parameter in the matching position, and a new line here.
    this.clBatteryShutdownOverlay = clBatteryShutdownOverlay;
    this.clCrawlerPoseContain = clCrawlerPoseContain;
    this.cmtRecording = cmtRecording;
    this.flBackCameraFragemtnContainer = flBackCameraFragemtnContainer;
    this.flForPictureMeasure = flForPictureMeasure;
    this.flFrontCameraFragementContainer = flFrontCameraFragementContainer;
    this.flPtzPitchContain = flPtzPitchContain;
    this.flPtzPoseContain = flPtzPoseContain;
    this.img2btnAddEvent = img2btnAddEvent;
    this.img2btnAuthor = img2btnAuthor;
    this.img2btnBattery = img2btnBattery;
    this.img2btnCablecontrolt = img2btnCablecontrolt;
    this.img2btnCameraChoose = img2btnCameraChoose;
    this.img2btnCapture = img2btnCapture;
    this.img2btnCluth = img2btnCluth;
    this.img2btnConnect = img2btnConnect;
    this.img2btnCrawlerAutoMoveTop = img2btnCrawlerAutoMoveTop;
    this.img2btnCruiseControl = img2btnCruiseControl;
    this.img2btnDefectCaptureSure = img2btnDefectCaptureSure;
    this.img2btnDistanceControl = img2btnDistanceControl;
    this.img2btnDrum = img2btnDrum;
    this.img2btnFocus = img2btnFocus;
    this.img2btnHelp = img2btnHelp;
    this.img2btnLift = img2btnLift;
    this.img2btnLight = img2btnLight;
    this.img2btnPtzcontrol = img2btnPtzcontrol;
    this.img2btnRecord = img2btnRecord;
    this.img2btnRecordStop = img2btnRecordStop;
    this.img2btnSonde = img2btnSonde;
    this.img2btnWarning = img2btnWarning;
    this.img2btnZoom = img2btnZoom;
    this.imgBatteryShutdownPower = imgBatteryShutdownPower;
    this.imgCaptureThumbnail = imgCaptureThumbnail;
    this.imgCrawlerOverTurnAlarm = imgCrawlerOverTurnAlarm;
    this.imgCrawlerPitchStatus = imgCrawlerPitchStatus;
    this.imgCrawlerRollStatus = imgCrawlerRollStatus;
    this.imgPtzPosePitch = imgPtzPosePitch;
    this.imgPtzPoseRoll = imgPtzPoseRoll;
    this.imgRetractAutoStopAlarm = imgRetractAutoStopAlarm;
    this.tv2btnFreeText = tv2btnFreeText;
    this.tvBatteryShutdownCountdown = tvBatteryShutdownCountdown;
    this.tvCrawlerAutoMoveRenind = tvCrawlerAutoMoveRenind;
    this.tvCrawlerPitchAngle = tvCrawlerPitchAngle;
    this.tvCrawlerRollAngle = tvCrawlerRollAngle;
    this.tvCrawlerSpeed = tvCrawlerSpeed;
    this.tvDrumDistance = tvDrumDistance;
    this.tvDrumDistanceRelative = tvDrumDistanceRelative;
    this.tvEmergencyStopBtnAlarm = tvEmergencyStopBtnAlarm;
    this.tvLowPressureAlarm = tvLowPressureAlarm;
    this.tvMissControlAuthorRenind = tvMissControlAuthorRenind;
    this.tvProjectName = tvProjectName;
    this.tvRegistAlaram = tvRegistAlaram;
    this.tvSectionName = tvSectionName;
    this.tvWarningShow = tvWarningShow;
    this.viewBgForCrawlerPose = viewBgForCrawlerPose;
    this.viewBgForCrawlerSpeed = viewBgForCrawlerSpeed;
    this.viewBgForDrumDistance = viewBgForDrumDistance;
    this.viewBgForDrumDistanceRelative = viewBgForDrumDistanceRelative;
    this.viewBgForPtzPose = viewBgForPtzPose;
    this.viewBottomView = viewBottomView;
    this.viewCaptureFlash = viewCaptureFlash;
    this.viewContainTopMenu = viewContainTopMenu;
    this.viewContainTopMenuOcclusion = viewContainTopMenuOcclusion;
    this.viewForBatterySpace = viewForBatterySpace;
    this.viewForLeftMenu = viewForLeftMenu;
    this.viewForLeftMenuOcclusion = viewForLeftMenuOcclusion;
    this.viewForRightMenu = viewForRightMenu;
    this.viewForRightMenuOcclusion = viewForRightMenuOcclusion;
    this.viewHoldForBottomMenuBottom = viewHoldForBottomMenuBottom;
    this.viewHoldForBottomMenuTop = viewHoldForBottomMenuTop;
    this.viewHoldForCPoseCenter = viewHoldForCPoseCenter;
    this.viewHoldForCPoseLeft = viewHoldForCPoseLeft;
    this.viewHoldForCPoseRight = viewHoldForCPoseRight;
    this.viewHoldForPose = viewHoldForPose;
    this.viewHoldForProjectNameLeft = viewHoldForProjectNameLeft;
    this.viewHoldForSectionNameLeft = viewHoldForSectionNameLeft;
    this.viewHoldForTopMenuLeft = viewHoldForTopMenuLeft;
    this.viewHoldForTopMenuRight = viewHoldForTopMenuRight;
    this.viewLeftBottom = viewLeftBottom;
    this.viewLeftTop = viewLeftTop;
    this.viewRightBottom = viewRightBottom;
    this.viewRightTop = viewRightTop;
    this.viewSpaceForBatteryShutdownOverlay = viewSpaceForBatteryShutdownOverlay;
  }

  /**
   * Abstract, so the concrete subclass supplies the body; getModel below only returns what mModel
   * holds.
   */
  public abstract void setModel(@Nullable HmxMainViewModel model);

  /**
   * Returns the field as is, so the result is null whenever mModel holds no model.
   */
  @Nullable
  public HmxMainViewModel getModel() {
    return mModel;
  }

  /**
   * Fetches the default component from DataBindingUtil and delegates to the four-argument form.
   */
  @NonNull
  public static ActivityHmxmainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated explicit-component form; inflateInternal inflates the layout id, attaches to root
   * only if attachToRoot is true, and returns the binding that ViewDataBinding creates for it.
   */
  @NonNull
  @Deprecated
  public static ActivityHmxmainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityHmxmainBinding>inflateInternal(inflater, R.layout.activity_hmxmain, root, attachToRoot, component);
  }

  /**
   * Same default-component lookup as above, but without a parent.
   */
  @NonNull
  public static ActivityHmxmainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated like the other explicit-component overload; the single-argument inflate reaches it
   * with the default component.
   */
  @NonNull
  @Deprecated
  public static ActivityHmxmainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the root is neither attached nor given layout parameters
    // from a container.
    return ViewDataBinding.<ActivityHmxmainBinding>inflateInternal(inflater, R.layout.activity_hmxmain, null, false, component);
  }

  /**
   * Binds an already inflated view, using the default component.
   */
  public static ActivityHmxmainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Deprecated explicit-component form that the one-argument bind calls.
   */
  @Deprecated
  public static ActivityHmxmainBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns ViewDataBinding, so this cast depends on the layout id mapping to this
    // class's subclass.
    return (ActivityHmxmainBinding)bind(component, view, R.layout.activity_hmxmain);
  }
}
