/*
 * Gives typed access to the dialog_defect_set_layout layout, whose only exposed view is
 * defectSetNavigation, a FragmentContainerView. The layout declares no variables, so no model
 * accessors exist. Callers obtain an instance from one of the inflate overloads, each ending in
 * ViewDataBinding.inflateInternal with R.layout.dialog_defect_set_layout, or from bind on an
 * existing root view. Overloads without a component pass DataBindingUtil.getDefaultComponent().
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentContainerView;

import com.alratia.R;

public abstract class DialogDefectSetLayoutBinding extends ViewDataBinding {
    @NonNull
    public final FragmentContainerView defectSetNavigation;

    /**
     * The container reference is final and fixed at construction.
     */
    protected DialogDefectSetLayoutBinding(Object _bindingComponent, View _root,
        int _localFieldCount, FragmentContainerView defectSetNavigation) {
      super(_bindingComponent, _root, _localFieldCount);
      this.defectSetNavigation = defectSetNavigation;
    }

    @NonNull
    public static DialogDefectSetLayoutBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
      // With attachToRoot false, the caller adds the inflated view itself; root only provides
      // layout parameters.
      return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogDefectSetLayoutBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
      return ViewDataBinding.<DialogDefectSetLayoutBinding>inflateInternal(inflater, R.layout.dialog_defect_set_layout, root, attachToRoot, component);
    }

    @NonNull
    public static DialogDefectSetLayoutBinding inflate(@NonNull LayoutInflater inflater) {
      // No parent is used, so the inflated root is returned detached.
      return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogDefectSetLayoutBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
      return ViewDataBinding.<DialogDefectSetLayoutBinding>inflateInternal(inflater, R.layout.dialog_defect_set_layout, null, false, component);
    }

    public static DialogDefectSetLayoutBinding bind(@NonNull View view) {
      // The view should be the root of a dialog_defect_set_layout hierarchy, because that layout
      // id is passed unchanged.
      return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogDefectSetLayoutBinding bind(@NonNull View view, @Nullable Object component) {
      return (DialogDefectSetLayoutBinding)bind(component, view, R.layout.dialog_defect_set_layout);
    }
  }
