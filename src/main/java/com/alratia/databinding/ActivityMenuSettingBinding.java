/*
 * Typed holder for the views of the activity_menu_setting layout, plus static factories that
 * create it through the data binding library. Each overload without a component argument forwards
 * to its deprecated twin, adding DataBindingUtil.getDefaultComponent(). Those twins call
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with R.layout.activity_menu_setting. The
 * class is abstract and its constructor only stores what it is given, so the concrete subclass
 * must find every view and pass it in the declared parameter order.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public abstract class ActivityMenuSettingBinding extends ViewDataBinding {
  @NonNull
  public final ImageView img2btnClickHome;

  @NonNull
  public final RadioGroup radiogroup;

  @NonNull
  public final RadioButton rbtnConnection;

  @NonNull
  public final RadioButton rbtnCustomization;

  @NonNull
  public final RadioButton rbtnDisplay;

  @NonNull
  public final RadioButton rbtnExternalOutputs;

  @NonNull
  public final RadioButton rbtnGeneral;

  @NonNull
  public final RadioButton rbtnMedia;

  @NonNull
  public final RadioButton rbtnService;

  @NonNull
  public final RadioButton rbtnStorage;

  @NonNull
  public final RadioButton rbtnSystem;

  @NonNull
  public final RadioButton rbtnTextOverlay;

  @NonNull
  public final RadioButton rbtnUpdate;

  @NonNull
  public final FrameLayout settingFragment;

  @NonNull
  public final TextView tvGeneral;

  /**
   * Typed as a plain View even though tvGeneral beside it is a TextView, so only View methods are
   * available on it without a cast.
   */
  @NonNull
  public final View tvGeneralH;

  @NonNull
  public final View viewContainHome;

  @NonNull
  public final View viewContainHome0;

  @NonNull
  public final View viewContainHome1;

  @NonNull
  public final View viewForFML;

  @NonNull
  public final View viewForFMR;

  @NonNull
  public final View viewForLeftMenu;

  @NonNull
  public final View viewForTitleLeft;

  @NonNull
  public final View viewForTitleTop;

  @NonNull
  public final View viewRadioGroup;

  @NonNull
  public final View viewRgHead;

  protected ActivityMenuSettingBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView img2btnClickHome, RadioGroup radiogroup, RadioButton rbtnConnection,
      RadioButton rbtnCustomization, RadioButton rbtnDisplay, RadioButton rbtnExternalOutputs,
      RadioButton rbtnGeneral, RadioButton rbtnMedia, RadioButton rbtnService,
      RadioButton rbtnStorage, RadioButton rbtnSystem, RadioButton rbtnTextOverlay,
      RadioButton rbtnUpdate, FrameLayout settingFragment, TextView tvGeneral, View tvGeneralH,
      View viewContainHome, View viewContainHome0, View viewContainHome1, View viewForFML,
      View viewForFMR, View viewForLeftMenu, View viewForTitleLeft, View viewForTitleTop,
      View viewRadioGroup, View viewRgHead) {
    super(_bindingComponent, _root, _localFieldCount);
    this.img2btnClickHome = img2btnClickHome;
    this.radiogroup = radiogroup;
    this.rbtnConnection = rbtnConnection;
    this.rbtnCustomization = rbtnCustomization;
    this.rbtnDisplay = rbtnDisplay;
    this.rbtnExternalOutputs = rbtnExternalOutputs;
    this.rbtnGeneral = rbtnGeneral;
    this.rbtnMedia = rbtnMedia;
    this.rbtnService = rbtnService;
    this.rbtnStorage = rbtnStorage;
    this.rbtnSystem = rbtnSystem;
    this.rbtnTextOverlay = rbtnTextOverlay;
    this.rbtnUpdate = rbtnUpdate;
    this.settingFragment = settingFragment;
    this.tvGeneral = tvGeneral;
    this.tvGeneralH = tvGeneralH;
    this.viewContainHome = viewContainHome;
    this.viewContainHome0 = viewContainHome0;
    this.viewContainHome1 = viewContainHome1;
    this.viewForFML = viewForFML;
    this.viewForFMR = viewForFMR;
    this.viewForLeftMenu = viewForLeftMenu;
    this.viewForTitleLeft = viewForTitleLeft;
    this.viewForTitleTop = viewForTitleTop;
    this.viewRadioGroup = viewRadioGroup;
    this.viewRgHead = viewRgHead;
  }

  /**
   * root supplies layout parameters for the inflated tree and, when attachToRoot is true, the
   * parent it is added to.
   */
  @NonNull
  public static ActivityMenuSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityMenuSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The component argument is handed on unchanged, and the layout id ties this binding to
    // activity_menu_setting.
    return ViewDataBinding.<ActivityMenuSettingBinding>inflateInternal(inflater, R.layout.activity_menu_setting, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment, so the caller must place the returned root view
   * itself.
   */
  @NonNull
  public static ActivityMenuSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityMenuSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityMenuSettingBinding>inflateInternal(inflater, R.layout.activity_menu_setting, null, false, component);
  }

  /**
   * Wraps a view that was already inflated from activity_menu_setting instead of inflating a new
   * one.
   */
  public static ActivityMenuSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMenuSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind returns the base type, so the result is cast to this class. The layout
    // id selects which concrete binding is built for view.
    return (ActivityMenuSettingBinding)bind(component, view, R.layout.activity_menu_setting);
  }
}
