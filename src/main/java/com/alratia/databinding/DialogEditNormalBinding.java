/*
 * Holds typed references to the views of the dialog_edit_normal layout: an EditText for the
 * message, two TextViews named cancel and sure, and a title TextView. The inflate overloads build
 * the view tree from the layout resource and pass its root to bind. bind looks up each child by ID
 * in a fixed order and constructs the binding only when all four are found. Callers then use the
 * public fields, and getRoot returns the LinearLayout root.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class DialogEditNormalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText edtMessage;

  @NonNull
  public final TextView normalDialogCancel;

  @NonNull
  public final TextView normalDialogSure;

  @NonNull
  public final TextView tvTitle;

  private DialogEditNormalBinding(@NonNull LinearLayout rootView, @NonNull EditText edtMessage,
      @NonNull TextView normalDialogCancel, @NonNull TextView normalDialogSure,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.edtMessage = edtMessage;
    this.normalDialogCancel = normalDialogCancel;
    this.normalDialogSure = normalDialogSure;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditNormalBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's XML layout parameters are not applied to any container and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditNormalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed for layout parameters but attach is always false here. Attaching is
    // done by addView below, which needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_edit_normal, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditNormalBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its ID for the error message.
    int id;
    // Each failed lookup breaks out of this block to the throw below; success returns from inside
    // it, so the code after the block runs only when a view is missing.
    missingId: {
      id = R.id.edt_message;
      EditText edtMessage = ViewBindings.findChildViewById(rootView, id);
      if (edtMessage == null) {
        break missingId;
      }

      id = R.id.normal_dialog_cancel;
      TextView normalDialogCancel = ViewBindings.findChildViewById(rootView, id);
      if (normalDialogCancel == null) {
        break missingId;
      }

      id = R.id.normal_dialog_sure;
      TextView normalDialogSure = ViewBindings.findChildViewById(rootView, id);
      if (normalDialogSure == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new DialogEditNormalBinding((LinearLayout) rootView, edtMessage, normalDialogCancel,
          normalDialogSure, tvTitle);
    }
    // Converts the numeric ID into a name of the form package:id/entry, so the exception names the
    // absent view rather than an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
