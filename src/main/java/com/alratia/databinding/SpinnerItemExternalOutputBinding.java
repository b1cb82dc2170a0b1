/*
 * Holds the image and name views of a ConstraintLayout spinner row so callers can fill them
 * without repeated findViewById calls. Rows come from inflate, which feeds the new root to bind.
 * bind either returns a fully populated binding or throws a NullPointerException naming the first
 * child it could not find.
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

public final class SpinnerItemExternalOutputBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView spinnerItemImage;

  @NonNull
  public final TextView spinnerItemName;

  private SpinnerItemExternalOutputBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView spinnerItemImage, @NonNull TextView spinnerItemName) {
    this.rootView = rootView;
    this.spinnerItemImage = spinnerItemImage;
    this.spinnerItemName = spinnerItemName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerItemExternalOutputBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives no parent, so the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerItemExternalOutputBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached and then calling addView keeps the returned View as the row root. Passing
    // true here would instead return the parent.
    View root = inflater.inflate(R.layout.spinner_item_external_output, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerItemExternalOutputBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported.
    int id;
    // The image is looked up before the name. When both are absent, the error names
    // spinner_itemImage.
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

      // The cast assumes a ConstraintLayout root and throws ClassCastException otherwise.
      return new SpinnerItemExternalOutputBinding((ConstraintLayout) rootView, spinnerItemImage,
          spinnerItemName);
    }
    // Resolves the failing id to its resource name, so the message reads like "Missing required
    // view with ID: <package>:id/spinner_itemName".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
