/*
 * Declares the data-binding type for dialog_remind_yes_no as an abstract class holding six named
 * views. inflateInternal and bind return a concrete binding that the data binding library picks
 * for that layout ID. The non-deprecated overloads fill in DataBindingUtil.getDefaultComponent()
 * and delegate to the deprecated ones, which take an explicit component and pass the layout ID on
 * to ViewDataBinding.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

public abstract class DialogRemindYesNoBinding extends ViewDataBinding {
  /**
   * The actions container is exposed as a LinearLayout, so orientation and child changes are
   * possible without a cast.
   */
  @NonNull
  public final LinearLayout layoutRemindActions;

  @NonNull
  public final TextView tv2BtnCandelRemind;

  @NonNull
  public final TextView tv2BtnSureRemind;

  @NonNull
  public final TextView tvRemindMessage;

  @NonNull
  public final TextView tvRemindTitle;

  @NonNull
  public final View viewRemindActionGap;

  /**
   * Protected, so only subclasses construct it; the first three arguments go unchanged to
   * ViewDataBinding, and the rest are stored as fields.
   */
  protected DialogRemindYesNoBinding(@NonNull Object _bindingComponent, @NonNull View _root,
      int _localFieldCount, @NonNull LinearLayout layoutRemindActions,
      @NonNull TextView tv2BtnCandelRemind, @NonNull TextView tv2BtnSureRemind,
      @NonNull TextView tvRemindMessage, @NonNull TextView tvRemindTitle,
      @NonNull View viewRemindActionGap) {
    super(_bindingComponent, _root, _localFieldCount);
    this.layoutRemindActions = layoutRemindActions;
    this.tv2BtnCandelRemind = tv2BtnCandelRemind;
    this.tv2BtnSureRemind = tv2BtnSureRemind;
    this.tvRemindMessage = tvRemindMessage;
    this.tvRemindTitle = tvRemindTitle;
    this.viewRemindActionGap = viewRemindActionGap;
  }

  @NonNull
  public static DialogRemindYesNoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogRemindYesNoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Unlike a plain view binding, attaching is left to the library: attachToRoot and root go
    // straight into inflateInternal.
    return ViewDataBinding.<DialogRemindYesNoBinding>inflateInternal(inflater, R.layout.dialog_remind_yes_no, root, attachToRoot, component);
  }

  @NonNull
  public static DialogRemindYesNoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogRemindYesNoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with false means the root's layout_ attributes get no LayoutParams until the
    // caller adds the view to a container.
    return ViewDataBinding.<DialogRemindYesNoBinding>inflateInternal(inflater, R.layout.dialog_remind_yes_no, null, false, component);
  }

  public static DialogRemindYesNoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogRemindYesNoBinding bind(@NonNull View view, @Nullable Object component) {
    // The library's bind looks up the binding for this layout ID on view, and the result is cast
    // to this type.
    return (DialogRemindYesNoBinding)bind(component, view, R.layout.dialog_remind_yes_no);
  }
}
