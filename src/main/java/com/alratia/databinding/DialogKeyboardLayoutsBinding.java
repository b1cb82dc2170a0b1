/*
 * View binding for the dialog_keyboard_layouts layout, a LinearLayout root whose only bound child
 * is the LinearLayout keyboardLayoutRows. inflate loads the layout, adds it to the parent on
 * request and hands it to bind. bind looks that child up by id and throws a NullPointerException
 * naming the id if it is absent.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class DialogKeyboardLayoutsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout keyboardLayoutRows;

  private DialogKeyboardLayoutsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout keyboardLayoutRows) {
    this.rootView = rootView;
    this.keyboardLayoutRows = keyboardLayoutRows;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogKeyboardLayoutsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogKeyboardLayoutsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; the parent, if any, supplies only layout params until the
    // explicit addView.
    View root = inflater.inflate(R.layout.dialog_keyboard_layouts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogKeyboardLayoutsBinding bind(@NonNull View rootView) {
    // The search covers the root's children and their subtrees, not the root itself.
    LinearLayout keyboardLayoutRows = ViewBindings.findChildViewById(rootView, R.id.keyboardLayoutRows);
    if (keyboardLayoutRows == null) {
      String missingId = rootView.getResources().getResourceName(R.id.keyboardLayoutRows);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires the layout root itself to be a LinearLayout.
    return new DialogKeyboardLayoutsBinding((LinearLayout) rootView, keyboardLayoutRows);
  }
}
