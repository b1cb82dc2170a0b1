/*
 * Binds a dialog_remind tree, a RelativeLayout root with a title and a message TextView. inflate
 * builds the tree and defers to bind. bind finds both children by ID and throws, naming the first
 * one that is absent.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class DialogRemindBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tvRemind;

  @NonNull
  public final TextView tvRemindTitle;

  private DialogRemindBinding(@NonNull RelativeLayout rootView, @NonNull TextView tvRemind,
      @NonNull TextView tvRemindTitle) {
    this.rootView = rootView;
    this.tvRemind = tvRemind;
    this.tvRemindTitle = tvRemindTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRemindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRemindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams; attaching is done separately so bind receives the
    // RelativeLayout root.
    View root = inflater.inflate(R.layout.dialog_remind, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRemindBinding bind(@NonNull View rootView) {
    // Resolve each required child in order; the first missing one is reported by its ID.
    int id;
    // The IDs use underscores (tv_remind, tv_remindTitle) while the fields are camel case; lookup
    // goes by the R.id name. If tv_remind is missing, the message names it before tv_remindTitle
    // is tried.
    missingId: {
      id = R.id.tv_remind;
      TextView tvRemind = ViewBindings.findChildViewById(rootView, id);
      if (tvRemind == null) {
        break missingId;
      }

      id = R.id.tv_remindTitle;
      TextView tvRemindTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRemindTitle == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout.
      return new DialogRemindBinding((RelativeLayout) rootView, tvRemind, tvRemindTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
