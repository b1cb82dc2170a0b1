/*
 * Holds typed references to the views of the activity_welcome2 layout: a logo image, five text
 * views and four plain spacer views under a ConstraintLayout root. Callers either inflate the
 * layout through one of the two inflate overloads, which both end in bind, or pass an already
 * inflated view to bind directly. bind looks up every view by id and builds the instance only when
 * all ten are present; otherwise it throws, so a returned binding never holds a null field.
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

public final class ActivityWelcome2Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgLogoNsp3ct;

  @NonNull
  public final TextView tv2btnHelp;

  @NonNull
  public final TextView tv2btnLibrary;

  @NonNull
  public final TextView tv2btnProject;

  @NonNull
  public final TextView tv2btnQucikStart;

  @NonNull
  public final TextView tv2btnSetting;

  @NonNull
  public final View viewSpace1;

  @NonNull
  public final View viewSpace2;

  @NonNull
  public final View viewSpace3;

  @NonNull
  public final View viewSpace4;

  private ActivityWelcome2Binding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView imgLogoNsp3ct, @NonNull TextView tv2btnHelp,
      @NonNull TextView tv2btnLibrary, @NonNull TextView tv2btnProject,
      @NonNull TextView tv2btnQucikStart, @NonNull TextView tv2btnSetting,
      @NonNull View viewSpace1, @NonNull View viewSpace2, @NonNull View viewSpace3,
      @NonNull View viewSpace4) {
    this.rootView = rootView;
    this.imgLogoNsp3ct = imgLogoNsp3ct;
    this.tv2btnHelp = tv2btnHelp;
    this.tv2btnLibrary = tv2btnLibrary;
    this.tv2btnProject = tv2btnProject;
    this.tv2btnQucikStart = tv2btnQucikStart;
    this.tv2btnSetting = tv2btnSetting;
    this.viewSpace1 = viewSpace1;
    this.viewSpace2 = viewSpace2;
    this.viewSpace3 = viewSpace3;
    this.viewSpace4 = viewSpace4;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityWelcome2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the XML root's layout params have no container to be resolved
    // against, and the root is left detached for the caller to place, for example with
    // setContentView(binding.getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWelcome2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that root is this layout's own root view and not
    // parent; parent, when given, only supplies layout params, and attaching happens separately
    // below.
    View root = inflater.inflate(R.layout.activity_welcome2, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it; addView
    // with no index appends the root after parent's existing children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWelcome2Binding bind(@NonNull View rootView) {
    // Holds the id currently being looked up; when a lookup fails, the labeled block is left with
    // id still set to that view's id, which the error below reports.
    int id;
    missingId: {
      // Lookups run in field order and stop at the first missing view, so if both tv2btnHelp and
      // viewSpace4 are absent only tv2btnHelp's id is reported.
      id = R.id.imgLogoNsp3ct;
      ImageView imgLogoNsp3ct = ViewBindings.findChildViewById(rootView, id);
      if (imgLogoNsp3ct == null) {
        break missingId;
      }

      id = R.id.tv2btnHelp;
      TextView tv2btnHelp = ViewBindings.findChildViewById(rootView, id);
      if (tv2btnHelp == null) {
        break missingId;
      }

      id = R.id.tv2btnLibrary;
      TextView tv2btnLibrary = ViewBindings.findChildViewById(rootView, id);
      if (tv2btnLibrary == null) {
        break missingId;
      }

      id = R.id.tv2btnProject;
      TextView tv2btnProject = ViewBindings.findChildViewById(rootView, id);
      if (tv2btnProject == null) {
        break missingId;
      }

      id = R.id.tv2btnQucikStart;
      TextView tv2btnQucikStart = ViewBindings.findChildViewById(rootView, id);
      if (tv2btnQucikStart == null) {
        break missingId;
      }

      id = R.id.tv2btnSetting;
      TextView tv2btnSetting = ViewBindings.findChildViewById(rootView, id);
      if (tv2btnSetting == null) {
        break missingId;
      }

      id = R.id.viewSpace1;
      View viewSpace1 = ViewBindings.findChildViewById(rootView, id);
      if (viewSpace1 == null) {
        break missingId;
      }

      id = R.id.viewSpace2;
      View viewSpace2 = ViewBindings.findChildViewById(rootView, id);
      if (viewSpace2 == null) {
        break missingId;
      }

      id = R.id.viewSpace3;
      View viewSpace3 = ViewBindings.findChildViewById(rootView, id);
      if (viewSpace3 == null) {
        break missingId;
      }

      id = R.id.viewSpace4;
      View viewSpace4 = ViewBindings.findChildViewById(rootView, id);
      if (viewSpace4 == null) {
        break missingId;
      }

      // The root is cast without a check; a root that is not a ConstraintLayout raises
      // ClassCastException here instead of the missing-view error.
      return new ActivityWelcome2Binding((ConstraintLayout) rootView, imgLogoNsp3ct, tv2btnHelp,
          tv2btnLibrary, tv2btnProject, tv2btnQucikStart, tv2btnSetting, viewSpace1, viewSpace2,
          viewSpace3, viewSpace4);
    }
    // Reached only through a break: getResourceName turns the int id into its full
    // package:type/entry name, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
