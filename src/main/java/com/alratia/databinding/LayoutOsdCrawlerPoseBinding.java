/*
 * Binds layout_osd_crawler_pose, a ConstraintLayout with pitch and roll status images, two angle
 * text views and three plain placeholder views. bind checks seven ids in declaration order and
 * stops at the first missing one, throwing with that id's name; otherwise it builds the binding
 * from the found views. inflate creates the tree and always goes through bind, so both entry
 * points enforce the same checks.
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

@SuppressWarnings("unchecked")
public final class LayoutOsdCrawlerPoseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgCrawlerPitchStatus;

  @NonNull
  public final ImageView imgCrawlerRollStatus;

  @NonNull
  public final TextView tvCrawlerPitchAngle;

  @NonNull
  public final TextView tvCrawlerRollAngle;

  /**
   * The three placeholders are typed as plain View, so any view class under these ids satisfies
   * bind.
   */
  @NonNull
  public final View viewHoldForCPoseCenter;

  @NonNull
  public final View viewHoldForCPoseLeft;

  @NonNull
  public final View viewHoldForCPoseRight;

  /**
   * The constructor is private, so instances come only from bind, which never passes a null view.
   */
  private LayoutOsdCrawlerPoseBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgCrawlerPitchStatus, @NonNull ImageView imgCrawlerRollStatus,
      @NonNull TextView tvCrawlerPitchAngle, @NonNull TextView tvCrawlerRollAngle,
      @NonNull View viewHoldForCPoseCenter, @NonNull View viewHoldForCPoseLeft,
      @NonNull View viewHoldForCPoseRight) {
    this.rootView = rootView;
    this.imgCrawlerPitchStatus = imgCrawlerPitchStatus;
    this.imgCrawlerRollStatus = imgCrawlerRollStatus;
    this.tvCrawlerPitchAngle = tvCrawlerPitchAngle;
    this.tvCrawlerRollAngle = tvCrawlerRollAngle;
    this.viewHoldForCPoseCenter = viewHoldForCPoseCenter;
    this.viewHoldForCPoseLeft = viewHoldForCPoseLeft;
    this.viewHoldForCPoseRight = viewHoldForCPoseRight;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutOsdCrawlerPoseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutOsdCrawlerPoseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout parameters only. The root is added explicitly when attachToParent
    // is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.layout_osd_crawler_pose, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutOsdCrawlerPoseBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id so a missing view can be named in the exception.
    int id;
    // The labelled block gives every failed lookup one shared exit to the error code below; a
    // complete set returns from inside it.
    missingId: {
      id = R.id.imgCrawlerPitchStatus;
      ImageView imgCrawlerPitchStatus = ViewBindings.findChildViewById(rootView, id);
      if (imgCrawlerPitchStatus == null) {
        break missingId;
      }

      id = R.id.imgCrawlerRollStatus;
      ImageView imgCrawlerRollStatus = ViewBindings.findChildViewById(rootView, id);
      if (imgCrawlerRollStatus == null) {
        break missingId;
      }

      id = R.id.tvCrawlerPitchAngle;
      TextView tvCrawlerPitchAngle = ViewBindings.findChildViewById(rootView, id);
      if (tvCrawlerPitchAngle == null) {
        break missingId;
      }

      id = R.id.tvCrawlerRollAngle;
      TextView tvCrawlerRollAngle = ViewBindings.findChildViewById(rootView, id);
      if (tvCrawlerRollAngle == null) {
        break missingId;
      }

      id = R.id.viewHoldForCPoseCenter;
      View viewHoldForCPoseCenter = ViewBindings.findChildViewById(rootView, id);
      if (viewHoldForCPoseCenter == null) {
        break missingId;
      }

      id = R.id.viewHoldForCPoseLeft;
      View viewHoldForCPoseLeft = ViewBindings.findChildViewById(rootView, id);
      if (viewHoldForCPoseLeft == null) {
        break missingId;
      }

      id = R.id.viewHoldForCPoseRight;
      View viewHoldForCPoseRight = ViewBindings.findChildViewById(rootView, id);
      if (viewHoldForCPoseRight == null) {
        break missingId;
      }

      // The cast needs the layout root to be a ConstraintLayout.
      return new LayoutOsdCrawlerPoseBinding((ConstraintLayout) rootView, imgCrawlerPitchStatus,
          imgCrawlerRollStatus, tvCrawlerPitchAngle, tvCrawlerRollAngle, viewHoldForCPoseCenter,
          viewHoldForCPoseLeft, viewHoldForCPoseRight);
    }
    // Example: if only viewHoldForCPoseRight is absent, six lookups succeed, id holds that last
    // id, and the exception message ends with its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
