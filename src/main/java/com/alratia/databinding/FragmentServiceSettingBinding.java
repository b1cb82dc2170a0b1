/*
 * Exposes the views of the fragment_service_setting layout as typed public fields and offers
 * static factories that either inflate that layout or attach to a view that was already inflated.
 * Each factory ends in the library's inflateInternal or bind with the same layout id. The library
 * resolves that call to a concrete subclass of this abstract class, whose constructor passes the
 * found views into the protected constructor here, which fills each final field once. Fields whose
 * names start with btn, tv or sw are TextViews, the rest are plain Views, and callers read them
 * directly instead of looking views up by id.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public abstract class FragmentServiceSettingBinding extends ViewDataBinding {
  /**
   * Final and set only in the constructor; the non-null mark holds only when the inflated layout
   * really contains a view for this id, since the constructor stores whatever it is passed.
   */
  @NonNull
  public final TextView btnBackwards;

  @NonNull
  public final TextView btnCallibration;

  @NonNull
  public final TextView btnCurrentMotor;

  @NonNull
  public final TextView btnExitApp;

  @NonNull
  public final TextView btnExportDiagnostics;

  @NonNull
  public final TextView btnFactoryReset;

  @NonNull
  public final TextView btnFatigeTest;

  @NonNull
  public final TextView btnHardShutdown;

  @NonNull
  public final TextView btnLightSettings;

  @NonNull
  public final TextView btnPlayerEngine;

  @NonNull
  public final TextView btnWhiteBalanceAjust;

  @NonNull
  public final TextView swDebugMode;

  @NonNull
  public final TextView tvBackwards;

  @NonNull
  public final TextView tvCallibration;

  @NonNull
  public final TextView tvCurrentMotor;

  @NonNull
  public final TextView tvDebugMode;

  @NonNull
  public final TextView tvExitApp;

  @NonNull
  public final TextView tvExportDiagnostics;

  @NonNull
  public final TextView tvFactoryReset;

  @NonNull
  public final TextView tvFatigeTest;

  @NonNull
  public final TextView tvHardShutdown;

  @NonNull
  public final TextView tvLightSettings;

  @NonNull
  public final TextView tvPlayerEngine;

  @NonNull
  public final TextView tvWhiteBalance;

  /**
   * From here on every field is a plain View, so callers can change visibility, clicks or
   * background but need a cast for anything type-specific.
   */
  @NonNull
  public final View vSelectLine1;

  @NonNull
  public final View vSelectLine10;

  @NonNull
  public final View vSelectLine11;

  @NonNull
  public final View vSelectLine2;

  @NonNull
  public final View vSelectLine3;

  @NonNull
  public final View vSelectLine4;

  @NonNull
  public final View vSelectLine5;

  @NonNull
  public final View vSelectLine6;

  @NonNull
  public final View vSelectLine7;

  @NonNull
  public final View vSelectLine70;

  @NonNull
  public final View vSelectLine8;

  @NonNull
  public final View vSelectLine9;

  @NonNull
  public final View vSelectLine9Player;

  @NonNull
  public final View vSelectLineDiagnostics;

  @NonNull
  public final View viewExportDiagnostics;

  @NonNull
  public final View viewH;

  @NonNull
  public final View viewH10;

  @NonNull
  public final View viewH10Player;

  @NonNull
  public final View viewH11Shutdown;

  @NonNull
  public final View viewH1DebugModel;

  @NonNull
  public final View viewH2Fatigue;

  @NonNull
  public final View viewH3;

  @NonNull
  public final View viewH4;

  @NonNull
  public final View viewH6;

  @NonNull
  public final View viewH80;

  @NonNull
  public final View viewH8MaxBackwards;

  @NonNull
  public final View viewH9;

  @NonNull
  public final View viewW;

  /**
   * Takes the views in the same order as the fields are declared. The subclass must pass them in
   * exactly this order: all the TextView parameters share one type and all the View parameters
   * share another, so a swapped argument still compiles but wires the wrong view to a field.
   */
  protected FragmentServiceSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnBackwards, TextView btnCallibration, TextView btnCurrentMotor, TextView btnExitApp,
      TextView btnExportDiagnostics, TextView btnFactoryReset, TextView btnFatigeTest, TextView btnHardShutdown,
      TextView btnLightSettings, TextView btnPlayerEngine, TextView btnWhiteBalanceAjust, TextView swDebugMode,
      TextView tvBackwards, TextView tvCallibration, TextView tvCurrentMotor, TextView tvDebugMode,
      TextView tvExitApp, TextView tvExportDiagnostics, TextView tvFactoryReset, TextView tvFatigeTest,
      TextView tvHardShutdown, TextView tvLightSettings, TextView tvPlayerEngine, TextView tvWhiteBalance,
      View vSelectLine1, View vSelectLine10, View vSelectLine11, View vSelectLine2, View vSelectLine3,
      View vSelectLine4, View vSelectLine5, View vSelectLine6, View vSelectLine7, View vSelectLine70,
      View vSelectLine8, View vSelectLine9, View vSelectLine9Player, View vSelectLineDiagnostics,
      View viewExportDiagnostics, View viewH, View viewH10, View viewH10Player, View viewH11Shutdown,
      View viewH1DebugModel, View viewH2Fatigue, View viewH3, View viewH4, View viewH6, View viewH80,
      View viewH8MaxBackwards, View viewH9, View viewW) {
    // The superclass must be set up first; it keeps the binding component and root, and sizes its
    // tracking of observable fields by _localFieldCount.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBackwards = btnBackwards;
    this.btnCallibration = btnCallibration;
    this.btnCurrentMotor = btnCurrentMotor;
    this.btnExitApp = btnExitApp;
    this.btnExportDiagnostics = btnExportDiagnostics;
    this.btnFactoryReset = btnFactoryReset;
    this.btnFatigeTest = btnFatigeTest;
    this.btnHardShutdown = btnHardShutdown;
    this.btnLightSettings = btnLightSettings;
    this.btnPlayerEngine = btnPlayerEngine;
    this.btnWhiteBalanceAjust = btnWhiteBalanceAjust;
    this.swDebugMode = swDebugMode;
    this.tvBackwards = tvBackwards;
    this.tvCallibration = tvCallibration;
    this.tvCurrentMotor = tvCurrentMotor;
    this.tvDebugMode = tvDebugMode;
    this.tvExitApp = tvExitApp;
    this.tvExportDiagnostics = tvExportDiagnostics;
    this.tvFactoryReset = tvFactoryReset;
    this.tvFatigeTest = tvFatigeTest;
    this.tvHardShutdown = tvHardShutdown;
    this.tvLightSettings = tvLightSettings;
    this.tvPlayerEngine = tvPlayerEngine;
    this.tvWhiteBalance = tvWhiteBalance;
    this.vSelectLine1 = vSelectLine1;
    this.vSelectLine10 = vSelectLine10;
    this.vSelectLine11 = vSelectLine11;
    this.vSelectLine2 = vSelectLine2;
    this.vSelectLine3 = vSelectLine3;
    this.vSelectLine4 = vSelectLine4;
    this.vSelectLine5 = vSelectLine5;
    this.vSelectLine6 = vSelectLine6;
    this.vSelectLine7 = vSelectLine7;
    this.vSelectLine70 = vSelectLine70;
    this.vSelectLine8 = vSelectLine8;
    this.vSelectLine9 = vSelectLine9;
    this.vSelectLine9Player = vSelectLine9Player;
    this.vSelectLineDiagnostics = vSelectLineDiagnostics;
    this.viewExportDiagnostics = viewExportDiagnostics;
    this.viewH = viewH;
    this.viewH10 = viewH10;
    this.viewH10Player = viewH10Player;
    this.viewH11Shutdown = viewH11Shutdown;
    this.viewH1DebugModel = viewH1DebugModel;
    this.viewH2Fatigue = viewH2Fatigue;
    this.viewH3 = viewH3;
    this.viewH4 = viewH4;
    this.viewH6 = viewH6;
    this.viewH80 = viewH80;
    this.viewH8MaxBackwards = viewH8MaxBackwards;
    this.viewH9 = viewH9;
    this.viewW = viewW;
  }

  /**
   * Inflates the layout under the given parent using the default binding component; with
   * attachToRoot false the parent only supplies layout parameters and the caller adds the returned
   * root itself.
   */
  @NonNull
  public static FragmentServiceSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentServiceSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Both four-argument paths end here or in the two-argument overload below; the fixed layout id
    // means the returned binding always belongs to fragment_service_setting.
    return ViewDataBinding.<FragmentServiceSettingBinding>inflateInternal(inflater, R.layout.fragment_service_setting, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentServiceSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // For callers with no parent at hand, such as when the view is built before it is placed in a
    // container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentServiceSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the root's layout parameters from the XML are not
    // resolved against any container.
    return ViewDataBinding.<FragmentServiceSettingBinding>inflateInternal(inflater, R.layout.fragment_service_setting, null, false, component);
  }

  /**
   * Wraps a view that was inflated elsewhere; it should be the root of this same layout, because
   * binding finds child views by this layout's ids.
   */
  public static FragmentServiceSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentServiceSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the library's bind returns the general binding type.
    return (FragmentServiceSettingBinding)bind(component, view, R.layout.fragment_service_setting);
  }
}
