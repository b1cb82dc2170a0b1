/*
 * Declares the data-binding class for the dialog_fragment_measur_pipediameter layout, exposing
 * twenty-three views, mostly image views plus layouts, a progress bar, a seek bar and text views,
 * as final public fields. The constructor receives every view positionally from a concrete
 * subclass and passes the component, root and field count to ViewDataBinding. The static inflate
 * and bind methods pass the layout ID to ViewDataBinding rather than finding views themselves.
 * Overloads without a component substitute DataBindingUtil's default component and forward to the
 * deprecated forms.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

/**
 * Abstract; instances come from ViewDataBinding's lookup by layout ID, not from a public
 * constructor.
 */
public abstract class DialogFragmentMeasurPipediameterBinding extends ViewDataBinding {
  /**
   * Bound as a plain View, so only View methods are available without a cast.
   */
  @NonNull
  public final View bottomLine;

  @NonNull
  public final ImageView img2btnBack;

  @NonNull
  public final ImageView img2btnClickHome;

  @NonNull
  public final ImageView img2btnClickMeasureCancel;

  @NonNull
  public final ImageView img2btnClickMeasureOk;

  @NonNull
  public final ImageView img2btnHistory;

  @NonNull
  public final ImageView img2btnSaveImg;

  @NonNull
  public final ImageView imgMeasureEnd;

  @NonNull
  public final ImageView imgPic1;

  @NonNull
  public final ImageView imgPic2;

  @NonNull
  public final ImageView imgPic3;

  @NonNull
  public final ImageView imgPtzRotateAngle;

  @NonNull
  public final ImageView imgPtzpitchingAngle;

  @NonNull
  public final ImageView imgWaitProgressC;

  /**
   * Typed LinearLayout, so its layout-specific methods are available directly.
   */
  @NonNull
  public final LinearLayout llMeasureTitle;

  @NonNull
  public final ProgressBar progressBarWait;

  @NonNull
  public final RelativeLayout rlContainPtzPose;

  /**
   * Typed ConstraintLayout, so constraint layout methods can be used without casting.
   */
  @NonNull
  public final ConstraintLayout rootWidget;

  /**
   * Typed SeekBar, so progress and listener methods can be called directly.
   */
  @NonNull
  public final SeekBar sbMeasureProgress;

  @NonNull
  public final TextView tvMeasureContent;

  @NonNull
  public final TextView tvMeasureTitle;

  @NonNull
  public final TextView tvPtzAngle;

  @NonNull
  public final TextView tvWaitProgressbar;

  /**
   * Parameters follow the field order, which sorts the names in character order; for example,
   * img2btnBack precedes imgMeasureEnd because the character 2 sorts before M. Because all views
   * are positional, a subclass must supply them in exactly this order.
   */
  protected DialogFragmentMeasurPipediameterBinding(Object _bindingComponent, View _root,
      int _localFieldCount, View bottomLine, ImageView img2btnBack, ImageView img2btnClickHome,
      ImageView img2btnClickMeasureCancel, ImageView img2btnClickMeasureOk,
      ImageView img2btnHistory, ImageView img2btnSaveImg, ImageView imgMeasureEnd, ImageView imgPic1,
      ImageView imgPic2, ImageView imgPic3, ImageView imgPtzRotateAngle,
      ImageView imgPtzpitchingAngle, ImageView imgWaitProgressC, LinearLayout llMeasureTitle,
      ProgressBar progressBarWait, RelativeLayout rlContainPtzPose, ConstraintLayout rootWidget,
      SeekBar sbMeasureProgress, TextView tvMeasureContent, TextView tvMeasureTitle,
      TextView tvPtzAngle, TextView tvWaitProgressbar) {
    // The superclass records the root and the number of observable fields; the views themselves
    // are only stored in the fields below.
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomLine = bottomLine;
    this.img2btnBack = img2btnBack;
    this.img2btnClickHome = img2btnClickHome;
    this.img2btnClickMeasureCancel = img2btnClickMeasureCancel;
    this.img2btnClickMeasureOk = img2btnClickMeasureOk;
    this.img2btnHistory = img2btnHistory;
    this.img2btnSaveImg = img2btnSaveImg;
    this.imgMeasureEnd = imgMeasureEnd;
    this.imgPic1 = imgPic1;
    this.imgPic2 = imgPic2;
    this.imgPic3 = imgPic3;
    this.imgPtzRotateAngle = imgPtzRotateAngle;
    this.imgPtzpitchingAngle = imgPtzpitchingAngle;
    this.imgWaitProgressC = imgWaitProgressC;
    this.llMeasureTitle = llMeasureTitle;
    this.progressBarWait = progressBarWait;
    this.rlContainPtzPose = rlContainPtzPose;
    this.rootWidget = rootWidget;
    this.sbMeasureProgress = sbMeasureProgress;
    this.tvMeasureContent = tvMeasureContent;
    this.tvMeasureTitle = tvMeasureTitle;
    this.tvPtzAngle = tvPtzAngle;
    this.tvWaitProgressbar = tvWaitProgressbar;
  }

  @NonNull
  public static DialogFragmentMeasurPipediameterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses whatever default component DataBindingUtil holds, then defers to the four-argument
    // overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFragmentMeasurPipediameterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout into root, attaching only when attachToRoot is true, and
    // returns the binding typed by the explicit type argument.
    return ViewDataBinding.<DialogFragmentMeasurPipediameterBinding>inflateInternal(inflater, R.layout.dialog_fragment_measur_pipediameter, root, attachToRoot, component);
  }

  @NonNull
  public static DialogFragmentMeasurPipediameterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogFragmentMeasurPipediameterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Always inflates without a parent and detached, so the caller must add the root view itself.
    return ViewDataBinding.<DialogFragmentMeasurPipediameterBinding>inflateInternal(inflater, R.layout.dialog_fragment_measur_pipediameter, null, false, component);
  }

  public static DialogFragmentMeasurPipediameterBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogFragmentMeasurPipediameterBinding bind(@NonNull View view,
      @Nullable Object component) {
    // ViewDataBinding's protected static bind selects the binding for the given layout ID; the
    // cast narrows its general return type to this class.
    return (DialogFragmentMeasurPipediameterBinding)bind(component, view, R.layout.dialog_fragment_measur_pipediameter);
  }
}
