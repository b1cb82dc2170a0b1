/*
 * Binds the ppw_morecontrol layout, whose FrameLayout root holds a single required RecyclerView,
 * exposed as moresRv. inflate builds the tree and hands it to bind, which fails with
 * NullPointerException when that child is absent.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class PpwMorecontrolBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RecyclerView moresRv;

  private PpwMorecontrolBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView moresRv) {
    this.rootView = rootView;
    this.moresRv = moresRv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PpwMorecontrolBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PpwMorecontrolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflated root is returned. parent, when given, only supplies
    // layout params until addView runs, and it must be non-null if attachToParent is true.
    View root = inflater.inflate(R.layout.ppw_morecontrol, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PpwMorecontrolBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The id constant is mores_rv while the field is moresRv, so a search for the field name
      // will not find the layout's id.
      id = R.id.mores_rv;
      RecyclerView moresRv = ViewBindings.findChildViewById(rootView, id);
      if (moresRv == null) {
        break missingId;
      }

      return new PpwMorecontrolBinding((FrameLayout) rootView, moresRv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
