/*
 * Binds the four views of the default file name dialog: a text input, a title, and two text
 * buttons. inflate creates the layout and hands its root to bind; bind resolves each child by id
 * and returns a binding only when all four are found, otherwise it throws naming the first missing
 * id.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class DialogDefaultFileNameBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText edtRemindMessage;

  @NonNull
  public final TextView tv2BtnCandelRemind;

  @NonNull
  public final TextView tv2BtnSureRemind;

  @NonNull
  public final TextView tvRemindTitle;

  private DialogDefaultFileNameBinding(@NonNull RelativeLayout rootView,
      @NonNull EditText edtRemindMessage, @NonNull TextView tv2BtnCandelRemind,
      @NonNull TextView tv2BtnSureRemind, @NonNull TextView tvRemindTitle) {
    this.rootView = rootView;
    this.edtRemindMessage = edtRemindMessage;
    this.tv2BtnCandelRemind = tv2BtnCandelRemind;
    this.tv2BtnSureRemind = tv2BtnSureRemind;
    this.tvRemindTitle = tvRemindTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogDefaultFileNameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogDefaultFileNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false to the inflater and then calling addView keeps the returned root equal to the
    // layout's own root, which bind needs. A null parent with attachToParent true throws.
    View root = inflater.inflate(R.layout.dialog_default_file_name, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogDefaultFileNameBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup so that, on a break, it identifies the first absent view;
    // the search stops there and later ids are never checked.
    missingId: {
      id = R.id.edt_remindMessage;
      EditText edtRemindMessage = ViewBindings.findChildViewById(rootView, id);
      if (edtRemindMessage == null) {
        break missingId;
      }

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

      id = R.id.tv_remindTitle;
      TextView tvRemindTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRemindTitle == null) {
        break missingId;
      }

      // Succeeds only after all four lookups return non-null; the root must be a RelativeLayout
      // for the cast.
      return new DialogDefaultFileNameBinding((RelativeLayout) rootView, edtRemindMessage,
          tv2BtnCandelRemind, tv2BtnSureRemind, tvRemindTitle);
    }
    // getResourceName turns the id into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
