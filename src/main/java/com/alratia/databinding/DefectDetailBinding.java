/*
 * Declares the data-binding class for the defect_detail layout: a PlayerView, a ClockView, two
 * text views, an image view and two ItemDataInputView fields, plus a bindable DefectItem variable.
 * Instances come from the static inflate and bind methods, which delegate to ViewDataBinding with
 * the layout id and a binding component; the non-deprecated overloads pass DataBindingUtil's
 * default component. The class is abstract because setDefect has no body here, and getDefect
 * simply returns mDefect, which is null until it is assigned.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.media3.ui.PlayerView;

import com.alratia.R;
import com.alratia.robot.model.DefectItem;
import com.alratia.robot.ui.views.ClockView;
import com.alratia.robot.ui.views.ItemDataInputView;

public abstract class DefectDetailBinding extends ViewDataBinding {
  @NonNull
  public final PlayerView baseVideoView;

  @NonNull
  public final ClockView clockView;

  @NonNull
  public final TextView edMainCode2;

  @NonNull
  public final TextView edMainCode3;

  @NonNull
  public final ImageView imgDisplay;

  @NonNull
  public final ItemDataInputView tvComment;

  @NonNull
  public final ItemDataInputView tvMainCode;

  @Bindable
  protected DefectItem mDefect;

  /**
   * _localFieldCount is passed unchanged to ViewDataBinding; the view arguments are stored as
   * given, with no lookup or null check here.
   */
  protected DefectDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PlayerView baseVideoView, ClockView clockView, TextView edMainCode2, TextView edMainCode3,
      ImageView imgDisplay, ItemDataInputView tvComment, ItemDataInputView tvMainCode) {
    super(_bindingComponent, _root, _localFieldCount);
    this.baseVideoView = baseVideoView;
    this.clockView = clockView;
    this.edMainCode2 = edMainCode2;
    this.edMainCode3 = edMainCode3;
    this.imgDisplay = imgDisplay;
    this.tvComment = tvComment;
    this.tvMainCode = tvMainCode;
  }

  public abstract void setDefect(@Nullable DefectItem defect);

  @Nullable
  public DefectItem getDefect() {
    return mDefect;
  }

  @NonNull
  public static DefectDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DefectDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.defect_detail and returns the binding tied to its root;
    // the explicit type argument sets the return type without a cast.
    return ViewDataBinding.<DefectDetailBinding>inflateInternal(inflater, R.layout.defect_detail, root, attachToRoot, component);
  }

  @NonNull
  public static DefectDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DefectDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the root-taking overload with root null and attachToRoot false, so the result is
    // detached and gets no container layout params.
    return ViewDataBinding.<DefectDetailBinding>inflateInternal(inflater, R.layout.defect_detail, null, false, component);
  }

  @NonNull
  public static DefectDetailBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DefectDetailBinding bind(@NonNull View view, @Nullable Object component) {
    // The static ViewDataBinding.bind overload takes the component first and the layout id last;
    // its result is cast to this type, so the view must have been inflated from defect_detail.
    return (DefectDetailBinding)bind(component, view, R.layout.defect_detail);
  }
}
