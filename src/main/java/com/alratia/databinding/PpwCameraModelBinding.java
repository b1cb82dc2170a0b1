/*
 * Binds the ppw_camera_model layout to four ImageView fields. inflate produces the layout's root
 * and delegates to bind, which resolves each child by id before calling the private constructor. A
 * returned binding therefore always has every field set. getRoot returns that same root view.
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

public final class PpwCameraModelBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView img2btnCamFront;

  @NonNull
  public final ImageView img2btnCamInCamModel;

  @NonNull
  public final ImageView img2btnCamRear;

  @NonNull
  public final ImageView img2btnFullScreenModel;

  private PpwCameraModelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView img2btnCamFront, @NonNull ImageView img2btnCamInCamModel,
      @NonNull ImageView img2btnCamRear, @NonNull ImageView img2btnFullScreenModel) {
    this.rootView = rootView;
    this.img2btnCamFront = img2btnCamFront;
    this.img2btnCamInCamModel = img2btnCamInCamModel;
    this.img2btnCamRear = img2btnCamRear;
    this.img2btnFullScreenModel = img2btnFullScreenModel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PpwCameraModelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PpwCameraModelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot set to false, the inflater returns the layout root that bind expects. A
    // non-null parent still provides the layout params.
    View root = inflater.inflate(R.layout.ppw_camera_model, parent, false);
    if (attachToParent) {
      // Callers that ask to attach must pass a parent, because addView is invoked on it without a
      // check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PpwCameraModelBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before its lookup, so the error path after this block knows which child
    // was not found.
    missingId: {
      id = R.id.img2btnCamFront;
      ImageView img2btnCamFront = ViewBindings.findChildViewById(rootView, id);
      if (img2btnCamFront == null) {
        break missingId;
      }

      id = R.id.img2btnCamInCamModel;
      ImageView img2btnCamInCamModel = ViewBindings.findChildViewById(rootView, id);
      if (img2btnCamInCamModel == null) {
        break missingId;
      }

      id = R.id.img2btnCamRear;
      ImageView img2btnCamRear = ViewBindings.findChildViewById(rootView, id);
      if (img2btnCamRear == null) {
        break missingId;
      }

      id = R.id.img2btnFullScreenModel;
      ImageView img2btnFullScreenModel = ViewBindings.findChildViewById(rootView, id);
      if (img2btnFullScreenModel == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a ConstraintLayout. Otherwise bind fails
      // with ClassCastException even when all four children are present.
      return new PpwCameraModelBinding((ConstraintLayout) rootView, img2btnCamFront,
          img2btnCamInCamModel, img2btnCamRear, img2btnFullScreenModel);
    }
    // For example, with only img2btnCamRear missing, the first two lookups pass and the third
    // breaks. The message then ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
