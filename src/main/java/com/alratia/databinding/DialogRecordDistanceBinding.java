/*
 * Binds a dialog_record_distance tree whose root must be a LinearLayout, exposing its checkbox,
 * three buttons and message text as non-null fields. inflate produces the root view and hands it
 * to bind. bind looks up the five children in order and throws at the first that is missing, so
 * only a complete set reaches the private constructor.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class DialogRecordDistanceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The binding does not read this CheckBox's state; callers query isChecked on it themselves.
   */
  @NonNull
  public final CheckBox recordDistanceAlwaysReset;

  @NonNull
  public final Button recordDistanceCancel;

  @NonNull
  public final Button recordDistanceKeep;

  @NonNull
  public final TextView recordDistanceMessage;

  @NonNull
  public final Button recordDistanceReset;

  private DialogRecordDistanceBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox recordDistanceAlwaysReset, @NonNull Button recordDistanceCancel,
      @NonNull Button recordDistanceKeep, @NonNull TextView recordDistanceMessage,
      @NonNull Button recordDistanceReset) {
    this.rootView = rootView;
    this.recordDistanceAlwaysReset = recordDistanceAlwaysReset;
    this.recordDistanceCancel = recordDistanceCancel;
    this.recordDistanceKeep = recordDistanceKeep;
    this.recordDistanceMessage = recordDistanceMessage;
    this.recordDistanceReset = recordDistanceReset;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRecordDistanceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRecordDistanceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies LayoutParams here; attaching happens below, so bind receives the
    // LinearLayout root and not the parent.
    View root = inflater.inflate(R.layout.dialog_record_distance, parent, false);
    // A true attachToParent requires a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRecordDistanceBinding bind(@NonNull View rootView) {
    // Resolve each required child in order; the first missing one is reported by its ID.
    int id;
    // Example: if recordDistanceKeep is missing, the first two lookups have succeeded, the break
    // leaves id at R.id.recordDistanceKeep, and the thrown message names it.
    missingId: {
      id = R.id.recordDistanceAlwaysReset;
      CheckBox recordDistanceAlwaysReset = ViewBindings.findChildViewById(rootView, id);
      if (recordDistanceAlwaysReset == null) {
        break missingId;
      }

      id = R.id.recordDistanceCancel;
      Button recordDistanceCancel = ViewBindings.findChildViewById(rootView, id);
      if (recordDistanceCancel == null) {
        break missingId;
      }

      id = R.id.recordDistanceKeep;
      Button recordDistanceKeep = ViewBindings.findChildViewById(rootView, id);
      if (recordDistanceKeep == null) {
        break missingId;
      }

      id = R.id.recordDistanceMessage;
      TextView recordDistanceMessage = ViewBindings.findChildViewById(rootView, id);
      if (recordDistanceMessage == null) {
        break missingId;
      }

      id = R.id.recordDistanceReset;
      Button recordDistanceReset = ViewBindings.findChildViewById(rootView, id);
      if (recordDistanceReset == null) {
        break missingId;
      }

      // All five children were found by this point; the cast still throws ClassCastException if
      // rootView is not a LinearLayout.
      return new DialogRecordDistanceBinding((LinearLayout) rootView, recordDistanceAlwaysReset,
          recordDistanceCancel, recordDistanceKeep, recordDistanceMessage, recordDistanceReset);
    }
    // The resource name, not the raw integer, goes into the message so the failing entry is
    // readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
