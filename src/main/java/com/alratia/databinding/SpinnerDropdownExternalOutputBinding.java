/*
 * Gives typed access to the spinner_dropdown_external_output layout: a ConstraintLayout root
 * holding a divider view and two TextViews under ids spinner_itemDesc and spinner_itemName.
 * inflate creates the layout and passes the root to bind. bind looks up the three children in
 * order and throws with the first missing id, so a returned binding holds all three.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class SpinnerDropdownExternalOutputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Kept as a plain View, so any view class under id itemDivider is accepted.
   */
  @NonNull
  public final View itemDivider;

  /**
   * Field names drop the underscore of their ids: spinner_itemDesc fills spinnerItemDesc, and
   * spinner_itemName fills spinnerItemName.
   */
  @NonNull
  public final TextView spinnerItemDesc;

  @NonNull
  public final TextView spinnerItemName;

  private SpinnerDropdownExternalOutputBinding(@NonNull ConstraintLayout rootView,
      @NonNull View itemDivider, @NonNull TextView spinnerItemDesc,
      @NonNull TextView spinnerItemName) {
    this.rootView = rootView;
    this.itemDivider = itemDivider;
    this.spinnerItemDesc = spinnerItemDesc;
    this.spinnerItemName = spinnerItemName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerDropdownExternalOutputBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerDropdownExternalOutputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the root here; only parent.addView does, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.spinner_dropdown_external_output, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerDropdownExternalOutputBinding bind(@NonNull View rootView) {
    // Each missing child breaks out with its id, which is reported below.
    int id;
    missingId: {
      // Lookups run in the order itemDivider, spinner_itemDesc, spinner_itemName. If both
      // TextViews are missing, the message names spinner_itemDesc.
      id = R.id.itemDivider;
      View itemDivider = ViewBindings.findChildViewById(rootView, id);
      if (itemDivider == null) {
        break missingId;
      }

      id = R.id.spinner_itemDesc;
      TextView spinnerItemDesc = ViewBindings.findChildViewById(rootView, id);
      if (spinnerItemDesc == null) {
        break missingId;
      }

      id = R.id.spinner_itemName;
      TextView spinnerItemName = ViewBindings.findChildViewById(rootView, id);
      if (spinnerItemName == null) {
        break missingId;
      }

      // The ConstraintLayout cast runs only after all three lookups succeed. A root of another
      // type therefore fails with ClassCastException, not with the missing-view error.
      return new SpinnerDropdownExternalOutputBinding((ConstraintLayout) rootView, itemDivider,
          spinnerItemDesc, spinnerItemName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
