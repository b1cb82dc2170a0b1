/*
 * Wraps the fragment_qmenu_devstatus layout. inflate creates the view tree, and bind looks up the
 * title row and the NestedScrollableRecyclerView by id and keeps them together with the
 * ConstraintLayout root. If a child is missing, binding stops with a NullPointerException that
 * names its id.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;
import com.alratia.robot.ui.views.NestedScrollableRecyclerView;

public final class FragmentQmenuDevstatusBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout llDevStatusTitle;

  @NonNull
  public final NestedScrollableRecyclerView recyclerView;

  private FragmentQmenuDevstatusBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout llDevStatusTitle,
      @NonNull NestedScrollableRecyclerView recyclerView) {
    this.rootView = rootView;
    this.llDevStatusTitle = llDevStatusTitle;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQmenuDevstatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQmenuDevstatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater take layout params from parent,
    // while attaching is done explicitly below; parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.fragment_qmenu_devstatus, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQmenuDevstatusBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still holding the id of the missing view, so the first
    // missing view in this order is the one reported.
    missingId: {
      id = R.id.llDevStatusTitle;
      LinearLayout llDevStatusTitle = ViewBindings.findChildViewById(rootView, id);
      if (llDevStatusTitle == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      NestedScrollableRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws after both lookups have
      // succeeded.
      return new FragmentQmenuDevstatusBinding((ConstraintLayout) rootView, llDevStatusTitle,
          recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
