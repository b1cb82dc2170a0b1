/*
 * Holds direct references to the root ConstraintLayout of one inflated debug item and its two text
 * views, with no data-binding variables. Both inflate paths end in bind, which looks each view up
 * by id and throws as soon as one is absent.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class ItemDebugAdapterBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvItemDebugContent;

  @NonNull
  public final TextView tvItemDebugTitle;

  private ItemDebugAdapterBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvItemDebugContent, @NonNull TextView tvItemDebugTitle) {
    this.rootView = rootView;
    this.tvItemDebugContent = tvItemDebugContent;
    this.tvItemDebugTitle = tvItemDebugTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDebugAdapterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDebugAdapterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly; the view is added to parent afterwards. parent must
    // therefore be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.item_debug_adapter, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDebugAdapterBinding bind(@NonNull View rootView) {
    int id;
    // id holds the lookup in progress, so a break out of this block reports exactly the view that
    // was not found. For example, a missing content view is reported before the title view is
    // searched.
    missingId: {
      id = R.id.tvItemDebugContent;
      TextView tvItemDebugContent = ViewBindings.findChildViewById(rootView, id);
      if (tvItemDebugContent == null) {
        break missingId;
      }

      id = R.id.tvItemDebugTitle;
      TextView tvItemDebugTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvItemDebugTitle == null) {
        break missingId;
      }

      // The root must itself be a ConstraintLayout, or the cast throws ClassCastException.
      return new ItemDebugAdapterBinding((ConstraintLayout) rootView, tvItemDebugContent,
          tvItemDebugTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
