/*
 * Binds the activity_welcome layout, whose only required child is the logo ImageView under a
 * ConstraintLayout root. inflate builds the layout and hands its root to bind, which looks up the
 * logo by id and either returns a binding holding both views or throws naming the missing id.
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

public final class ActivityWelcomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgLogoNsp3ct;

  private ActivityWelcomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgLogoNsp3ct) {
    this.rootView = rootView;
    this.imgLogoNsp3ct = imgLogoNsp3ct;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWelcomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so root is the layout root itself; parent, which must be
    // non-null when attachToParent is true, supplies layout params and is then given the view
    // through addView.
    View root = inflater.inflate(R.layout.activity_welcome, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWelcomeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.imgLogoNsp3ct;
      ImageView imgLogoNsp3ct = ViewBindings.findChildViewById(rootView, id);
      if (imgLogoNsp3ct == null) {
        break missingId;
      }

      // The cast is unchecked: a root that is not a ConstraintLayout throws ClassCastException
      // rather than the missing-view error.
      return new ActivityWelcomeBinding((ConstraintLayout) rootView, imgLogoNsp3ct);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
