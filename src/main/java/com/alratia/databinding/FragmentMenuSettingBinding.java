/*
 * Declares the typed binding for fragment_menu_setting. Four public final view fields are filled
 * once by the subclass constructor, and static inflate and bind methods create a binding for that
 * layout or attach one to it. The two-argument and one-argument inflate overloads, and bind(View),
 * pass DataBindingUtil's default component to their deprecated counterparts, which pass
 * R.layout.fragment_menu_setting to the ViewDataBinding helpers.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

/**
 * Data binding for fragment_menu_setting, written from its users (the data-binding compiler would make it).
 */
public abstract class FragmentMenuSettingBinding extends ViewDataBinding {
  @NonNull
  public final android.widget.ImageView img2btnClickHome;

  @NonNull
  public final android.widget.RadioGroup radiogroup;

  @NonNull
  public final androidx.viewpager2.widget.ViewPager2 settingFragment;

  @NonNull
  public final android.widget.TextView tvGeneral;

  /**
   * The views arrive by position from the subclass, which casts them from its binding slots 1 to 4
   * in this order.
   */
  protected FragmentMenuSettingBinding(Object _bindingComponent, View _root, int _localFieldCount, android.widget.ImageView img2btnClickHome, android.widget.RadioGroup radiogroup, androidx.viewpager2.widget.ViewPager2 settingFragment, android.widget.TextView tvGeneral) {
    super(_bindingComponent, _root, _localFieldCount);
    this.img2btnClickHome = img2btnClickHome;
    this.radiogroup = radiogroup;
    this.settingFragment = settingFragment;
    this.tvGeneral = tvGeneral;
  }

  @NonNull
  public static FragmentMenuSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMenuSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root,
      boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false, root is used only for layout parameters and the returned binding's
    // root is not added to it.
    return ViewDataBinding.<FragmentMenuSettingBinding>inflateInternal(inflater, R.layout.fragment_menu_setting, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentMenuSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentMenuSettingBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // With no parent, layout parameters from the root element are not applied until the view is
    // added to a container.
    return ViewDataBinding.<FragmentMenuSettingBinding>inflateInternal(inflater, R.layout.fragment_menu_setting, null, false, component);
  }

  public static FragmentMenuSettingBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentMenuSettingBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds an already inflated view of this layout; the cast assumes the view came from
    // fragment_menu_setting.
    return (FragmentMenuSettingBinding)bind(component, view, R.layout.fragment_menu_setting);
  }
}
