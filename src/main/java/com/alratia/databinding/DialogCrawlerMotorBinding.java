/*
 * Gives typed access to the crawler motor dialog's views: three TextViews (cancel, max motor,
 * save) and seven plain Views. It either inflates the dialog layout or binds an already-inflated
 * root. bind looks up every child by id in a fixed order and fails on the first one that is
 * absent, so a returned instance always has all ten fields non-null.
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

public final class DialogCrawlerMotorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvMaxMotor;

  @NonNull
  public final TextView tvSave;

  @NonNull
  public final View viewBh;

  @NonNull
  public final View viewBottom;

  @NonNull
  public final View viewH0;

  @NonNull
  public final View viewH1DebugModel;

  @NonNull
  public final View viewH2Fatigue;

  @NonNull
  public final View viewRw;

  @NonNull
  public final View viewW;

  /**
   * Private so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private DialogCrawlerMotorBinding(@NonNull ConstraintLayout rootView, @NonNull TextView tvCancel,
      @NonNull TextView tvMaxMotor, @NonNull TextView tvSave, @NonNull View viewBh,
      @NonNull View viewBottom, @NonNull View viewH0, @NonNull View viewH1DebugModel,
      @NonNull View viewH2Fatigue, @NonNull View viewRw, @NonNull View viewW) {
    this.rootView = rootView;
    this.tvCancel = tvCancel;
    this.tvMaxMotor = tvMaxMotor;
    this.tvSave = tvSave;
    this.viewBh = viewBh;
    this.viewBottom = viewBottom;
    this.viewH0 = viewH0;
    this.viewH1DebugModel = viewH1DebugModel;
    this.viewH2Fatigue = viewH2Fatigue;
    this.viewRw = viewRw;
    this.viewW = viewW;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCrawlerMotorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCrawlerMotorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches manually so bind receives this layout's root rather than the
    // parent; attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_crawler_motor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCrawlerMotorBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets any failed lookup jump straight to the error path with id still
    // holding the id that was not found.
    missingId: {
      id = R.id.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvMaxMotor;
      TextView tvMaxMotor = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxMotor == null) {
        break missingId;
      }

      id = R.id.tvSave;
      TextView tvSave = ViewBindings.findChildViewById(rootView, id);
      if (tvSave == null) {
        break missingId;
      }

      // The remaining seven ids are looked up as plain View, so any view class in the layout
      // satisfies them; only the first three must be TextViews.
      id = R.id.view_bh;
      View viewBh = ViewBindings.findChildViewById(rootView, id);
      if (viewBh == null) {
        break missingId;
      }

      id = R.id.view_bottom;
      View viewBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewBottom == null) {
        break missingId;
      }

      id = R.id.view_h0;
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

      id = R.id.view_rw;
      View viewRw = ViewBindings.findChildViewById(rootView, id);
      if (viewRw == null) {
        break missingId;
      }

      id = R.id.view_w;
      View viewW = ViewBindings.findChildViewById(rootView, id);
      if (viewW == null) {
        break missingId;
      }

      // Casting rootView to ConstraintLayout fails with a ClassCastException if the layout's root
      // is a different type.
      return new DialogCrawlerMotorBinding((ConstraintLayout) rootView, tvCancel, tvMaxMotor,
          tvSave, viewBh, viewBottom, viewH0, viewH1DebugModel, viewH2Fatigue, viewRw, viewW);
    }
    // Turns the failing id into its resource name, so the message names the view instead of
    // printing a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
