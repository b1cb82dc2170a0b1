/*
 * Typed binding base for R.layout.fragment_connection_setting, exposing eight views: a
 * NestedScrollableRecyclerView, a Switch, two TextViews and four plain Views. Subclasses such as
 * FragmentConnectionSettingBindingImpl resolve each view from the inflated tree and pass it to the
 * protected constructor, which only stores it. The inflate overloads all end in
 * ViewDataBinding.inflateInternal and the bind overloads in ViewDataBinding's bind, each with this
 * layout id. Overloads without a component use DataBindingUtil.getDefaultComponent().
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.robot.ui.views.NestedScrollableRecyclerView;

public abstract class FragmentConnectionSettingBinding extends ViewDataBinding {
  @NonNull
  public final NestedScrollableRecyclerView recyclerView;

  @NonNull
  public final Switch swWLAN;

  @NonNull
  public final TextView tvAVAILABLE;

  @NonNull
  public final TextView tvWLAN;

  /**
   * Typed only as View, as are viewH1DebugModel, viewH2Fatigue and viewW, so callers get just the
   * View API without a cast.
   */
  @NonNull
  public final View vSelectLine1;

  @NonNull
  public final View viewH1DebugModel;

  @NonNull
  public final View viewH2Fatigue;

  @NonNull
  public final View viewW;

  /**
   * Parameters follow the field order, and FragmentConnectionSettingBindingImpl passes its
   * bindings slots in exactly this order. Reordering or adding a parameter means changing the
   * matching cast list there, or views land in the wrong fields or fail to cast.
   */
  protected FragmentConnectionSettingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, NestedScrollableRecyclerView recyclerView, Switch swWLAN,
      TextView tvAVAILABLE, TextView tvWLAN, View vSelectLine1, View viewH1DebugModel,
      View viewH2Fatigue, View viewW) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.swWLAN = swWLAN;
    this.tvAVAILABLE = tvAVAILABLE;
    this.tvWLAN = tvWLAN;
    this.vSelectLine1 = vSelectLine1;
    this.viewH1DebugModel = viewH1DebugModel;
    this.viewH2Fatigue = viewH2Fatigue;
    this.viewW = viewW;
  }

  @NonNull
  public static FragmentConnectionSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConnectionSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentConnectionSettingBinding>inflateInternal(inflater, R.layout.fragment_connection_setting, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentConnectionSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentConnectionSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentConnectionSettingBinding>inflateInternal(inflater, R.layout.fragment_connection_setting, null, false, component);
  }

  public static FragmentConnectionSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentConnectionSettingBinding bind(@NonNull View view,
      @Nullable Object component) {
    return (FragmentConnectionSettingBinding)bind(component, view, R.layout.fragment_connection_setting);
  }
}
