/*
 * Binds a layout whose views are added straight into a caller's ViewGroup, which then serves as
 * the binding root. The single inflate overload needs that parent and passes it to bind. bind
 * finds five children under it: an auto-complete text field, a LinearLayout, a CheckBox and two
 * TextViews. The first one not found is reported in a NullPointerException.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class ViewItemDataInputLayoutBinding implements ViewBinding {
  /**
   * Kept as a plain View because the root is whatever parent the caller supplied, not a view from
   * this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final AppCompatAutoCompleteTextView autoTv;

  @NonNull
  public final LinearLayout bajLayout;

  @NonNull
  public final CheckBox showPopCb;

  @NonNull
  public final TextView tvStartManhole;

  @NonNull
  public final TextView unitTv;

  /**
   * rootView is taken as is, with no cast, so any View that contains the five children can act as
   * the root.
   */
  private ViewItemDataInputLayoutBinding(@NonNull View rootView,
      @NonNull AppCompatAutoCompleteTextView autoTv, @NonNull LinearLayout bajLayout,
      @NonNull CheckBox showPopCb, @NonNull TextView tvStartManhole, @NonNull TextView unitTv) {
    this.rootView = rootView;
    this.autoTv = autoTv;
    this.bajLayout = bajLayout;
    this.showPopCb = showPopCb;
    this.tvStartManhole = tvStartManhole;
    this.unitTv = unitTv;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * There is no overload without a parent, since the layout needs a container to inflate into.
   */
  @NonNull
  public static ViewItemDataInputLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked up front because the parent is both the inflation target and the binding root.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate with a non-null parent attaches the inflated views to parent and
    // returns parent, so no separate addView is needed.
    inflater.inflate(R.layout.view_item_data_input_layout, parent);
    // Binding the parent is what makes getRoot return the caller's ViewGroup.
    return bind(parent);
  }

  @NonNull
  public static ViewItemDataInputLayoutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported.
    int id;
    // The lookups run autoTv, baj_layout, show_pop_cb, tvStartManhole, unit_tv. If autoTv and
    // unit_tv are both missing, only autoTv is named, because the block ends at the first null.
    missingId: {
      id = R.id.autoTv;
      AppCompatAutoCompleteTextView autoTv = ViewBindings.findChildViewById(rootView, id);
      if (autoTv == null) {
        break missingId;
      }

      id = R.id.baj_layout;
      LinearLayout bajLayout = ViewBindings.findChildViewById(rootView, id);
      if (bajLayout == null) {
        break missingId;
      }

      id = R.id.show_pop_cb;
      CheckBox showPopCb = ViewBindings.findChildViewById(rootView, id);
      if (showPopCb == null) {
        break missingId;
      }

      id = R.id.tvStartManhole;
      TextView tvStartManhole = ViewBindings.findChildViewById(rootView, id);
      if (tvStartManhole == null) {
        break missingId;
      }

      id = R.id.unit_tv;
      TextView unitTv = ViewBindings.findChildViewById(rootView, id);
      if (unitTv == null) {
        break missingId;
      }

      return new ViewItemDataInputLayoutBinding(rootView, autoTv, bajLayout, showPopCb,
          tvStartManhole, unitTv);
    }
    // Resolves whichever id failed into its resource name, so the message identifies the missing
    // child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
