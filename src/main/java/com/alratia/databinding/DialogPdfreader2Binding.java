/*
 * Wraps the dialog_pdfreader2 layout, whose root is a ConstraintLayout holding one required
 * FrameLayout. Both inflate overloads end in bind, which looks that child up and throws if it is
 * absent.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class DialogPdfreader2Binding implements ViewBinding {
  /**
   * This is the actual layout root that getRoot returns; the public field rootView is the
   * FrameLayout child, not this view.
   */
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final FrameLayout rootView;

  private DialogPdfreader2Binding(@NonNull ConstraintLayout rootView_,
      @NonNull FrameLayout rootView) {
    this.rootView_ = rootView_;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static DialogPdfreader2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPdfreader2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind always sees the layout's own root; when
    // attachToParent is true, parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.dialog_pdfreader2, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPdfreader2Binding bind(@NonNull View rootView) {
    // Only the FrameLayout is required; if it cannot be found, its resource name is put in the
    // exception message.
    FrameLayout rootViewChild = ViewBindings.findChildViewById(rootView, R.id.rootView);
    if (rootViewChild == null) {
      String missingId = rootView.getResources().getResourceName(R.id.rootView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast throws ClassCastException if rootView is not a ConstraintLayout.
    return new DialogPdfreader2Binding((ConstraintLayout) rootView, rootViewChild);
  }
}
