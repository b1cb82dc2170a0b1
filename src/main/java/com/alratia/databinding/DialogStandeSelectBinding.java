/*
 * Abstract data-binding class for a selection dialog whose layout is a single ComposeView and
 * whose one variable is a ProjectStandardViewModel. The static factories inflate or bind
 * R.layout.dialog_stande_select through ViewDataBinding, and the overloads without a component
 * substitute DataBindingUtil's default component. The model is stored in a protected field that
 * getModel reads, while storing it is left to the concrete subclass's setModel.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.robot.ui.dialog.ProjectStandardViewModel;

public abstract class DialogStandeSelectBinding extends ViewDataBinding {
  @NonNull
  public final ComposeView composeView;

  @Bindable
  protected ProjectStandardViewModel mModel;

  protected DialogStandeSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ComposeView composeView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.composeView = composeView;
  }

  /**
   * Abstract here, so how the model is stored and whether it triggers a rebind depends on the
   * concrete binding.
   */
  public abstract void setModel(@Nullable ProjectStandardViewModel model);

  @Nullable
  public ProjectStandardViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static DialogStandeSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogStandeSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Forwards attachToRoot, so with true the inflated view is added to root.
    return ViewDataBinding.<DialogStandeSelectBinding>inflateInternal(inflater, R.layout.dialog_stande_select, root, attachToRoot, component);
  }

  @NonNull
  public static DialogStandeSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogStandeSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null root and false, the caller is responsible for placing getRoot() in a view
    // hierarchy.
    return ViewDataBinding.<DialogStandeSelectBinding>inflateInternal(inflater, R.layout.dialog_stande_select, null, false, component);
  }

  public static DialogStandeSelectBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogStandeSelectBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast succeeds only for a view inflated from this layout.
    return (DialogStandeSelectBinding)bind(component, view, R.layout.dialog_stande_select);
  }
}
