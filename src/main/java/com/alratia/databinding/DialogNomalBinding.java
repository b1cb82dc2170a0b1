/*
 * Holds typed references to the five views of the dialog_nomal layout without the data binding
 * runtime. inflate produces the root view, and bind looks up each child by id, creating the holder
 * only when all five are present. A missing view ends the lookups and raises an exception naming
 * its resource. A root that is not a RelativeLayout fails at the cast.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

@SuppressWarnings("unchecked")
public final class DialogNomalBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView img2BtnCancelNormalDialog;

  @NonNull
  public final TextView normalDialogCancel;

  @NonNull
  public final TextView normalDialogMessage;

  @NonNull
  public final TextView normalDialogSure;

  @NonNull
  public final TextView normalDialogTitle;

  private DialogNomalBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView img2BtnCancelNormalDialog, @NonNull TextView normalDialogCancel,
      @NonNull TextView normalDialogMessage, @NonNull TextView normalDialogSure,
      @NonNull TextView normalDialogTitle) {
    this.rootView = rootView;
    this.img2BtnCancelNormalDialog = img2BtnCancelNormalDialog;
    this.normalDialogCancel = normalDialogCancel;
    this.normalDialogMessage = normalDialogMessage;
    this.normalDialogSure = normalDialogSure;
    this.normalDialogTitle = normalDialogTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNomalBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogNomalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false so the call returns the inflated root rather than parent.
    // Attaching, when asked for, happens on the next lines.
    View root = inflater.inflate(R.layout.dialog_nomal, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogNomalBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // Any break skips the return and falls through to the exception, with id still set to the
    // lookup that failed.
    missingId: {
      id = R.id.img2Btn_cancel_normalDialog;
      ImageView img2BtnCancelNormalDialog = ViewBindings.findChildViewById(rootView, id);
      if (img2BtnCancelNormalDialog == null) {
        break missingId;
      }

      id = R.id.normal_dialog_cancel;
      TextView normalDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (normalDialogCancel == null) {
        break missingId;
      }

      id = R.id.normal_dialog_message;
      TextView normalDialogMessage = ViewBindings.findChildViewById(rootView, id);
      if (normalDialogMessage == null) {
        break missingId;
      }

      id = R.id.normal_dialog_sure;
      TextView normalDialogSure = ViewBindings.findChildViewById(rootView, id);
      if (normalDialogSure == null) {
        break missingId;
      }

      id = R.id.normal_dialog_title;
      TextView normalDialogTitle = ViewBindings.findChildViewById(rootView, id);
      if (normalDialogTitle == null) {
        break missingId;
      }

      // Reached only after all five lookups return non-null views.
      return new DialogNomalBinding((RelativeLayout) rootView, img2BtnCancelNormalDialog,
          normalDialogCancel, normalDialogMessage, normalDialogSure, normalDialogTitle);
    }
    // For example, if the layout has no normal_dialog_sure, the block stops at that lookup and the
    // message carries that id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
