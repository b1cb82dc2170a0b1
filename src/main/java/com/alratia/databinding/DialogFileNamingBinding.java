/*
 * Holds typed references to the dialog_file_naming layout: three check boxes, four text views and
 * nine plain Views bound by ID. inflate builds the tree from the layout resource and passes its
 * root to bind. bind looks up all sixteen children in a fixed order and builds the binding only
 * when every one exists; otherwise it throws, naming the first missing ID. getRoot returns the
 * ConstraintLayout that bind casts from the view it receives.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class DialogFileNamingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox cbLocation;

  @NonNull
  public final CheckBox cbManholeReference;

  @NonNull
  public final CheckBox cbProjectName;

  @NonNull
  public final TextView tvExample;

  @NonNull
  public final TextView tvLocation;

  @NonNull
  public final TextView tvManholeReference;

  @NonNull
  public final TextView tvProjectName;

  /**
   * This field and the ones after it are typed as plain View, so callers have only View methods
   * without a cast.
   */
  @NonNull
  public final View viewH0;

  @NonNull
  public final View viewH1DebugModel;

  @NonNull
  public final View viewH2Fatigue;

  @NonNull
  public final View viewH3;

  @NonNull
  public final View viewH4;

  @NonNull
  public final View viewW;

  @NonNull
  public final View viewW1;

  @NonNull
  public final View viewW4;

  private DialogFileNamingBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox cbLocation,
      @NonNull CheckBox cbManholeReference, @NonNull CheckBox cbProjectName,
      @NonNull TextView tvExample, @NonNull TextView tvLocation,
      @NonNull TextView tvManholeReference, @NonNull TextView tvProjectName, @NonNull View viewH0,
      @NonNull View viewH1DebugModel, @NonNull View viewH2Fatigue, @NonNull View viewH3,
      @NonNull View viewH4, @NonNull View viewW, @NonNull View viewW1, @NonNull View viewW4) {
    this.rootView = rootView;
    this.cbLocation = cbLocation;
    this.cbManholeReference = cbManholeReference;
    this.cbProjectName = cbProjectName;
    this.tvExample = tvExample;
    this.tvLocation = tvLocation;
    this.tvManholeReference = tvManholeReference;
    this.tvProjectName = tvProjectName;
    this.viewH0 = viewH0;
    this.viewH1DebugModel = viewH1DebugModel;
    this.viewH2Fatigue = viewH2Fatigue;
    this.viewH3 = viewH3;
    this.viewH4 = viewH4;
    this.viewW = viewW;
    this.viewW1 = viewW1;
    this.viewW4 = viewW4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFileNamingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the layout parameters of the root tag are not applied and the view stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFileNamingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; the parent is used only for layout parameters during inflation.
    // If attachToParent is true, addView below runs and parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_file_naming, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFileNamingBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its ID for the error message.
    int id;
    // Any failed lookup jumps past the return to the throw after the block. The code after the
    // block therefore runs only when a view is missing.
    missingId: {
      // The lookup order decides which ID is reported when several are absent. For example, if
      // both cbLocation and tvExample are missing, the message names cbLocation, because its check
      // comes first.
      id = R.id.cbLocation;
      CheckBox cbLocation = ViewBindings.findChildViewById(rootView, id);
      if (cbLocation == null) {
        break missingId;
      }

      id = R.id.cbManholeReference;
      CheckBox cbManholeReference = ViewBindings.findChildViewById(rootView, id);
      if (cbManholeReference == null) {
        break missingId;
      }

      id = R.id.cbProjectName;
      CheckBox cbProjectName = ViewBindings.findChildViewById(rootView, id);
      if (cbProjectName == null) {
        break missingId;
      }

      id = R.id.tvExample;
      TextView tvExample = ViewBindings.findChildViewById(rootView, id);
      if (tvExample == null) {
        break missingId;
      }

      id = R.id.tvLocation;
      TextView tvLocation = ViewBindings.findChildViewById(rootView, id);
      if (tvLocation == null) {
        break missingId;
      }

      id = R.id.tvManholeReference;
      TextView tvManholeReference = ViewBindings.findChildViewById(rootView, id);
      if (tvManholeReference == null) {
        break missingId;
      }

      id = R.id.tvProjectName;
      TextView tvProjectName = ViewBindings.findChildViewById(rootView, id);
      if (tvProjectName == null) {
        break missingId;
      }

      id = R.id.view_h0;
      // From here on, the results are plain Views, so a lookup succeeds for any view type carrying
      // the ID.
      View viewH0 = ViewBindings.findChildViewById(rootView, id);
      if (viewH0 == null) {
        break missingId;
      }

      id = R.id.view_h1_debugModel;
      View viewH1DebugModel = ViewBindings.findChildViewById(rootView, id);
      if (viewH1DebugModel == null) {
        break missingId;
      }

      id = R.id.view_h2_fatigue;
      View viewH2Fatigue = ViewBindings.findChildViewById(rootView, id);
      if (viewH2Fatigue == null) {
        break missingId;
      }

      id = R.id.view_h3;
      View viewH3 = ViewBindings.findChildViewById(rootView, id);
      if (viewH3 == null) {
        break missingId;
      }

      id = R.id.view_h4;
      View viewH4 = ViewBindings.findChildViewById(rootView, id);
      if (viewH4 == null) {
        break missingId;
      }

      id = R.id.view_w;
      View viewW = ViewBindings.findChildViewById(rootView, id);
      if (viewW == null) {
        break missingId;
      }

      id = R.id.view_w1;
      View viewW1 = ViewBindings.findChildViewById(rootView, id);
      if (viewW1 == null) {
        break missingId;
      }

      id = R.id.view_w4;
      View viewW4 = ViewBindings.findChildViewById(rootView, id);
      if (viewW4 == null) {
        break missingId;
      }

      // Throws ClassCastException if rootView is not a ConstraintLayout, even when all sixteen
      // children were found.
      return new DialogFileNamingBinding((ConstraintLayout) rootView, cbLocation, cbManholeReference,
          cbProjectName, tvExample, tvLocation, tvManholeReference, tvProjectName, viewH0,
          viewH1DebugModel, viewH2Fatigue, viewH3, viewH4, viewW, viewW1, viewW4);
    }
    // The id variable still holds the last ID tried, the one that was missing. Its resource name,
    // of the form package:id/entry, goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
