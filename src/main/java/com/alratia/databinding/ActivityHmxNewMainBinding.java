/*
 * Declares the abstract binding for R.layout.activity_hmx_new_main, holding one ViewPager2
 * reference, plus static factories that inflate or bind that layout. Overloads without a component
 * argument fetch DataBindingUtil's default component and pass it to the explicit-component forms.
 * Those forms hand the layout id to ViewDataBinding, which builds the concrete subclass.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.alratia.R;

public abstract class ActivityHmxNewMainBinding extends ViewDataBinding {
  @NonNull
  public final ViewPager2 mainVp;

  /**
   * _localFieldCount is passed through to ViewDataBinding, which sizes its tracking of observable
   * fields by it.
   */
  protected ActivityHmxNewMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewPager2 mainVp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mainVp = mainVp;
  }

  @NonNull
  public static ActivityHmxNewMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityHmxNewMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityHmxNewMainBinding>inflateInternal(inflater, R.layout.activity_hmx_new_main, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityHmxNewMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityHmxNewMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent and without attaching, so the caller must add the root to a
    // container itself.
    return ViewDataBinding.<ActivityHmxNewMainBinding>inflateInternal(inflater, R.layout.activity_hmx_new_main, null, false, component);
  }

  public static ActivityHmxNewMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityHmxNewMainBinding bind(@NonNull View view, @Nullable Object component) {
    // ViewDataBinding.bind returns the base type, so this cast relies on the layout id selecting
    // this class's subclass.
    return (ActivityHmxNewMainBinding)bind(component, view, R.layout.activity_hmx_new_main);
  }
}
