/*
 * Binds a RelativeLayout spinner row with two TextViews, a name and a second text. inflate creates
 * the row and forwards its root to bind. bind finds both labels in order and wraps them in an
 * immutable holder. If either label is absent it throws a NullPointerException with that label's
 * resource name.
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

public final class SpinnerItemPipeBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView spinnerItemName;

  @NonNull
  public final TextView spinnerPipeFit;

  private SpinnerItemPipeBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView spinnerItemName, @NonNull TextView spinnerPipeFit) {
    this.rootView = rootView;
    this.spinnerItemName = spinnerItemName;
    this.spinnerPipeFit = spinnerPipeFit;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SpinnerItemPipeBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the row has no layout params from a container until it is added
    // somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SpinnerItemPipeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned View is the row root, which bind casts. Attaching is
    // done separately below.
    View root = inflater.inflate(R.layout.spinner_item_pipe, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SpinnerItemPipeBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported.
    int id;
    // The name is looked up first, then spinner_pipeFit. With both missing, only the name is
    // reported.
    missingId: {
      id = R.id.spinner_itemName;
      TextView spinnerItemName = ViewBindings.findChildViewById(rootView, id);
      if (spinnerItemName == null) {
        break missingId;
      }

      id = R.id.spinner_pipeFit;
      TextView spinnerPipeFit = ViewBindings.findChildViewById(rootView, id);
      if (spinnerPipeFit == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a RelativeLayout.
      return new SpinnerItemPipeBinding((RelativeLayout) rootView, spinnerItemName, spinnerPipeFit);
    }
    // id holds whichever lookup failed last, so the message points at that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
