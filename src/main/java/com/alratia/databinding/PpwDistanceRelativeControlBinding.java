/*
 * Binds the ppw_distance_relative_control layout to two ImageViews and four TextViews. inflate
 * creates the root view from the layout and passes it to bind, which resolves the six children in
 * field order. Only when every child is found does bind build an instance through the private
 * constructor. A missing child stops the search and raises an exception naming its id, so no
 * partly filled binding is ever returned.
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

public final class PpwDistanceRelativeControlBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgDistanceAbsolute;

  @NonNull
  public final ImageView imgDistanceRelative;

  /**
   * The field and its id both spell Distace, unlike the two Distance offset fields, so use that
   * spelling when searching the layout.
   */
  @NonNull
  public final TextView tv2btnDistaceAbsoluteZero;

  @NonNull
  public final TextView tv2btnDistaceRelativeZero;

  @NonNull
  public final TextView tv2btnDistanceAbsoluteOffset;

  @NonNull
  public final TextView tv2btnDistanceRelativeOffset;

  private PpwDistanceRelativeControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgDistanceAbsolute, @NonNull ImageView imgDistanceRelative,
      @NonNull TextView tv2btnDistaceAbsoluteZero, @NonNull TextView tv2btnDistaceRelativeZero,
      @NonNull TextView tv2btnDistanceAbsoluteOffset,
      @NonNull TextView tv2btnDistanceRelativeOffset) {
    this.rootView = rootView;
    this.imgDistanceAbsolute = imgDistanceAbsolute;
    this.imgDistanceRelative = imgDistanceRelative;
    this.tv2btnDistaceAbsoluteZero = tv2btnDistaceAbsoluteZero;
    this.tv2btnDistaceRelativeZero = tv2btnDistaceRelativeZero;
    this.tv2btnDistanceAbsoluteOffset = tv2btnDistanceAbsoluteOffset;
    this.tv2btnDistanceRelativeOffset = tv2btnDistanceRelativeOffset;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PpwDistanceRelativeControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PpwDistanceRelativeControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot set to false, the inflater returns the layout's root rather than parent,
    // which is the view bind expects. A non-null parent still provides the layout params.
    View root = inflater.inflate(R.layout.ppw_distance_relative_control, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, because addView is called on it without
      // a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PpwDistanceRelativeControlBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup stores its id first, so a break leaves id pointing at the first missing child.
    missingId: {
      id = R.id.imgDistanceAbsolute;
      ImageView imgDistanceAbsolute = ViewBindings.findChildViewById(rootView, id);
      if (imgDistanceAbsolute == null) {
        break missingId;
      }

      id = R.id.imgDistanceRelative;
      ImageView imgDistanceRelative = ViewBindings.findChildViewById(rootView, id);
      if (imgDistanceRelative == null) {
        break missingId;
      }

      // The two Zero views are checked before the two Offset views. For example, if
      // tv2btnDistaceRelativeZero and tv2btnDistanceAbsoluteOffset are both absent, the message
      // names only tv2btnDistaceRelativeZero.
      id = R.id.tv2btnDistaceAbsoluteZero;
      TextView tv2btnDistaceAbsoluteZero = ViewBindings.findChildViewById(rootView, id);
      if (tv2btnDistaceAbsoluteZero == null) {
        break missingId;
      }

      id = R.id.tv2btnDistaceRelativeZero;
      TextView tv2btnDistaceRelativeZero = ViewBindings.findChildViewById(rootView, id);
      if (tv2btnDistaceRelativeZero == null) {
        break missingId;
      }

      id = R.id.tv2btnDistanceAbsoluteOffset;
      TextView tv2btnDistanceAbsoluteOffset = ViewBindings.findChildViewById(rootView, id);
      if (tv2btnDistanceAbsoluteOffset == null) {
        break missingId;
      }

      id = R.id.tv2btnDistanceRelativeOffset;
      TextView tv2btnDistanceRelativeOffset = ViewBindings.findChildViewById(rootView, id);
      if (tv2btnDistanceRelativeOffset == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a ConstraintLayout. Any other class fails
      // here with ClassCastException after all six lookups have succeeded.
      return new PpwDistanceRelativeControlBinding((ConstraintLayout) rootView,
          imgDistanceAbsolute, imgDistanceRelative, tv2btnDistaceAbsoluteZero,
          tv2btnDistaceRelativeZero, tv2btnDistanceAbsoluteOffset, tv2btnDistanceRelativeOffset);
    }
    // getResourceName returns the package-qualified form, such as
    // "com.alratia:id/tv2btnDistaceRelativeZero", so the message points at the exact layout
    // entry.
    String missingId = rootView.getResources().getResourceName(id);
    // This exception also escapes both inflate methods, because they call bind with no handling.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
