/*
 * Abstract data binding that exposes twenty-seven views of a media settings layout as public final
 * fields: ten text views, four spinners and thirteen plain views. It declares no variables. Static
 * inflate and bind methods create an instance for that layout or attach one to an existing view,
 * using the default component when none is given.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public abstract class FragmentMediaSettingBinding extends ViewDataBinding {
  /**
   * Both naming fields are typed TextView, so any click handling is set on a text view.
   */
  @NonNull
  public final TextView btnPictureNaming;

  @NonNull
  public final TextView btnVideoNaming;

  @NonNull
  public final Spinner spPictureResolution;

  @NonNull
  public final Spinner spVideoResolution;

  @NonNull
  public final TextView tvPICTURES;

  @NonNull
  public final TextView tvPictureNaming;

  @NonNull
  public final TextView tvPictureResolution;

  @NonNull
  public final TextView tvSelectPicture;

  @NonNull
  public final TextView tvSelectVideo;

  /**
   * tvSpPicture and tvSpVideo are Spinner fields despite the tv prefix the text views use; go by
   * the declared type when setting adapters or reading selections.
   */
  @NonNull
  public final Spinner tvSpPicture;

  @NonNull
  public final Spinner tvSpVideo;

  @NonNull
  public final TextView tvVIDEOS;

  @NonNull
  public final TextView tvVideoNaming;

  @NonNull
  public final TextView tvVideoResolution;

  /**
   * These fields are typed as plain View, so only View methods such as visibility or background
   * are available without a cast.
   */
  @NonNull
  public final View vSelectLine2;

  @NonNull
  public final View vSelectLine3;

  @NonNull
  public final View vSelectLine6;

  @NonNull
  public final View vSelectLine7;

  @NonNull
  public final View viewH1DebugModel;

  @NonNull
  public final View viewH2Fatigue;

  @NonNull
  public final View viewH3;

  @NonNull
  public final View viewH4;

  @NonNull
  public final View viewH5;

  @NonNull
  public final View viewH6;

  @NonNull
  public final View viewH7;

  @NonNull
  public final View viewH8MaxBackwards;

  @NonNull
  public final View viewW;

  /**
   * Parameters of the same type (ten TextViews, four Spinners, thirteen Views) are told apart only
   * by position. A subclass passing them out of order still compiles and binds the wrong view to a
   * field.
   */
  protected FragmentMediaSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnPictureNaming, TextView btnVideoNaming, Spinner spPictureResolution,
      Spinner spVideoResolution, TextView tvPICTURES, TextView tvPictureNaming,
      TextView tvPictureResolution, TextView tvSelectPicture, TextView tvSelectVideo,
      Spinner tvSpPicture, Spinner tvSpVideo, TextView tvVIDEOS, TextView tvVideoNaming,
      TextView tvVideoResolution, View vSelectLine2, View vSelectLine3, View vSelectLine6,
      View vSelectLine7, View viewH1DebugModel, View viewH2Fatigue, View viewH3, View viewH4,
      View viewH5, View viewH6, View viewH7, View viewH8MaxBackwards, View viewW) {
    // _localFieldCount goes to the base class as the number of observed fields; the views are then
    // assigned once to final fields.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnPictureNaming = btnPictureNaming;
    this.btnVideoNaming = btnVideoNaming;
    this.spPictureResolution = spPictureResolution;
    this.spVideoResolution = spVideoResolution;
    this.tvPICTURES = tvPICTURES;
    this.tvPictureNaming = tvPictureNaming;
    this.tvPictureResolution = tvPictureResolution;
    this.tvSelectPicture = tvSelectPicture;
    this.tvSelectVideo = tvSelectVideo;
    this.tvSpPicture = tvSpPicture;
    this.tvSpVideo = tvSpVideo;
    this.tvVIDEOS = tvVIDEOS;
    this.tvVideoNaming = tvVideoNaming;
    this.tvVideoResolution = tvVideoResolution;
    this.vSelectLine2 = vSelectLine2;
    this.vSelectLine3 = vSelectLine3;
    this.vSelectLine6 = vSelectLine6;
    this.vSelectLine7 = vSelectLine7;
    this.viewH1DebugModel = viewH1DebugModel;
    this.viewH2Fatigue = viewH2Fatigue;
    this.viewH3 = viewH3;
    this.viewH4 = viewH4;
    this.viewH5 = viewH5;
    this.viewH6 = viewH6;
    this.viewH7 = viewH7;
    this.viewH8MaxBackwards = viewH8MaxBackwards;
    this.viewW = viewW;
  }

  @NonNull
  public static FragmentMediaSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component and forwards to the component-taking overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMediaSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the tree is added to root; with false, root only supplies layout
    // parameters.
    return ViewDataBinding.<FragmentMediaSettingBinding>inflateInternal(inflater, R.layout.fragment_media_setting, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMediaSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentMediaSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and does not attach, so the caller must add the returned root view.
    return ViewDataBinding.<FragmentMediaSettingBinding>inflateInternal(inflater, R.layout.fragment_media_setting, null, false, component);
  }

  public static FragmentMediaSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMediaSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // Wraps a view already inflated from this layout; the cast assumes that layout.
    return (FragmentMediaSettingBinding)bind(component, view, R.layout.fragment_media_setting);
  }
}
