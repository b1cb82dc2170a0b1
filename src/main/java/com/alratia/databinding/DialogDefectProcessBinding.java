/*
 * Gives typed access to the dialog_defect_process layout, whose only exposed view is
 * navHostDefectFragment, a FragmentContainerView. The layout declares no variables, so there is no
 * model, setter or getter, and the binding only provides view access. Instances come either from
 * an inflate overload, which routes to ViewDataBinding.inflateInternal with
 * R.layout.dialog_defect_process, or from bind on an existing root. Overloads without a component
 * use DataBindingUtil.getDefaultComponent().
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

public abstract class DialogDefectProcessBinding extends ViewDataBinding {
    @NonNull
    public final FragmentContainerView navHostDefectFragment;

    /**
     * The field is final and set only here, so the container reference stays the same for the life
     * of the binding.
     */
    protected DialogDefectProcessBinding(Object _bindingComponent, View _root, int _localFieldCount,
        FragmentContainerView navHostDefectFragment) {
      super(_bindingComponent, _root, _localFieldCount);
      this.navHostDefectFragment = navHostDefectFragment;
    }

    @NonNull
    public static DialogDefectProcessBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
      // Passing attachToRoot as false lets the caller add the view later, while root still
      // supplies layout parameters.
      return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogDefectProcessBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
      return ViewDataBinding.<DialogDefectProcessBinding>inflateInternal(inflater, R.layout.dialog_defect_process, root, attachToRoot, component);
    }

    @NonNull
    public static DialogDefectProcessBinding inflate(@NonNull LayoutInflater inflater) {
      // Inflates with no parent and does not attach the result.
      return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogDefectProcessBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
      return ViewDataBinding.<DialogDefectProcessBinding>inflateInternal(inflater, R.layout.dialog_defect_process, null, false, component);
    }

    public static DialogDefectProcessBinding bind(@NonNull View view) {
      // The view should be the root of a dialog_defect_process hierarchy, because that layout id
      // is passed through unchanged.
      return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogDefectProcessBinding bind(@NonNull View view, @Nullable Object component) {
      return (DialogDefectProcessBinding)bind(component, view, R.layout.dialog_defect_process);
    }
  }
