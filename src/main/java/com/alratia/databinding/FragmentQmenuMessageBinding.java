/*
 * Inflates or binds the fragment_qmenu_message layout and exposes its root ConstraintLayout and
 * the one RecyclerView it must contain. Both inflate overloads end in bind, which looks the
 * RecyclerView up by ID, so callers get either a fully populated binding or a NullPointerException
 * naming the missing resource.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class FragmentQmenuMessageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView recyMessage;

  private FragmentQmenuMessageBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView recyMessage) {
    this.rootView = rootView;
    this.recyMessage = recyMessage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentQmenuMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentQmenuMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached so that bind sees the layout's own root, and attaching is
    // done by hand afterwards. Passing attachToParent as true therefore requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.fragment_qmenu_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentQmenuMessageBinding bind(@NonNull View rootView) {
    String missingId;
    // The labeled block lets a failed lookup break out to the single throw below, while a
    // successful lookup returns from inside the block. The cast of rootView requires the layout
    // root to be a ConstraintLayout.
    missingId: {
      RecyclerView recyMessage = ViewBindings.findChildViewById(rootView, R.id.recyMessage);
      if (recyMessage == null) {
        missingId = rootView.getResources().getResourceName(R.id.recyMessage);
        break missingId;
      }
      return new FragmentQmenuMessageBinding((ConstraintLayout) rootView, recyMessage);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
