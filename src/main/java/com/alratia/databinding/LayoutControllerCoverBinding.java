/*
 * Declares the data-binding holder for the layout_controller_cover layout. It keeps final
 * references to eleven of the layout's views and to three bindable variables: a video path and two
 * ObservableBoolean flags. Their setters are left to a subclass. Every static inflate and bind
 * helper ends in ViewDataBinding.inflateInternal or bind with the layout_controller_cover id, so
 * the data-binding runtime supplies the concrete binding for that layout. Nothing in this class
 * writes to the views; they change only when the subclass runs its pending bindings.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

@SuppressWarnings("unchecked")
public abstract class LayoutControllerCoverBinding extends ViewDataBinding {
  @NonNull
  public final ImageView coverPlayerControllerImageViewPlayState;

  @NonNull
  public final SeekBar coverPlayerControllerSeekBar;

  @NonNull
  public final TextView coverPlayerControllerTextViewCurrTime;

  @NonNull
  public final TextView coverPlayerControllerTextViewTotalTime;

  @NonNull
  public final ImageView imgKj;

  @NonNull
  public final ImageView imgKt;

  @NonNull
  public final ProgressBar progressBars;

  @NonNull
  public final MotionLayout rootMotion;

  @NonNull
  public final TextView speedTv;

  @NonNull
  public final ImageView thumbImage;

  @NonNull
  public final ImageView tv2btnDismiss;

  /**
   * The bindable fields are protected so the subclass can assign them in its setters. The getters
   * below only read them back and return null until a setter has run.
   */
  @Bindable
  protected String mVideoPath;

  @Bindable
  protected ObservableBoolean mFullSceen;

  @Bindable
  protected ObservableBoolean mPlaying;

  /**
   * _localFieldCount goes straight to ViewDataBinding and sizes its table of observed fields. Each
   * view argument is stored as given, so the caller decides which inflated view fills which field.
   */
  protected LayoutControllerCoverBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView coverPlayerControllerImageViewPlayState, SeekBar coverPlayerControllerSeekBar,
      TextView coverPlayerControllerTextViewCurrTime, TextView coverPlayerControllerTextViewTotalTime,
      ImageView imgKj, ImageView imgKt, ProgressBar progressBars, MotionLayout rootMotion, TextView speedTv,
      ImageView thumbImage, ImageView tv2btnDismiss) {
    super(_bindingComponent, _root, _localFieldCount);
    this.coverPlayerControllerImageViewPlayState = coverPlayerControllerImageViewPlayState;
    this.coverPlayerControllerSeekBar = coverPlayerControllerSeekBar;
    this.coverPlayerControllerTextViewCurrTime = coverPlayerControllerTextViewCurrTime;
    this.coverPlayerControllerTextViewTotalTime = coverPlayerControllerTextViewTotalTime;
    this.imgKj = imgKj;
    this.imgKt = imgKt;
    this.progressBars = progressBars;
    this.rootMotion = rootMotion;
    this.speedTv = speedTv;
    this.thumbImage = thumbImage;
    this.tv2btnDismiss = tv2btnDismiss;
  }

  /**
   * The subclass in this document stores the value, sets its dirty bit and schedules a rebind.
   */
  public abstract void setVideoPath(@Nullable String videoPath);

  @Nullable
  public String getVideoPath() {
    return mVideoPath;
  }

  public abstract void setFullSceen(@Nullable ObservableBoolean fullSceen);

  @Nullable
  public ObservableBoolean getFullSceen() {
    return mFullSceen;
  }

  public abstract void setPlaying(@Nullable ObservableBoolean playing);

  @Nullable
  public ObservableBoolean getPlaying() {
    return mPlaying;
  }

  /**
   * With attachToRoot true the new root is added to root. With false, root, if given, only
   * supplies layout parameters.
   */
  @NonNull
  public static LayoutControllerCoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * The deprecated overloads take an explicit binding component; the plain overloads pass
   * DataBindingUtil.getDefaultComponent() into them.
   */
  @NonNull
  @Deprecated
  public static LayoutControllerCoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutControllerCoverBinding>inflateInternal(inflater, R.layout.layout_controller_cover, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the root gets no parent layout parameters and is attached nowhere.
   */
  @NonNull
  public static LayoutControllerCoverBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LayoutControllerCoverBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutControllerCoverBinding>inflateInternal(inflater, R.layout.layout_controller_cover, null, false, component);
  }

  /**
   * Wraps a view already inflated from layout_controller_cover, using the default binding
   * component.
   */
  public static LayoutControllerCoverBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutControllerCoverBinding bind(@NonNull View view, @Nullable Object component) {
    return (LayoutControllerCoverBinding)bind(component, view, R.layout.layout_controller_cover);
  }
}
