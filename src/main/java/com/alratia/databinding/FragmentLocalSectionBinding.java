/*
 * Abstract data binding exposing one ComposeView from its layout. Static inflate overloads create
 * the view tree and an instance through ViewDataBinding.inflateInternal, and bind attaches an
 * instance to an already inflated view. Overloads without a component use
 * DataBindingUtil.getDefaultComponent().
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

public abstract class FragmentLocalSectionBinding extends ViewDataBinding {
  @NonNull
  public final ComposeView sectionCompose;

  protected FragmentLocalSectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ComposeView sectionCompose) {
    super(_bindingComponent, _root, _localFieldCount);
    // Assigned once; being final, the reference lasts as long as the binding.
    this.sectionCompose = sectionCompose;
  }

  @NonNull
  public static FragmentLocalSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentLocalSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is false, root only supplies layout parameters and the caller adds the
    // view itself.
    return ViewDataBinding.<FragmentLocalSectionBinding>inflateInternal(inflater, R.layout.fragment_local_section, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentLocalSectionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentLocalSectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes no parent, so the inflated root gets no container layout parameters.
    return ViewDataBinding.<FragmentLocalSectionBinding>inflateInternal(inflater, R.layout.fragment_local_section, null, false, component);
  }

  public static FragmentLocalSectionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentLocalSectionBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having come from this same layout.
    return (FragmentLocalSectionBinding)bind(component, view, R.layout.fragment_local_section);
  }
}
