/*
 * Binds the composite_image_text_match layout: a RelativeLayout root with an ImageView and a
 * TextView. bind looks up the image and text by id, while compositeImageTextRoot is simply the
 * root view cast to RelativeLayout, so it and getRoot() refer to one object. The inflate overloads
 * build the tree detached, add it to parent only on request, and route everything through bind,
 * which throws naming the first missing id.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class CompositeImageTextMatchBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView compositeImageTextImg;

  @NonNull
  public final RelativeLayout compositeImageTextRoot;

  @NonNull
  public final TextView compositeImageTextTv;

  private CompositeImageTextMatchBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView compositeImageTextImg,
      @NonNull RelativeLayout compositeImageTextRoot, @NonNull TextView compositeImageTextTv) {
    this.rootView = rootView;
    this.compositeImageTextImg = compositeImageTextImg;
    this.compositeImageTextRoot = compositeImageTextRoot;
    this.compositeImageTextTv = compositeImageTextTv;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompositeImageTextMatchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompositeImageTextMatchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps root as this layout's root; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.composite_image_text_match, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompositeImageTextMatchBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.compositeImageText_img;
      ImageView compositeImageTextImg = ViewBindings.findChildViewById(rootView, id);
      if (compositeImageTextImg == null) {
        break missingId;
      }

      // The root is not searched for, since findChildViewById looks only among rootView's
      // children; a root that is not a RelativeLayout fails this cast with ClassCastException.
      RelativeLayout compositeImageTextRoot = (RelativeLayout) rootView;

      id = R.id.compositeImageText_tv;
      TextView compositeImageTextTv = ViewBindings.findChildViewById(rootView, id);
      if (compositeImageTextTv == null) {
        break missingId;
      }

      // rootView is passed twice, as the private root and as compositeImageTextRoot, so both
      // fields hold the same RelativeLayout.
      return new CompositeImageTextMatchBinding((RelativeLayout) rootView, compositeImageTextImg,
          compositeImageTextRoot, compositeImageTextTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
