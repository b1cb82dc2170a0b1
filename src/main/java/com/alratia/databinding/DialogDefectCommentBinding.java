/*
 * Declares the data-binding base type for the defect comment dialog: it exposes the dialog's views
 * as final fields and one bindable DefectConfigurViewModel. Concrete behaviour, including how
 * setModel reacts, is left to a subclass. The static inflate and bind methods all resolve through
 * ViewDataBinding using the dialog_defect_comment layout, and the overloads without a component
 * fall back to DataBindingUtil's default component.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;
import com.alratia.robot.ui.fragments.defectConfigur.DefectConfigurViewModel;
import com.alratia.robot.ui.views.ItemDataInputView;

/**
 * Abstract so that the view references and lookup methods are shared, while the binding logic
 * lives in a subclass.
 */
public abstract class DialogDefectCommentBinding extends ViewDataBinding {
  @NonNull
  public final ItemDataInputView Comment;

  @NonNull
  public final ConstraintLayout clBg;

  @NonNull
  public final ConstraintLayout clBottom;

  @NonNull
  public final TextView tv2btnCancel;

  @NonNull
  public final TextView tv2btnOK;

  @NonNull
  public final TextView tvComment;

  @NonNull
  public final TextView tvEComment;

  @NonNull
  public final View vBtnH;

  @NonNull
  public final View vTvH;

  @NonNull
  public final View vTvRw;

  @NonNull
  public final View vTvW;

  @NonNull
  public final View viewRvBottom1;

  @NonNull
  public final View viewRvBottom2;

  @NonNull
  public final View viewTop;

  /**
   * Stored by the subclass's setModel and read back by getModel; it is null until a model is set.
   */
  @Bindable
  protected DefectConfigurViewModel mModel;

  /**
   * Receives views that the subclass has already located and keeps them as final fields;
   * _localFieldCount goes to ViewDataBinding as the number of observed fields.
   */
  protected DialogDefectCommentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ItemDataInputView Comment, ConstraintLayout clBg, ConstraintLayout clBottom,
      TextView tv2btnCancel, TextView tv2btnOK, TextView tvComment, TextView tvEComment,
      View vBtnH, View vTvH, View vTvRw, View vTvW, View viewRvBottom1, View viewRvBottom2,
      View viewTop) {
    super(_bindingComponent, _root, _localFieldCount);
    this.Comment = Comment;
    this.clBg = clBg;
    this.clBottom = clBottom;
    this.tv2btnCancel = tv2btnCancel;
    this.tv2btnOK = tv2btnOK;
    this.tvComment = tvComment;
    this.tvEComment = tvEComment;
    this.vBtnH = vBtnH;
    this.vTvH = vTvH;
    this.vTvRw = vTvRw;
    this.vTvW = vTvW;
    this.viewRvBottom1 = viewRvBottom1;
    this.viewRvBottom2 = viewRvBottom2;
    this.viewTop = viewTop;
  }

  /**
   * Implementations are expected to store the model in mModel and schedule a rebind; null is
   * allowed by the annotation.
   */
  public abstract void setModel(@Nullable DefectConfigurViewModel model);

  @Nullable
  public DefectConfigurViewModel getModel() {
    return mModel;
  }

  @NonNull
  public static DialogDefectCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the component overload with DataBindingUtil's current default component, so a
    // DataBindingComponent set globally there is picked up.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogDefectCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates dialog_defect_comment and returns the binding registered for that
    // layout, cast to this type.
    return ViewDataBinding.<DialogDefectCommentBinding>inflateInternal(inflater, R.layout.dialog_defect_comment, root, attachToRoot, component);
  }

  @NonNull
  public static DialogDefectCommentBinding inflate(@NonNull LayoutInflater inflater) {
    // The no-parent form inflates detached, like passing a null root and false to the
    // four-argument version.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogDefectCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<DialogDefectCommentBinding>inflateInternal(inflater, R.layout.dialog_defect_comment, null, false, component);
  }

  public static DialogDefectCommentBinding bind(@NonNull View view) {
    // Uses the default component, as the inflate overloads without one do.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogDefectCommentBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id lets ViewDataBinding choose the right binding class; the cast fails if the
    // view was not inflated from dialog_defect_comment.
    return (DialogDefectCommentBinding)bind(component, view, R.layout.dialog_defect_comment);
  }
}
