/*
 * Typed binding base for R.layout.fragment_blank that exposes its tvProjectDetails TextView. Every
 * inflate overload funnels into ViewDataBinding.inflateInternal with this layout id, and both bind
 * overloads into ViewDataBinding's bind with the same id. The overloads without a component
 * argument pass DataBindingUtil.getDefaultComponent(). The class is abstract, so instances come
 * only from subclasses.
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

public abstract class FragmentBlankBinding extends ViewDataBinding {
  @NonNull
  public final TextView tvProjectDetails;

  /**
   * Subclasses pass the binding component, the root view, the count of observed local fields, and
   * the view found for tvProjectDetails.
   */
  protected FragmentBlankBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView tvProjectDetails) {
    super(_bindingComponent, _root, _localFieldCount);
    this.tvProjectDetails = tvProjectDetails;
  }

  @NonNull
  public static FragmentBlankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBlankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentBlankBinding>inflateInternal(inflater, R.layout.fragment_blank, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentBlankBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentBlankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null parent and false for attach mean the root comes back detached, with no parent layout
    // params applied.
    return ViewDataBinding.<FragmentBlankBinding>inflateInternal(inflater, R.layout.fragment_blank, null, false, component);
  }

  public static FragmentBlankBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentBlankBinding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentBlankBinding)bind(component, view, R.layout.fragment_blank);
  }
}
