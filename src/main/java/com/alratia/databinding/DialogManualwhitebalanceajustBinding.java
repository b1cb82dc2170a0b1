/*
 * Holds typed references to the views of the dialog_manualwhitebalanceajust layout, along with
 * static factories that either inflate that layout or bind an already inflated view tree. Every
 * path goes through the data binding library, which returns an instance of the concrete subclass
 * it maps to this layout id. Each view reference is final and is set once in the constructor, so a
 * binding's views stay fixed for its lifetime. The overloads without a component argument fill in
 * DataBindingUtil's default component and delegate to the overloads that take one explicitly.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.alratia.R;

@SuppressWarnings("unchecked")
public abstract class DialogManualwhitebalanceajustBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout flVideoContain;

  @NonNull
  public final ImageView img2btnGainBlueAdd;

  @NonNull
  public final ImageView img2btnGainBlueSub;

  @NonNull
  public final ImageView img2btnGainRedAdd;

  @NonNull
  public final ImageView img2btnGainRedSub;

  @NonNull
  public final SeekBar sbGainBlue;

  @NonNull
  public final SeekBar sbGainRed;

  @NonNull
  public final TextView tv2btnCancel;

  @NonNull
  public final TextView tv2btnSave;

  @NonNull
  public final TextView tvGainBlue2;

  @NonNull
  public final TextView tvGainBlueTitle;

  @NonNull
  public final TextView tvGainRed2;

  @NonNull
  public final TextView tvGainRedTitle;

  @NonNull
  public final View viewHoldBCenter;

  @NonNull
  public final View viewHoldBLeft;

  @NonNull
  public final View viewHoldBRight;

  @NonNull
  public final View viewHoldForB1;

  @NonNull
  public final View viewHoldForB2;

  @NonNull
  public final View viewHoldForB3;

  @NonNull
  public final View viewHoldLeft;

  @NonNull
  public final View viewHoldRight;

  /**
   * The subclass calls this with each view already cast from its mapped bindings array.
   * _bindingComponent, _root and _localFieldCount go to ViewDataBinding unchanged.
   */
  protected DialogManualwhitebalanceajustBinding(Object _bindingComponent, View _root,
      int _localFieldCount, FrameLayout flVideoContain, ImageView img2btnGainBlueAdd,
      ImageView img2btnGainBlueSub, ImageView img2btnGainRedAdd, ImageView img2btnGainRedSub,
      SeekBar sbGainBlue, SeekBar sbGainRed, TextView tv2btnCancel, TextView tv2btnSave,
      TextView tvGainBlue2, TextView tvGainBlueTitle, TextView tvGainRed2, TextView tvGainRedTitle,
      View viewHoldBCenter, View viewHoldBLeft, View viewHoldBRight, View viewHoldForB1,
      View viewHoldForB2, View viewHoldForB3, View viewHoldLeft, View viewHoldRight) {
    super(_bindingComponent, _root, _localFieldCount);
    this.flVideoContain = flVideoContain;
    this.img2btnGainBlueAdd = img2btnGainBlueAdd;
    this.img2btnGainBlueSub = img2btnGainBlueSub;
    this.img2btnGainRedAdd = img2btnGainRedAdd;
    this.img2btnGainRedSub = img2btnGainRedSub;
    this.sbGainBlue = sbGainBlue;
    this.sbGainRed = sbGainRed;
    this.tv2btnCancel = tv2btnCancel;
    this.tv2btnSave = tv2btnSave;
    this.tvGainBlue2 = tvGainBlue2;
    this.tvGainBlueTitle = tvGainBlueTitle;
    this.tvGainRed2 = tvGainRed2;
    this.tvGainRedTitle = tvGainRedTitle;
    this.viewHoldBCenter = viewHoldBCenter;
    this.viewHoldBLeft = viewHoldBLeft;
    this.viewHoldBRight = viewHoldBRight;
    this.viewHoldForB1 = viewHoldForB1;
    this.viewHoldForB2 = viewHoldForB2;
    this.viewHoldForB3 = viewHoldForB3;
    this.viewHoldLeft = viewHoldLeft;
    this.viewHoldRight = viewHoldRight;
  }

  /**
   * When attachToRoot is true, the inflated view is added to root. When it is false, root only
   * supplies layout params for the inflated view.
   */
  @NonNull
  public static DialogManualwhitebalanceajustBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogManualwhitebalanceajustBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the layout through DataBindingUtil and returns the binding for its
    // root. The explicit type argument fixes the return type, so no cast is needed.
    return ViewDataBinding.<DialogManualwhitebalanceajustBinding>inflateInternal(inflater, R.layout.dialog_manualwhitebalanceajust, root, attachToRoot, component);
  }

  @NonNull
  public static DialogManualwhitebalanceajustBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the caller must add getRoot() to a
    // hierarchy itself.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static DialogManualwhitebalanceajustBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passing null and false gives a detached root with no parent layout params.
    return ViewDataBinding.<DialogManualwhitebalanceajustBinding>inflateInternal(inflater, R.layout.dialog_manualwhitebalanceajust, null, false, component);
  }

  public static DialogManualwhitebalanceajustBinding bind(@NonNull View view) {
    // Use this for a view tree already inflated from this layout, unlike inflate, which creates a
    // new one.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static DialogManualwhitebalanceajustBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The library's static bind looks up the binding class registered for this layout id. The cast
    // relies on that class being a subclass of this one.
    return (DialogManualwhitebalanceajustBinding)bind(component, view, R.layout.dialog_manualwhitebalanceajust);
  }
}
