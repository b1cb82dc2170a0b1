/*
 * Holds direct references to the two views of the colour picker dialog layout. It either inflates
 * that layout or binds an existing root, and fails fast when a required child view is absent.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

import top.defaults.colorpicker.ColorPickerView;

public final class DialogColorpickerBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout colorContain;

  @NonNull
  public final ColorPickerView colorPicker;

  private DialogColorpickerBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout colorContain, @NonNull ColorPickerView colorPicker) {
    this.rootView = rootView;
    this.colorContain = colorContain;
    this.colorPicker = colorPicker;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogColorpickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogColorpickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and then adds the view by hand, so bind always gets the layout's
    // own root. A null parent with attachToParent true throws a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_colorpicker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogColorpickerBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming the first view not
    // found, and that name goes into the exception message.
    missingId: {
      id = R.id.colorContain;
      RelativeLayout colorContain = ViewBindings.findChildViewById(rootView, id);
      if (colorContain == null) {
        break missingId;
      }

      id = R.id.colorPicker;
      ColorPickerView colorPicker = ViewBindings.findChildViewById(rootView, id);
      if (colorPicker == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root throws a
      // ClassCastException.
      return new DialogColorpickerBinding((RelativeLayout) rootView, colorContain, colorPicker);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
