/*
 * Binds a spinner row built on a ConstraintLayout that holds two ImageViews and a TextView.
 * inflate creates the row and hands its root to bind, which checks the children one at a time.
 * Only when all are found does it build the immutable holder through the private constructor. The
 * first absent view stops the search and is reported by resource name in a NullPointerException.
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

public final class SpinnerItemColorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView spinnerItemColor;

  @NonNull
  public final ImageView spinnerItemImage;

  @NonNull
  public final TextView spinnerItemName;

  private SpinnerItemColorBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView spinnerItemColor, @NonNull ImageView spinnerItemImage,
      @NonNull TextView spinnerItemName) {
    this.rootView = rootView;
    this.spinnerItemColor = spinnerItemColor;
    this.spinnerItemImage = spinnerItemImage;
    this.spinnerItemName = spinnerItemName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerItemColorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerItemColorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the row itself, not the parent, and bind
    // gets the right root. A true attachToParent with a null parent fails at addView.
    View root = inflater.inflate(R.layout.spinner_item_color, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerItemColorBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported.
    int id;
    // The lookups run in a fixed order: color image, then item image, then name. If both images
    // are missing, only spinner_itemColor is named in the error, because the break leaves at the
    // first null.
    missingId: {
      id = R.id.spinner_itemColor;
      ImageView spinnerItemColor = ViewBindings.findChildViewById(rootView, id);
      if (spinnerItemColor == null) {
        break missingId;
      }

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

      // All three views are known to be non-null here. The cast throws ClassCastException if the
      // root is not a ConstraintLayout.
      return new SpinnerItemColorBinding((ConstraintLayout) rootView, spinnerItemColor,
          spinnerItemImage, spinnerItemName);
    }
    // id still holds the last id assigned before the break, so the message names exactly the view
    // that was missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
