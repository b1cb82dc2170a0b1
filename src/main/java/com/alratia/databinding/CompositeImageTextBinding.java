/*
 * Binds the composite_image_text layout: a ConstraintLayout root with an ImageView and a TextView.
 * Unlike the image and text views, compositeImageTextRoot is not looked up; bind stores the root
 * view itself under that field, so it and getRoot() return the same object. The inflate overloads
 * produce a detached root, optionally add it to parent, and defer to bind, which throws naming the
 * first id it cannot find.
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

public final class CompositeImageTextBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView compositeImageTextImg;

  @NonNull
  public final ConstraintLayout compositeImageTextRoot;

  @NonNull
  public final TextView compositeImageTextTv;

  private CompositeImageTextBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView compositeImageTextImg,
      @NonNull ConstraintLayout compositeImageTextRoot, @NonNull TextView compositeImageTextTv) {
    this.rootView = rootView;
    this.compositeImageTextImg = compositeImageTextImg;
    this.compositeImageTextRoot = compositeImageTextRoot;
    this.compositeImageTextTv = compositeImageTextTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompositeImageTextBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompositeImageTextBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; when attachToParent is true it must be non-null for
    // addView.
    View root = inflater.inflate(R.layout.composite_image_text, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompositeImageTextBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.compositeImageText_img;
      ImageView compositeImageTextImg = ViewBindings.findChildViewById(rootView, id);
      if (compositeImageTextImg == null) {
        break missingId;
      }

      // Taken directly from rootView instead of through findChildViewById, which searches only the
      // root's children; the cast throws ClassCastException if the root is not a ConstraintLayout.
      ConstraintLayout compositeImageTextRoot = (ConstraintLayout) rootView;

      id = R.id.compositeImageText_tv;
      TextView compositeImageTextTv = ViewBindings.findChildViewById(rootView, id);
      if (compositeImageTextTv == null) {
        break missingId;
      }

      return new CompositeImageTextBinding((ConstraintLayout) rootView, compositeImageTextImg,
          compositeImageTextRoot, compositeImageTextTv);
    }
    // The text lookup can still fail after the root cast; id then holds compositeImageText_tv, and
    // that is the name reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
