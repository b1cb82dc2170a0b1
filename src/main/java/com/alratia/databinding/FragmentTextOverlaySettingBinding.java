/*
 * Holds typed references to the four views of the fragment_text_overlay_setting layout: a
 * LinearLayout, a NestedScrollableRecyclerView and two TextViews. The RecyclerView field uses the
 * app's own view class, so callers reach that type without a cast. Inflate overloads end in
 * ViewDataBinding.inflateInternal with R.layout.fragment_text_overlay_setting, bind overloads in
 * ViewDataBinding.bind with the same id, and the ones without a component argument forward
 * DataBindingUtil.getDefaultComponent().
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.robot.ui.views.NestedScrollableRecyclerView;

public abstract class FragmentTextOverlaySettingBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout llTitle;

  /**
   * The field is typed as NestedScrollableRecyclerView, so the matching element in the layout must
   * be that class; a plain RecyclerView there would fail when it is cast to this type.
   */
  @NonNull
  public final NestedScrollableRecyclerView recyclerView;

  @NonNull
  public final TextView tv2btnHelp;

  @NonNull
  public final TextView tv2btnPreview;

  /**
   * tv2btnHelp and tv2btnPreview share the TextView type, so their order must match; a swap
   * compiles and crosses the two fields.
   */
  protected FragmentTextOverlaySettingBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout llTitle,
      NestedScrollableRecyclerView recyclerView, TextView tv2btnHelp, TextView tv2btnPreview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.llTitle = llTitle;
    this.recyclerView = recyclerView;
    this.tv2btnHelp = tv2btnHelp;
    this.tv2btnPreview = tv2btnPreview;
  }

  @NonNull
  public static FragmentTextOverlaySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the inflated views to root; false only uses root for layout
    // parameters.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_text_overlay_setting, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static FragmentTextOverlaySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentTextOverlaySettingBinding>inflateInternal(inflater, R.layout.fragment_text_overlay_setting, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentTextOverlaySettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent; the caller adds the returned root to a hierarchy.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.fragment_text_overlay_setting, null, false, component)
   */
  @NonNull
  @Deprecated
  public static FragmentTextOverlaySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentTextOverlaySettingBinding>inflateInternal(inflater, R.layout.fragment_text_overlay_setting, null, false, component);
  }

  @NonNull
  public static FragmentTextOverlaySettingBinding bind(@NonNull View view) {
    // view must already be the root of an inflated fragment_text_overlay_setting.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @NonNull
  @Deprecated
  public static FragmentTextOverlaySettingBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast holds only when the binding found for view belongs to this layout.
    return (FragmentTextOverlaySettingBinding)bind(component, view, R.layout.fragment_text_overlay_setting);
  }
}
