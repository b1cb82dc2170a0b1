/*
 * Holds the views of the item_message_alarm layout: two images and three text labels under a
 * ConstraintLayout root. bind takes the root itself as constrainMessage instead of searching for
 * it. It then finds the five children by id in order and throws on the first that is missing. The
 * inflate overloads only create the view tree and defer to bind, so all three entry points apply
 * the same checks.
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

public final class ItemMessageAlarmBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Refers to the same object as rootView, because bind assigns it from the cast root rather than
   * from a lookup.
   */
  @NonNull
  public final ConstraintLayout constrainMessage;

  @NonNull
  public final ImageView imgTitle;

  @NonNull
  public final ImageView imgTitle2;

  @NonNull
  public final TextView tvMessageContent;

  @NonNull
  public final TextView tvMessageNum;

  @NonNull
  public final TextView tvMessageTitle;

  private ItemMessageAlarmBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout constrainMessage, @NonNull ImageView imgTitle,
      @NonNull ImageView imgTitle2, @NonNull TextView tvMessageContent,
      @NonNull TextView tvMessageNum, @NonNull TextView tvMessageTitle) {
    this.rootView = rootView;
    this.constrainMessage = constrainMessage;
    this.imgTitle = imgTitle;
    this.imgTitle2 = imgTitle2;
    this.tvMessageContent = tvMessageContent;
    this.tvMessageNum = tvMessageNum;
    this.tvMessageTitle = tvMessageTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMessageAlarmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMessageAlarmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false in the inflate call so the returned view is the layout root. When
    // requested, the view is added to the parent afterwards, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_message_alarm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMessageAlarmBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast is not a missing-view check: a root that is not a ConstraintLayout throws
      // ClassCastException here, before any child lookup.
      ConstraintLayout constrainMessage = (ConstraintLayout) rootView;

      id = R.id.imgTitle;
      ImageView imgTitle = ViewBindings.findChildViewById(rootView, id);
      if (imgTitle == null) {
        break missingId;
      }

      id = R.id.imgTitle2;
      ImageView imgTitle2 = ViewBindings.findChildViewById(rootView, id);
      if (imgTitle2 == null) {
        break missingId;
      }

      id = R.id.tvMessageContent;
      TextView tvMessageContent = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageContent == null) {
        break missingId;
      }

      id = R.id.tvMessageNum;
      TextView tvMessageNum = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageNum == null) {
        break missingId;
      }

      id = R.id.tvMessageTitle;
      TextView tvMessageTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMessageTitle == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as constrainMessage.
      return new ItemMessageAlarmBinding((ConstraintLayout) rootView, constrainMessage, imgTitle,
          imgTitle2, tvMessageContent, tvMessageNum, tvMessageTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
