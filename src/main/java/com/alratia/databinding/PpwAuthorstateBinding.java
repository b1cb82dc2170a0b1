/*
 * Binds the views of the ppw_authorstate layout to typed fields. inflate creates the layout's root
 * view and passes it to bind. bind looks up six required children by id and only then calls the
 * private constructor. As a result, every binding that is returned has all of its fields set. If
 * any child is missing, bind throws instead of building a partial binding.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class PpwAuthorstateBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the root to ConstraintLayout, so a layout whose top element is
   * another class fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgCableConnectState;

  @NonNull
  public final ImageView imgCrawlerConnectState;

  @NonNull
  public final LinearLayout llCableAuthorState;

  @NonNull
  public final LinearLayout llCrawlerAuthorState;

  @NonNull
  public final TextView tvCableConnectState;

  @NonNull
  public final TextView tvCrawlerConnectState;

  private PpwAuthorstateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgCableConnectState, @NonNull ImageView imgCrawlerConnectState,
      @NonNull LinearLayout llCableAuthorState, @NonNull LinearLayout llCrawlerAuthorState,
      @NonNull TextView tvCableConnectState, @NonNull TextView tvCrawlerConnectState) {
    this.rootView = rootView;
    this.imgCableConnectState = imgCableConnectState;
    this.imgCrawlerConnectState = imgCrawlerConnectState;
    this.llCableAuthorState = llCableAuthorState;
    this.llCrawlerAuthorState = llCrawlerAuthorState;
    this.tvCableConnectState = tvCableConnectState;
    this.tvCrawlerConnectState = tvCrawlerConnectState;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PpwAuthorstateBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflater has no container from which to build layout params for the
    // root. Use the three-argument form when the view will go into a known ViewGroup.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PpwAuthorstateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot set to false, the inflater returns the layout's own root rather than
    // parent, and that root is what bind needs. A non-null parent still supplies the layout
    // params.
    View root = inflater.inflate(R.layout.ppw_authorstate, parent, false);
    if (attachToParent) {
      // Passing attachToParent as true requires a non-null parent, because addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PpwAuthorstateBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id in id. A break therefore leaves id naming the first child
    // not found, with the lookups running in field order.
    missingId: {
      id = R.id.imgCableConnectState;
      ImageView imgCableConnectState = ViewBindings.findChildViewById(rootView, id);
      if (imgCableConnectState == null) {
        break missingId;
      }

      // The layout id is spelled img_crawlerConnectState even though the field is
      // imgCrawlerConnectState, so search the layout for that spelling.
      id = R.id.img_crawlerConnectState;
      ImageView imgCrawlerConnectState = ViewBindings.findChildViewById(rootView, id);
      if (imgCrawlerConnectState == null) {
        break missingId;
      }

      id = R.id.llCableAuthorState;
      LinearLayout llCableAuthorState = ViewBindings.findChildViewById(rootView, id);
      if (llCableAuthorState == null) {
        break missingId;
      }

      id = R.id.llCrawlerAuthorState;
      LinearLayout llCrawlerAuthorState = ViewBindings.findChildViewById(rootView, id);
      if (llCrawlerAuthorState == null) {
        break missingId;
      }

      id = R.id.tvCableConnectState;
      TextView tvCableConnectState = ViewBindings.findChildViewById(rootView, id);
      if (tvCableConnectState == null) {
        break missingId;
      }

      id = R.id.tvCrawlerConnectState;
      TextView tvCrawlerConnectState = ViewBindings.findChildViewById(rootView, id);
      if (tvCrawlerConnectState == null) {
        break missingId;
      }

      return new PpwAuthorstateBinding((ConstraintLayout) rootView, imgCableConnectState,
          imgCrawlerConnectState, llCableAuthorState, llCrawlerAuthorState, tvCableConnectState,
          tvCrawlerConnectState);
    }
    // For example, if llCableAuthorState is absent, both image lookups succeed and the third one
    // breaks with id equal to R.id.llCableAuthorState. The message then ends with that entry's
    // full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
