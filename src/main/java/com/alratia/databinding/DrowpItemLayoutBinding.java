/*
 * Wraps an inflated R.layout.drowp_item_layout whose root is itself an AutofitTextView. inflate
 * builds the view and hands it to bind, which casts it and exposes it as both getRoot() and text1.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.alratia.R;

import me.grantland.widget.AutofitTextView;

public final class DrowpItemLayoutBinding implements ViewBinding {
  @NonNull
  private final AutofitTextView rootView;

  @NonNull
  public final AutofitTextView text1;

  private DrowpItemLayoutBinding(@NonNull AutofitTextView rootView,
      @NonNull AutofitTextView text1) {
    this.rootView = rootView;
    this.text1 = text1;
  }

  @Override
  @NonNull
  public AutofitTextView getRoot() {
    return rootView;
  }

  @NonNull
  public static DrowpItemLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrowpItemLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching and added by hand afterwards, so attachToParent true
    // requires a non-null parent for addView.
    View root = inflater.inflate(R.layout.drowp_item_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrowpItemLayoutBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The layout's root is the text view, so text1 and rootView are the same object; a root of any
    // other type throws ClassCastException here.
    AutofitTextView text1 = (AutofitTextView) rootView;

    return new DrowpItemLayoutBinding((AutofitTextView) rootView, text1);
  }
}
