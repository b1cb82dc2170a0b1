/*
 * Abstract data-binding base for the fragment_quickmenu layout that holds final references to
 * seventeen views, including a RadioGroup with three RadioButtons and a ViewPager2. The static
 * inflate and bind overloads pass the layout ID to ViewDataBinding.inflateInternal or bind, and
 * the library returns the concrete subclass that fills these fields. The overloads without a
 * component substitute DataBindingUtil's default component. It declares no binding variables, so
 * it serves only as typed access to the views.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.alratia.R;

public abstract class FragmentQuickmenuBinding extends ViewDataBinding {
  @NonNull
  public final View ViewForTop1;

  @NonNull
  public final View ViewHoldForBottom1;

  @NonNull
  public final ImageView btnExitHelp;

  @NonNull
  public final ViewPager2 flForQuickMenuFragment;

  @NonNull
  public final Guideline guidelineQuickMenuTabsEnd;

  @NonNull
  public final ImageView imgTouchShowRemind;

  @NonNull
  public final RadioButton rbQmenuDevStatus;

  @NonNull
  public final RadioButton rbQmenuFunctions;

  @NonNull
  public final RadioButton rbQmenuMessage;

  @NonNull
  public final RadioGroup rgQuickMenu;

  @NonNull
  public final ImageView tv2btnHelp;

  @NonNull
  public final ImageView tv2btnSetting;

  @NonNull
  public final TextView tvQuickMenuTitle;

  @NonNull
  public final View viewHodeForRgquickmenu;

  @NonNull
  public final View viewHoldForBottomBtn;

  @NonNull
  public final View viewHoldForTitle;

  @NonNull
  public final View viewLineForRg;

  /**
   * Fields are assigned in parameter order, so a subclass must pass the views in exactly this
   * sequence. _localFieldCount tells ViewDataBinding how many observable fields it tracks.
   */
  protected FragmentQuickmenuBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View ViewForTop1, View ViewHoldForBottom1, ImageView btnExitHelp,
      ViewPager2 flForQuickMenuFragment, Guideline guidelineQuickMenuTabsEnd,
      ImageView imgTouchShowRemind, RadioButton rbQmenuDevStatus, RadioButton rbQmenuFunctions,
      RadioButton rbQmenuMessage, RadioGroup rgQuickMenu, ImageView tv2btnHelp,
      ImageView tv2btnSetting, TextView tvQuickMenuTitle, View viewHodeForRgquickmenu,
      View viewHoldForBottomBtn, View viewHoldForTitle, View viewLineForRg) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ViewForTop1 = ViewForTop1;
    this.ViewHoldForBottom1 = ViewHoldForBottom1;
    this.btnExitHelp = btnExitHelp;
    this.flForQuickMenuFragment = flForQuickMenuFragment;
    this.guidelineQuickMenuTabsEnd = guidelineQuickMenuTabsEnd;
    this.imgTouchShowRemind = imgTouchShowRemind;
    this.rbQmenuDevStatus = rbQmenuDevStatus;
    this.rbQmenuFunctions = rbQmenuFunctions;
    this.rbQmenuMessage = rbQmenuMessage;
    this.rgQuickMenu = rgQuickMenu;
    this.tv2btnHelp = tv2btnHelp;
    this.tv2btnSetting = tv2btnSetting;
    this.tvQuickMenuTitle = tvQuickMenuTitle;
    this.viewHodeForRgquickmenu = viewHodeForRgquickmenu;
    this.viewHoldForBottomBtn = viewHoldForBottomBtn;
    this.viewHoldForTitle = viewHoldForTitle;
    this.viewLineForRg = viewLineForRg;
  }

  @NonNull
  public static FragmentQuickmenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates with the default component, so a component configured globally through
    // DataBindingUtil applies without the caller passing it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentQuickmenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.fragment_quickmenu and binds it. The cast holds only
    // because the library maps this layout ID to a subclass of this type.
    return ViewDataBinding.<FragmentQuickmenuBinding>inflateInternal(inflater, R.layout.fragment_quickmenu, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentQuickmenuBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root is detached and has no layout params from a
    // container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @NonNull
  @Deprecated
  public static FragmentQuickmenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Follows the same path as the four-argument overload with root null and attachToRoot false.
    return ViewDataBinding.<FragmentQuickmenuBinding>inflateInternal(inflater, R.layout.fragment_quickmenu, null, false, component);
  }

  @NonNull
  public static FragmentQuickmenuBinding bind(@NonNull View view) {
    // The view must be the root of an inflated fragment_quickmenu layout for the library to bind
    // it to this type.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   */
  @Deprecated
  public static FragmentQuickmenuBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast depends on the layout ID resolving to this binding type.
    return (FragmentQuickmenuBinding)bind(component, view, R.layout.fragment_quickmenu);
  }
}
