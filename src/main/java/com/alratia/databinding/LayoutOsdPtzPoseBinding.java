/*
 * Binds layout_osd_ptz_pose, a ConstraintLayout root with a FrameLayout container and separate
 * pitch and roll images. bind looks up the three views in order and throws, naming the first
 * missing id. inflate always routes through bind.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

@SuppressWarnings("unchecked")
public final class LayoutOsdPtzPoseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The view under flPtzPitchContain must be a FrameLayout or a subclass, or the assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final FrameLayout flPtzPitchContain;

  @NonNull
  public final ImageView imgPtzPosePitch;

  @NonNull
  public final ImageView imgPtzPoseRoll;

  private LayoutOsdPtzPoseBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout flPtzPitchContain, @NonNull ImageView imgPtzPosePitch,
      @NonNull ImageView imgPtzPoseRoll) {
    this.rootView = rootView;
    this.flPtzPitchContain = flPtzPitchContain;
    this.imgPtzPosePitch = imgPtzPosePitch;
    this.imgPtzPoseRoll = imgPtzPoseRoll;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutOsdPtzPoseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutOsdPtzPoseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated against the parent for layout parameters only. When attachToParent is true the root
    // is added explicitly, and the parent must not be null.
    View root = inflater.inflate(R.layout.layout_osd_ptz_pose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutOsdPtzPoseBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named in the exception.
    int id;
    missingId: {
      id = R.id.flPtzPitchContain;
      FrameLayout flPtzPitchContain = ViewBindings.findChildViewById(rootView, id);
      if (flPtzPitchContain == null) {
        break missingId;
      }

      id = R.id.imgPtzPosePitch;
      ImageView imgPtzPosePitch = ViewBindings.findChildViewById(rootView, id);
      if (imgPtzPosePitch == null) {
        break missingId;
      }

      id = R.id.imgPtzPoseRoll;
      ImageView imgPtzPoseRoll = ViewBindings.findChildViewById(rootView, id);
      if (imgPtzPoseRoll == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout for this cast to succeed.
      return new LayoutOsdPtzPoseBinding((ConstraintLayout) rootView, flPtzPitchContain,
          imgPtzPosePitch, imgPtzPoseRoll);
    }
    // For example, a layout without imgPtzPoseRoll passes the first two lookups and fails here
    // with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
