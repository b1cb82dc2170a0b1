/*
 * Maps the ppw_focuse_control layout onto a binding whose fields hold its root ConstraintLayout
 * and four ImageViews, so callers reach them without their own lookups. Both inflate overloads
 * build the tree and pass it to bind, which resolves every required child by id and only then
 * constructs the binding. bind also works on a tree inflated elsewhere. Once built, the references
 * never change.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class PpwFocuseControlBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView img2btnClickBottom;

  @NonNull
  public final ImageView img2btnClickCenter;

  @NonNull
  public final ImageView img2btnClickTop;

  @NonNull
  public final ImageView img2btnFocuseAmChange;

  private PpwFocuseControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView img2btnClickBottom, @NonNull ImageView img2btnClickCenter,
      @NonNull ImageView img2btnClickTop, @NonNull ImageView img2btnFocuseAmChange) {
    this.rootView = rootView;
    this.img2btnClickBottom = img2btnClickBottom;
    this.img2btnClickCenter = img2btnClickCenter;
    this.img2btnClickTop = img2btnClickTop;
    this.img2btnFocuseAmChange = img2btnFocuseAmChange;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PpwFocuseControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PpwFocuseControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent supply layout params for the root,
    // while LayoutInflater still returns the inflated root rather than the parent, which is what
    // bind needs. With attachToParent true, parent is dereferenced below, so it must be non-null
    // in that case.
    View root = inflater.inflate(R.layout.ppw_focuse_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PpwFocuseControlBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break leaves it holding the first absent id in the order
    // below, and the remaining ids are never checked.
    missingId: {
      id = R.id.img2btnClickBottom;
      ImageView img2btnClickBottom = ViewBindings.findChildViewById(rootView, id);
      if (img2btnClickBottom == null) {
        break missingId;
      }

      id = R.id.img2btnClickCenter;
      ImageView img2btnClickCenter = ViewBindings.findChildViewById(rootView, id);
      if (img2btnClickCenter == null) {
        break missingId;
      }

      id = R.id.img2btnClickTop;
      ImageView img2btnClickTop = ViewBindings.findChildViewById(rootView, id);
      if (img2btnClickTop == null) {
        break missingId;
      }

      id = R.id.img2btnFocuseAmChange;
      ImageView img2btnFocuseAmChange = ViewBindings.findChildViewById(rootView, id);
      if (img2btnFocuseAmChange == null) {
        break missingId;
      }

      return new PpwFocuseControlBinding((ConstraintLayout) rootView, img2btnClickBottom,
          img2btnClickCenter, img2btnClickTop, img2btnFocuseAmChange);
    }
    // getResourceName gives the id's full name in package:type/entry form, so the message names
    // the view instead of a raw int.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
