/*
 * Gives typed access to the spinner_item2 layout, a RelativeLayout root holding one TextView under
 * id spinner_itemName. inflate creates the layout and hands the root to bind, which finds that
 * TextView and throws with its resource name if it is absent.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class SpinnerItem2Binding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * SpinnerDropdownExternalOutputBinding also uses id spinner_itemName. Each lookup searches only
   * under its own binding's root, so the two layouts do not interfere.
   */
  @NonNull
  public final TextView spinnerItemName;

  private SpinnerItem2Binding(@NonNull RelativeLayout rootView,
      @NonNull TextView spinnerItemName) {
    this.rootView = rootView;
    this.spinnerItemName = spinnerItemName;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerItem2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerItem2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because the root is attached by the
    // addView call below, not by the inflater.
    View root = inflater.inflate(R.layout.spinner_item2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerItem2Binding bind(@NonNull View rootView) {
    // A missing child breaks out with its id, which is reported below.
    int id;
    missingId: {
      id = R.id.spinner_itemName;
      TextView spinnerItemName = ViewBindings.findChildViewById(rootView, id);
      if (spinnerItemName == null) {
        break missingId;
      }

      // The RelativeLayout cast runs after the TextView is found, so a root of another type that
      // holds the child fails here with ClassCastException.
      return new SpinnerItem2Binding((RelativeLayout) rootView, spinnerItemName);
    }
    // Reached only when the single lookup fails, so id here is always spinner_itemName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
