/*
 * Gives typed access to the views of the dialog_defect_select layout and holds the
 * DefectTypeListViewModel the layout reads. The public final fields, including recyclerView and
 * edCode, are set once in the constructor and expose views of the inflated hierarchy. Every
 * inflate and bind overload ends in ViewDataBinding.inflateInternal or the base bind, passing
 * R.layout.dialog_defect_select and a binding component; the default component is used when none
 * is given. The concrete subclass implements setModel, and getModel returns the stored reference,
 * which is null before setModel has run.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.alratia.R;
import com.alratia.robot.ui.fragments.defectConfigur.DefectTypeListViewModel;

public abstract class DialogDefectSelectBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout clBg;

    @NonNull
    public final ConstraintLayout clBottom;

    @NonNull
    public final EditText edCode;

    @NonNull
    public final RecyclerView recyclerView;

    @NonNull
    public final TextView tvCode;

    @NonNull
    public final View viewRvBottom1;

    @NonNull
    public final View viewRvBottom2;

    @NonNull
    public final View viewTop;

    @Bindable
    protected DefectTypeListViewModel mModel;

    /**
     * _localFieldCount is handed to the base class as the number of observable slots. The view
     * fields cannot be reassigned after this.
     */
    protected DialogDefectSelectBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ConstraintLayout clBg, ConstraintLayout clBottom, EditText edCode,
        RecyclerView recyclerView, TextView tvCode, View viewRvBottom1, View viewRvBottom2,
        View viewTop) {
      super(_bindingComponent, _root, _localFieldCount);
      this.clBg = clBg;
      this.clBottom = clBottom;
      this.edCode = edCode;
      this.recyclerView = recyclerView;
      this.tvCode = tvCode;
      this.viewRvBottom1 = viewRvBottom1;
      this.viewRvBottom2 = viewRvBottom2;
      this.viewTop = viewTop;
    }

    /**
     * Implementations must store the model and mark the binding dirty so the next pass rebinds
     * edCode.
     */
    public abstract void setModel(@Nullable DefectTypeListViewModel model);

    @Nullable
    public DefectTypeListViewModel getModel() {
      return mModel;
    }

    @NonNull
    public static DialogDefectSelectBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
      // root only supplies layout parameters here unless attachToRoot is true.
      return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogDefectSelectBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
      return ViewDataBinding.<DialogDefectSelectBinding>inflateInternal(inflater, R.layout.dialog_defect_select, root, attachToRoot, component);
    }

    @NonNull
    public static DialogDefectSelectBinding inflate(@NonNull LayoutInflater inflater) {
      // Inflates with no parent, so the result is neither attached nor given parent layout
      // parameters.
      return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogDefectSelectBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
      return ViewDataBinding.<DialogDefectSelectBinding>inflateInternal(inflater, R.layout.dialog_defect_select, null, false, component);
    }

    public static DialogDefectSelectBinding bind(@NonNull View view) {
      // The view is expected to be the root of a dialog_defect_select hierarchy.
      return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogDefectSelectBinding bind(@NonNull View view, @Nullable Object component) {
      return (DialogDefectSelectBinding)bind(component, view, R.layout.dialog_defect_select);
    }
  }
