/*
 * Holds typed references to the dialog_firmware_confirm layout: cancel and confirm text views, a
 * force check box and a message text view. The inflate overloads build the tree from the layout
 * resource and hand the root to bind. bind checks each of the four IDs in turn and either builds
 * the binding or throws, naming the first ID it could not find. getRoot returns the LinearLayout
 * root.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class DialogFirmwareConfirmBinding implements ViewBinding {
  /**
   * Private; exposed only through getRoot, and typed LinearLayout by the cast in bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView firmwareCancel;

  @NonNull
  public final TextView firmwareConfirm;

  @NonNull
  public final CheckBox firmwareForce;

  @NonNull
  public final TextView firmwareMessage;

  private DialogFirmwareConfirmBinding(@NonNull LinearLayout rootView,
      @NonNull TextView firmwareCancel, @NonNull TextView firmwareConfirm,
      @NonNull CheckBox firmwareForce, @NonNull TextView firmwareMessage) {
    this.rootView = rootView;
    this.firmwareCancel = firmwareCancel;
    this.firmwareConfirm = firmwareConfirm;
    this.firmwareForce = firmwareForce;
    this.firmwareMessage = firmwareMessage;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFirmwareConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root's XML layout parameters are not resolved
    // against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFirmwareConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false during inflation; attaching is done by addView below, which needs a
    // non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_firmware_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFirmwareConfirmBinding bind(@NonNull View rootView) {
    // On the first missing child view, id holds its ID for the error message.
    int id;
    // A missing view breaks out to the throw after this block; the return inside is reached only
    // when all four lookups succeed.
    missingId: {
      id = R.id.firmwareCancel;
      TextView firmwareCancel = ViewBindings.findChildViewById(rootView, id);
      if (firmwareCancel == null) {
        break missingId;
      }

      id = R.id.firmwareConfirm;
      TextView firmwareConfirm = ViewBindings.findChildViewById(rootView, id);
      if (firmwareConfirm == null) {
        break missingId;
      }

      id = R.id.firmwareForce;
      // Typed as CheckBox, so a view with this ID of another type fails with ClassCastException
      // instead of returning null.
      CheckBox firmwareForce = ViewBindings.findChildViewById(rootView, id);
      if (firmwareForce == null) {
        break missingId;
      }

      id = R.id.firmwareMessage;
      TextView firmwareMessage = ViewBindings.findChildViewById(rootView, id);
      if (firmwareMessage == null) {
        break missingId;
      }

      // The root itself is not looked up by ID; it is cast directly and must be a LinearLayout.
      return new DialogFirmwareConfirmBinding((LinearLayout) rootView, firmwareCancel,
          firmwareConfirm, firmwareForce, firmwareMessage);
    }
    // Reports the ID of the first missing view, in the order firmwareCancel, firmwareConfirm,
    // firmwareForce, firmwareMessage, as a name of the form package:id/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
