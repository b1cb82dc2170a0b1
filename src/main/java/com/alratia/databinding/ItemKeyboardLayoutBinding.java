/*
 * Binds the item_keyboard_layout row, giving typed access to its checkbox, a nested LinearLayout
 * container, a radio button and a name label. inflate creates the views from the layout resource
 * and passes them to bind. bind can also be called on a view inflated elsewhere, for example a row
 * recycled by a list adapter. Lookups run in declaration order and stop at the first absent id,
 * which the exception message then reports.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class ItemKeyboardLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbKeyboardLayout;

  /**
   * A child container found by its own id, separate from the root LinearLayout that getRoot
   * returns.
   */
  @NonNull
  public final LinearLayout preferredKeyboardLayoutContainer;

  @NonNull
  public final RadioButton rbPreferredKeyboardLayout;

  @NonNull
  public final TextView tvKeyboardLayoutName;

  private ItemKeyboardLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbKeyboardLayout, @NonNull LinearLayout preferredKeyboardLayoutContainer,
      @NonNull RadioButton rbPreferredKeyboardLayout, @NonNull TextView tvKeyboardLayoutName) {
    this.rootView = rootView;
    this.cbKeyboardLayout = cbKeyboardLayout;
    this.preferredKeyboardLayoutContainer = preferredKeyboardLayoutContainer;
    this.rbPreferredKeyboardLayout = rbPreferredKeyboardLayout;
    this.tvKeyboardLayoutName = tvKeyboardLayoutName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemKeyboardLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemKeyboardLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_keyboard_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemKeyboardLayoutBinding bind(@NonNull View rootView) {
    // Holds whichever id is being looked up, so after a break it names the view that was absent.
    int id;
    // Each null result breaks out of this labelled block. Only such a break reaches the code after
    // it, since a complete lookup returns from inside.
    missingId: {
      id = R.id.cbKeyboardLayout;
      CheckBox cbKeyboardLayout = ViewBindings.findChildViewById(rootView, id);
      if (cbKeyboardLayout == null) {
        break missingId;
      }

      id = R.id.preferredKeyboardLayoutContainer;
      LinearLayout preferredKeyboardLayoutContainer = ViewBindings.findChildViewById(rootView, id);
      if (preferredKeyboardLayoutContainer == null) {
        break missingId;
      }

      id = R.id.rbPreferredKeyboardLayout;
      RadioButton rbPreferredKeyboardLayout = ViewBindings.findChildViewById(rootView, id);
      if (rbPreferredKeyboardLayout == null) {
        break missingId;
      }

      id = R.id.tvKeyboardLayoutName;
      TextView tvKeyboardLayoutName = ViewBindings.findChildViewById(rootView, id);
      if (tvKeyboardLayoutName == null) {
        break missingId;
      }

      return new ItemKeyboardLayoutBinding((LinearLayout) rootView, cbKeyboardLayout,
          preferredKeyboardLayoutContainer, rbPreferredKeyboardLayout, tvKeyboardLayoutName);
    }
    // getResourceName gives the package:type/entry form, e.g. com.alratia:id/tvKeyboardLayoutName
    // when that label is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
