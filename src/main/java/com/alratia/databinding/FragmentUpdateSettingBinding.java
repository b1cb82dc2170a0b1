/*
 * Declares the typed view handles and the model slot for the fragment_update_setting layout, and
 * offers static factories that either inflate that layout or attach to a view already inflated
 * from it. Each factory ends in a ViewDataBinding helper that returns an instance of a concrete
 * subclass. That subclass fills the view fields through the protected constructor and implements
 * setModel to record the model and schedule a rebind.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.robot.ui.fragments.setting.UpdateSettingViewModel;

/**
 * Abstract binding class for the 'fragment_update_setting.xml' layout.
 */
public abstract class FragmentUpdateSettingBinding extends ViewDataBinding {

  public final TextView DevVersion;

  public final TextView appNumber;

  public final TextView appVersion;

  public final TextView btnAppUpdate;

  public final TextView btnOpenSourceCompliance;

  public final TextView btnSoftwareUpdate;

  public final Switch swAutoUpdates;

  public final TextView tvAutoUpdates;

  public final TextView tvSoftwareUpdate;

  public final TextView tvUpdateCrawler;

  public final View vSelectLine1;

  public final View vSelectLine2;

  public final View viewH1DebugModel;

  public final View viewW;

  /**
   * Model last passed to setModel; it stays null until one is set, and getModel then returns null.
   */
  @Bindable
  protected UpdateSettingViewModel mModel;

  /**
   * Receives every view the subclass has already located; the fields are final, so the view set is
   * fixed for the life of the binding. _localFieldCount tells the base class how many observable
   * sources the subclass may track.
   */
  protected FragmentUpdateSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView DevVersion, TextView appNumber, TextView appVersion, TextView btnAppUpdate,
      TextView btnOpenSourceCompliance, TextView btnSoftwareUpdate, Switch swAutoUpdates,
      TextView tvAutoUpdates, TextView tvSoftwareUpdate, TextView tvUpdateCrawler, View vSelectLine1,
      View vSelectLine2, View viewH1DebugModel, View viewW) {
    super(_bindingComponent, _root, _localFieldCount);
    this.DevVersion = DevVersion;
    this.appNumber = appNumber;
    this.appVersion = appVersion;
    this.btnAppUpdate = btnAppUpdate;
    this.btnOpenSourceCompliance = btnOpenSourceCompliance;
    this.btnSoftwareUpdate = btnSoftwareUpdate;
    this.swAutoUpdates = swAutoUpdates;
    this.tvAutoUpdates = tvAutoUpdates;
    this.tvSoftwareUpdate = tvSoftwareUpdate;
    this.tvUpdateCrawler = tvUpdateCrawler;
    this.vSelectLine1 = vSelectLine1;
    this.vSelectLine2 = vSelectLine2;
    this.viewH1DebugModel = viewH1DebugModel;
    this.viewW = viewW;
  }

  /**
   * A null model is allowed; the subclass then leaves the bound views at their defaults.
   */
  public abstract void setModel(@Nullable UpdateSettingViewModel model);

  @Nullable
  public UpdateSettingViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static FragmentUpdateSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the app-wide default DataBindingComponent, which is null unless one has been set
    // through DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUpdateSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the parent only supplies layout parameters, and the caller must add
    // the root view itself.
    return ViewDataBinding.<FragmentUpdateSettingBinding>inflateInternal(inflater, R.layout.fragment_update_setting, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentUpdateSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attachment.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentUpdateSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentUpdateSettingBinding>inflateInternal(inflater, R.layout.fragment_update_setting, null, false, component);
  }

  public static FragmentUpdateSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentUpdateSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // Unlike inflate, this works on a view that is already inflated; it must come from this
    // layout, since the result is cast to this type.
    return (FragmentUpdateSettingBinding)bind(component, view, R.layout.fragment_update_setting);
  }
}
