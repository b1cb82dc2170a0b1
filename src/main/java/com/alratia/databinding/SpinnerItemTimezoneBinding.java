/*
 * Binds a ConstraintLayout spinner row holding an image and two TextViews, a name and a region.
 * Callers go through inflate, which hands the new root to bind, or call bind on an existing root.
 * bind looks the three children up in a fixed order and returns a holder only when all exist.
 * Otherwise it throws a NullPointerException naming the first missing child.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class SpinnerItemTimezoneBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView spinnerItemImage;

  @NonNull
  public final TextView spinnerItemName;

  @NonNull
  public final TextView spinnerItemRegion;

  private SpinnerItemTimezoneBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView spinnerItemImage, @NonNull TextView spinnerItemName,
      @NonNull TextView spinnerItemRegion) {
    this.rootView = rootView;
    this.spinnerItemImage = spinnerItemImage;
    this.spinnerItemName = spinnerItemName;
    this.spinnerItemRegion = spinnerItemRegion;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerItemTimezoneBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form: no parent and no attachment, so the caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerItemTimezoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the row root. Returning the parent, as true
    // would do, would break the ConstraintLayout cast in bind.
    View root = inflater.inflate(R.layout.spinner_item_timezone, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerItemTimezoneBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported.
    int id;
    // Order is image, name, region. If the name and region are both missing, the error names
    // spinner_itemName, since the first failed lookup ends the block.
    missingId: {
      id = R.id.spinner_itemImage;
      ImageView spinnerItemImage = ViewBindings.findChildViewById(rootView, id);
      if (spinnerItemImage == null) {
        break missingId;
      }

      id = R.id.spinner_itemName;
      TextView spinnerItemName = ViewBindings.findChildViewById(rootView, id);
      if (spinnerItemName == null) {
        break missingId;
      }

      id = R.id.spinner_itemRegion;
      TextView spinnerItemRegion = ViewBindings.findChildViewById(rootView, id);
      if (spinnerItemRegion == null) {
        break missingId;
      }

      // All three views are non-null at this point. The root cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new SpinnerItemTimezoneBinding((ConstraintLayout) rootView, spinnerItemImage,
          spinnerItemName, spinnerItemRegion);
    }
    // Maps the failing id back to its resource name for a readable message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
