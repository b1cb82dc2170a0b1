/*
 * View binding for a dialog that shows a QR image alongside title, message and time text views and
 * two text buttons. The inflate overloads load R.layout.dialog_show_uid_qr, attach it to parent
 * only on request, and pass it to bind. bind resolves the six children in a fixed order and stops
 * at the first missing one, throwing a NullPointerException with that child's resource name. The
 * button ids share names with views in the restore-factory layout, but here they are bound as
 * TextView, because each binding follows only its own layout.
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

public final class DialogShowUidQrBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgUIdQr;

  @NonNull
  public final TextView tv2BtnCandelRemind;

  @NonNull
  public final TextView tv2BtnSureRemind;

  @NonNull
  public final TextView tvUIdMessage;

  @NonNull
  public final TextView tvUIdTime;

  @NonNull
  public final TextView tvUIdTitle;

  /**
   * Private, so instances come only from bind after all six lookups succeeded.
   */
  private DialogShowUidQrBinding(@NonNull RelativeLayout rootView, @NonNull ImageView imgUIdQr,
      @NonNull TextView tv2BtnCandelRemind, @NonNull TextView tv2BtnSureRemind,
      @NonNull TextView tvUIdMessage, @NonNull TextView tvUIdTime, @NonNull TextView tvUIdTitle) {
    this.rootView = rootView;
    this.imgUIdQr = imgUIdQr;
    this.tv2BtnCandelRemind = tv2BtnCandelRemind;
    this.tv2BtnSureRemind = tv2BtnSureRemind;
    this.tvUIdMessage = tvUIdMessage;
    this.tvUIdTime = tvUIdTime;
    this.tvUIdTitle = tvUIdTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShowUidQrBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShowUidQrBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with false so bind receives the layout root, and parent only affects the layout
    // parameters.
    View root = inflater.inflate(R.layout.dialog_show_uid_qr, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShowUidQrBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // The lookups below are in a fixed order, and id keeps the last attempted one, so the
    // exception reports the first missing child.
    missingId: {
      id = R.id.img_uId_qr;
      ImageView imgUIdQr = ViewBindings.findChildViewById(rootView, id);
      if (imgUIdQr == null) {
        break missingId;
      }

      // Typed as TextView in this layout, unlike the ImageView with the same id name in the
      // restore-factory binding.
      id = R.id.tv2Btn_candelRemind;
      TextView tv2BtnCandelRemind = ViewBindings.findChildViewById(rootView, id);
      if (tv2BtnCandelRemind == null) {
        break missingId;
      }

      id = R.id.tv2Btn_sureRemind;
      TextView tv2BtnSureRemind = ViewBindings.findChildViewById(rootView, id);
      if (tv2BtnSureRemind == null) {
        break missingId;
      }

      id = R.id.tv_uIdMessage;
      TextView tvUIdMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvUIdMessage == null) {
        break missingId;
      }

      id = R.id.tv_uIdTime;
      TextView tvUIdTime = ViewBindings.findChildViewById(rootView, id);
      if (tvUIdTime == null) {
        break missingId;
      }

      id = R.id.tv_uIdTitle;
      TextView tvUIdTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvUIdTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout.
      return new DialogShowUidQrBinding((RelativeLayout) rootView, imgUIdQr, tv2BtnCandelRemind,
          tv2BtnSureRemind, tvUIdMessage, tvUIdTime, tvUIdTitle);
    }
    // For example, a missing tv_uIdTime leaves id at R.id.tv_uIdTime, and the message names that
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
