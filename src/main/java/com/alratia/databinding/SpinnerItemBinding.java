/*
 * Wraps a row layout whose root is a RelativeLayout and holds its one required TextView. Both
 * inflate overloads end in bind, which finds the child once and keeps both references in final
 * fields. A missing child ends in a NullPointerException that names the resource.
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

public final class SpinnerItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView spinnerItemName;

  private SpinnerItemBinding(@NonNull RelativeLayout rootView,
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
  public static SpinnerItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with attachToRoot false still lets it supply layout params. It also
    // returns the new root rather than the parent, which is what bind needs, so attaching is done
    // by hand below.
    View root = inflater.inflate(R.layout.spinner_item, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported.
    int id;
    // A failed lookup breaks out of this block to the throw, with id still holding the view that
    // was not found.
    missingId: {
      id = R.id.spinner_itemName;
      TextView spinnerItemName = ViewBindings.findChildViewById(rootView, id);
      if (spinnerItemName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the inflated root is not a RelativeLayout.
      return new SpinnerItemBinding((RelativeLayout) rootView, spinnerItemName);
    }
    // getResourceName turns the numeric id into its readable package:type/entry name for the error
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
