/*
 * Binds the presentation_second_video layout, holding its root FrameLayout, a SurfaceView and an
 * ImageView. inflate builds the tree and defers to bind, which requires both children and
 * constructs the binding only when each is found.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class PresentationSecondVideoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed SurfaceView, so the layout element with this id must be a SurfaceView or a subclass,
   * since the lookup casts to this type.
   */
  @NonNull
  public final SurfaceView secondScreenTextureView;

  @NonNull
  public final ImageView secondScreenWatermarkView;

  private PresentationSecondVideoBinding(@NonNull FrameLayout rootView,
      @NonNull SurfaceView secondScreenTextureView,
      @NonNull ImageView secondScreenWatermarkView) {
    this.rootView = rootView;
    this.secondScreenTextureView = secondScreenTextureView;
    this.secondScreenWatermarkView = secondScreenWatermarkView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PresentationSecondVideoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PresentationSecondVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the inflated FrameLayout itself. Attaching by
    // addView when attachToParent is true needs a non-null parent.
    View root = inflater.inflate(R.layout.presentation_second_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PresentationSecondVideoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The SurfaceView is checked before the ImageView, so if both are absent the message names
    // secondScreenTextureView.
    missingId: {
      id = R.id.secondScreenTextureView;
      SurfaceView secondScreenTextureView = ViewBindings.findChildViewById(rootView, id);
      if (secondScreenTextureView == null) {
        break missingId;
      }

      id = R.id.secondScreenWatermarkView;
      ImageView secondScreenWatermarkView = ViewBindings.findChildViewById(rootView, id);
      if (secondScreenWatermarkView == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout, otherwise ClassCastException is
      // thrown here.
      return new PresentationSecondVideoBinding((FrameLayout) rootView, secondScreenTextureView,
          secondScreenWatermarkView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
