/*
 * Binds a layout whose root view is itself the only TextView. Both the root and tvForSpinner
 * therefore hold the same object. No child lookup is done, so bind cannot fail on a missing id,
 * only on a null or non-TextView root.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.alratia.R;

public final class SpinnerTextLayoutBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  /**
   * The same object as rootView, since the layout root is the TextView.
   */
  @NonNull
  public final TextView tvForSpinner;

  private SpinnerTextLayoutBinding(@NonNull TextView rootView, @NonNull TextView tvForSpinner) {
    this.rootView = rootView;
    this.tvForSpinner = tvForSpinner;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerTextLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerTextLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes the inflater return the TextView itself rather than the parent.
    View root = inflater.inflate(R.layout.spinner_text_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerTextLayoutBinding bind(@NonNull View rootView) {
    // This explicit check replaces the missing-id path that the other bindings use.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the root is not a TextView.
    TextView tvForSpinner = (TextView) rootView;

    return new SpinnerTextLayoutBinding((TextView) rootView, tvForSpinner);
  }
}
