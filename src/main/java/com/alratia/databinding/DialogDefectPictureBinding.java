/*
 * Declares typed references to the views of the dialog_defect_picture layout and a bindable model
 * slot, plus static factories that inflate or bind that layout and return the binding. A subclass
 * fills every field through the protected constructor and supplies setModel. Each factory without
 * a component argument delegates to its deprecated counterpart, passing DataBindingUtil's default
 * component.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.alratia.R;
import com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel;
import com.alratia.robot.ui.views.ClockView;
import com.alratia.robot.ui.views.ItemDataInputView;
import com.google.android.material.tabs.TabLayout;

public abstract class DialogDefectPictureBinding extends ViewDataBinding {
  /**
   * Written only by the subclass's setModel; getModel returns it as-is and triggers no rebind.
   */
  @Bindable
  protected DefectConfigurViewModel mModel;

  public final View bgView;

  /**
   * In the implementing class this is bindings[0], the root of the layout.
   */
  public final ConstraintLayout clBg;

  public final ConstraintLayout clContext;

  public final ClockView clockView;

  public final EditText edMainCode2;

  public final EditText edMainCode3;

  public final ViewPager2 imgDisplay;

  public final ItemDataInputView llComment;

  public final ItemDataInputView llMainCode;

  public final ItemDataInputView llmetercounter;

  public final TabLayout tablayout;

  public final ImageView tv2btnCancel;

  public final ImageView tv2btnCapture;

  public final ImageView tv2btnDelete;

  public final ImageView tv2btnOK;

  public final ImageView tv2btnSwitchL;

  public final ImageView tv2btnSwitchR;

  public final View tvH;

  public final View tvRw;

  public final View tvW;

  /**
   * _localFieldCount tells the base class how many observed fields the subclass will register
   * (three in the implementing class). The view arguments are stored unchanged, with no null
   * checks.
   */
  protected DialogDefectPictureBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View bgView, ConstraintLayout clBg, ConstraintLayout clContext, ClockView clockView,
      EditText edMainCode2, EditText edMainCode3, ViewPager2 imgDisplay, ItemDataInputView llComment,
      ItemDataInputView llMainCode, ItemDataInputView llmetercounter, TabLayout tablayout,
      ImageView tv2btnCancel, ImageView tv2btnCapture, ImageView tv2btnDelete, ImageView tv2btnOK,
      ImageView tv2btnSwitchL, ImageView tv2btnSwitchR, View tvH, View tvRw, View tvW) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bgView = bgView;
    this.clBg = clBg;
    this.clContext = clContext;
    this.clockView = clockView;
    this.edMainCode2 = edMainCode2;
    this.edMainCode3 = edMainCode3;
    this.imgDisplay = imgDisplay;
    this.llComment = llComment;
    this.llMainCode = llMainCode;
    this.llmetercounter = llmetercounter;
    this.tablayout = tablayout;
    this.tv2btnCancel = tv2btnCancel;
    this.tv2btnCapture = tv2btnCapture;
    this.tv2btnDelete = tv2btnDelete;
    this.tv2btnOK = tv2btnOK;
    this.tv2btnSwitchL = tv2btnSwitchL;
    this.tv2btnSwitchR = tv2btnSwitchR;
    this.tvH = tvH;
    this.tvRw = tvRw;
    this.tvW = tvW;
  }

  /**
   * Implementations must store the model in mModel and schedule a rebind so the views pick up its
   * values.
   */
  public abstract void setModel(@Nullable DefectConfigurViewModel Model);

  @Nullable
  public DefectConfigurViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static DialogDefectPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogDefectPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Always inflates dialog_defect_picture, whatever the caller passes for root.
    return ViewDataBinding.<DialogDefectPictureBinding>inflateInternal(inflater, R.layout.dialog_defect_picture, root, attachToRoot, component);
  }

  @NonNull
  public static DialogDefectPictureBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogDefectPictureBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogDefectPictureBinding>inflateInternal(inflater, R.layout.dialog_defect_picture, null, false, component);
  }

  @NonNull
  public static DialogDefectPictureBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogDefectPictureBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the inherited bind returns the general ViewDataBinding type.
    return (DialogDefectPictureBinding)bind(component, view, R.layout.dialog_defect_picture);
  }
}
