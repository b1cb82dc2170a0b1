/*
 * Binds the composite_image_text2 layout, an ImageView and a TextView under a ConstraintLayout
 * root. inflate creates the view tree without attaching it and then, if asked, adds it to parent
 * before calling bind. bind finds the image first and the text second and builds the binding only
 * when both exist, otherwise throwing with the first missing id's name.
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

public final class CompositeImageText2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView compositeImageTextImg;

  @NonNull
  public final TextView compositeImageTextTv;

  private CompositeImageText2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView compositeImageTextImg, @NonNull TextView compositeImageTextTv) {
    this.rootView = rootView;
    this.compositeImageTextImg = compositeImageTextImg;
    this.compositeImageTextTv = compositeImageTextTv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompositeImageText2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompositeImageText2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned root is this layout's root; parent must be non-null
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.composite_image_text2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompositeImageText2Binding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The composite image-text layouts share the compositeImageText_img and
      // compositeImageText_tv ids; each binding resolves them only below its own rootView, so
      // several inflated copies do not clash.
      id = R.id.compositeImageText_img;
      ImageView compositeImageTextImg = ViewBindings.findChildViewById(rootView, id);
      if (compositeImageTextImg == null) {
        break missingId;
      }

      id = R.id.compositeImageText_tv;
      TextView compositeImageTextTv = ViewBindings.findChildViewById(rootView, id);
      if (compositeImageTextTv == null) {
        break missingId;
      }

      return new CompositeImageText2Binding((ConstraintLayout) rootView, compositeImageTextImg,
          compositeImageTextTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
