/*
 * Abstract data binding for a layout whose one referenced view is a ComposeView. The static
 * inflate overloads build the view tree through ViewDataBinding.inflateInternal, and bind wraps an
 * existing view; both return the implementation the data binding runtime maps to this layout.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public abstract class FragmentLocalDefectBinding extends ViewDataBinding {
  @NonNull
  public final ComposeView composeView;

  protected FragmentLocalDefectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ComposeView composeView) {
    super(_bindingComponent, _root, _localFieldCount);
    // Stored as given, with no null check.
    this.composeView = composeView;
  }

  @NonNull
  public static FragmentLocalDefectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Overloads without a component pass DataBindingUtil.getDefaultComponent(), so every path ends
    // in a component-taking overload.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentLocalDefectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the new tree is added to root; with false, root only supplies layout
    // parameters.
    return ViewDataBinding.<FragmentLocalDefectBinding>inflateInternal(inflater, R.layout.fragment_local_defect, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentLocalDefectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentLocalDefectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root view gets no layout parameters from a container.
    return ViewDataBinding.<FragmentLocalDefectBinding>inflateInternal(inflater, R.layout.fragment_local_defect, null, false, component);
  }

  public static FragmentLocalDefectBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentLocalDefectBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes the view was inflated from this same layout.
    return (FragmentLocalDefectBinding)bind(component, view, R.layout.fragment_local_defect);
  }
}
