/*
 * Gives typed access to the views of the dialog_defect_position layout and holds the
 * DefectConfigurViewModel that the layout reads. Each public final field points at one view of the
 * inflated hierarchy and is set once, in the constructor. Every inflate and bind overload ends in
 * ViewDataBinding.inflateInternal or the base bind, passing R.layout.dialog_defect_position and a
 * binding component; overloads that take no component use DataBindingUtil.getDefaultComponent().
 * setModel is abstract, so the concrete subclass stores the model and schedules the rebind.
 * getModel returns null until setModel has run.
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

import com.alratia.R;
import com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel;
import com.alratia.robot.ui.views.ClockView;

public abstract class DialogDefectPositionBinding extends ViewDataBinding {
    @NonNull
    public final ConstraintLayout clBg;

    @NonNull
    public final ConstraintLayout clBottom;

    @NonNull
    public final ClockView clockView;

    @NonNull
    public final EditText edClock;

    @NonNull
    public final TextView tv2btnOK;

    @NonNull
    public final TextView tvClock;

    @NonNull
    public final View vBtnH;

    @NonNull
    public final View viewRvBottom1;

    @NonNull
    public final View viewRvBottom2;

    @NonNull
    public final View viewTop;

    @Bindable
    protected DefectConfigurViewModel mModel;

    /**
     * _localFieldCount tells the base class how many observable slots the subclass tracks. Each
     * view argument is stored once and cannot be replaced afterwards.
     */
    protected DialogDefectPositionBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ConstraintLayout clBg, ConstraintLayout clBottom, ClockView clockView, EditText edClock,
        TextView tv2btnOK, TextView tvClock, View vBtnH, View viewRvBottom1, View viewRvBottom2,
        View viewTop) {
      super(_bindingComponent, _root, _localFieldCount);
      this.clBg = clBg;
      this.clBottom = clBottom;
      this.clockView = clockView;
      this.edClock = edClock;
      this.tv2btnOK = tv2btnOK;
      this.tvClock = tvClock;
      this.vBtnH = vBtnH;
      this.viewRvBottom1 = viewRvBottom1;
      this.viewRvBottom2 = viewRvBottom2;
      this.viewTop = viewTop;
    }

    /**
     * Implementations must store the model and mark the binding dirty so that the next binding
     * pass reads the new model.
     */
    public abstract void setModel(@Nullable DefectConfigurViewModel model);

    @Nullable
    public DefectConfigurViewModel getModel() {
      return mModel;
    }

    @NonNull
    public static DialogDefectPositionBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
      // With attachToRoot false, root only supplies layout parameters and the new view is not
      // added to it.
      return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogDefectPositionBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
      return ViewDataBinding.<DialogDefectPositionBinding>inflateInternal(inflater, R.layout.dialog_defect_position, root, attachToRoot, component);
    }

    /**
     * Inflates with no parent, so the returned root view has no parent layout parameters and is
     * not attached anywhere.
     */
    @NonNull
    public static DialogDefectPositionBinding inflate(@NonNull LayoutInflater inflater) {
      return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static DialogDefectPositionBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
      return ViewDataBinding.<DialogDefectPositionBinding>inflateInternal(inflater, R.layout.dialog_defect_position, null, false, component);
    }

    /**
     * The view is expected to be the root of a dialog_defect_position hierarchy, because the
     * layout id is passed through unchanged.
     */
    public static DialogDefectPositionBinding bind(@NonNull View view) {
      return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static DialogDefectPositionBinding bind(@NonNull View view, @Nullable Object component) {
      return (DialogDefectPositionBinding)bind(component, view, R.layout.dialog_defect_position);
    }
  }
