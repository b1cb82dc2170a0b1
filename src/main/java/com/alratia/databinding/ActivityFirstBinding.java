/*
 * Wraps a RelativeLayout inflated from R.layout.activity_first and exposes its required child
 * views as final fields. Both inflate overloads lead into bind, which looks up each child by id.
 * If a child is absent, bind throws a NullPointerException naming the first missing id; otherwise
 * it hands every view to the private constructor. The root itself doubles as firstContainer, so
 * those two fields point to the same object.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class ActivityFirstBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Same object as rootView: bind passes the cast root for both constructor arguments.
   */
  @NonNull
  public final RelativeLayout firstContainer;

  @NonNull
  public final LinearLayout llUpdateRemindContain;

  @NonNull
  public final LinearLayout llUpdatingContain;

  @NonNull
  public final TextView tv2btnCancelUpdate;

  @NonNull
  public final TextView tv2btnNotUpdate;

  @NonNull
  public final TextView tv2btnUpdateNow;

  @NonNull
  public final TextView tvNewAppMsg;

  @NonNull
  public final TextView tvNewAppVersion;

  @NonNull
  public final TextView tvSpeed;

  @NonNull
  public final TextView tvUpdatePresent;

  @NonNull
  public final TextView tvUpdateingVersion;

  @NonNull
  public final ProgressBar updateProgressBar;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ActivityFirstBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout firstContainer, @NonNull LinearLayout llUpdateRemindContain,
      @NonNull LinearLayout llUpdatingContain, @NonNull TextView tv2btnCancelUpdate,
      @NonNull TextView tv2btnNotUpdate, @NonNull TextView tv2btnUpdateNow,
      @NonNull TextView tvNewAppMsg, @NonNull TextView tvNewAppVersion, @NonNull TextView tvSpeed,
      @NonNull TextView tvUpdatePresent, @NonNull TextView tvUpdateingVersion,
      @NonNull ProgressBar updateProgressBar) {
    this.rootView = rootView;
    this.firstContainer = firstContainer;
    this.llUpdateRemindContain = llUpdateRemindContain;
    this.llUpdatingContain = llUpdatingContain;
    this.tv2btnCancelUpdate = tv2btnCancelUpdate;
    this.tv2btnNotUpdate = tv2btnNotUpdate;
    this.tv2btnUpdateNow = tv2btnUpdateNow;
    this.tvNewAppMsg = tvNewAppMsg;
    this.tvNewAppVersion = tvNewAppVersion;
    this.tvSpeed = tvSpeed;
    this.tvUpdatePresent = tvUpdatePresent;
    this.tvUpdateingVersion = tvUpdateingVersion;
    this.updateProgressBar = updateProgressBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFirstBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout parameters are not resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFirstBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and adds the view afterwards, so a non-null parent still
    // supplies layout parameters; if attachToParent is true while parent is null, parent.addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_first, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFirstBinding bind(@NonNull View rootView) {
    // Casts before any lookup, so a root that is not a RelativeLayout fails here with a
    // ClassCastException rather than with the missing-id message.
    RelativeLayout firstContainer = (RelativeLayout) rootView;

    int id;
    // Each step stores the id before its lookup, so a break leaves id holding the first child not
    // found. Lookups run in field order, so only that first gap is reported even if several are
    // missing. For example, if llUpdateRemindContain is found but llUpdatingContain is not, id is
    // R.id.llUpdatingContain when the block is left.
    missingId: {
      id = R.id.llUpdateRemindContain;
      LinearLayout llUpdateRemindContain = ViewBindings.findChildViewById(rootView, id);
      if (llUpdateRemindContain == null) {
        break missingId;
      }

      id = R.id.llUpdatingContain;
      LinearLayout llUpdatingContain = ViewBindings.findChildViewById(rootView, id);
      if (llUpdatingContain == null) {
        break missingId;
      }

      id = R.id.tv2btnCancelUpdate;
      TextView tv2btnCancelUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tv2btnCancelUpdate == null) {
        break missingId;
      }

      id = R.id.tv2btnNotUpdate;
      TextView tv2btnNotUpdate = ViewBindings.findChildViewById(rootView, id);
      if (tv2btnNotUpdate == null) {
        break missingId;
      }

      id = R.id.tv2btnUpdateNow;
      TextView tv2btnUpdateNow = ViewBindings.findChildViewById(rootView, id);
      if (tv2btnUpdateNow == null) {
        break missingId;
      }

      id = R.id.tvNewAppMsg;
      TextView tvNewAppMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvNewAppMsg == null) {
        break missingId;
      }

      id = R.id.tvNewAppVersion;
      TextView tvNewAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvNewAppVersion == null) {
        break missingId;
      }

      id = R.id.tvSpeed;
      TextView tvSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvSpeed == null) {
        break missingId;
      }

      id = R.id.tvUpdatePresent;
      TextView tvUpdatePresent = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdatePresent == null) {
        break missingId;
      }

      id = R.id.tvUpdateingVersion;
      TextView tvUpdateingVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvUpdateingVersion == null) {
        break missingId;
      }

      id = R.id.update_progressBar;
      ProgressBar updateProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (updateProgressBar == null) {
        break missingId;
      }

      return new ActivityFirstBinding((RelativeLayout) rootView, firstContainer,
          llUpdateRemindContain, llUpdatingContain, tv2btnCancelUpdate, tv2btnNotUpdate,
          tv2btnUpdateNow, tvNewAppMsg, tvNewAppVersion, tvSpeed, tvUpdatePresent,
          tvUpdateingVersion, updateProgressBar);
    }
    // getResourceName turns the numeric id into its resource name for the message; the local
    // String reuses the label's name, which Java keeps in a separate namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
