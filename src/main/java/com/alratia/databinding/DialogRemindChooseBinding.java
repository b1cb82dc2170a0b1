/*
 * Binds a dialog_remind_choose tree, a RelativeLayout root holding four TextViews: a title, a
 * message and two tv2Btn controls. inflate builds the tree and calls bind. bind checks the four
 * IDs in the order listed and stops at the first missing one. Only when all four resolve does the
 * private constructor run.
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

public final class DialogRemindChooseBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Both tv2Btn fields are TextViews; this class sets no click listener on them, so a caller has
   * to set one.
   */
  @NonNull
  public final TextView tv2BtnCandelRemind;

  @NonNull
  public final TextView tv2BtnSureRemind;

  @NonNull
  public final TextView tvRemindMessage;

  @NonNull
  public final TextView tvRemindTitle;

  private DialogRemindChooseBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView tv2BtnCandelRemind, @NonNull TextView tv2BtnSureRemind,
      @NonNull TextView tvRemindMessage, @NonNull TextView tvRemindTitle) {
    this.rootView = rootView;
    this.tv2BtnCandelRemind = tv2BtnCandelRemind;
    this.tv2BtnSureRemind = tv2BtnSureRemind;
    this.tvRemindMessage = tvRemindMessage;
    this.tvRemindTitle = tvRemindTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRemindChooseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRemindChooseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies LayoutParams only; attaching below keeps bind working on the
    // RelativeLayout root.
    View root = inflater.inflate(R.layout.dialog_remind_choose, parent, false);
    // A true attachToParent needs a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRemindChooseBinding bind(@NonNull View rootView) {
    // Resolve each required child in order; the first missing one is reported by its ID.
    int id;
    // Example: with tv2Btn_candelRemind present and tv2Btn_sureRemind missing, the break leaves id
    // at R.id.tv2Btn_sureRemind, which the thrown message then names.
    missingId: {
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

      id = R.id.tv_remindMessage;
      TextView tvRemindMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvRemindMessage == null) {
        break missingId;
      }

      // tv_remindTitle is the same ID name used in the dialog_remind layout; R.id holds one value
      // per name, so both lookups search for the same integer.
      id = R.id.tv_remindTitle;
      TextView tvRemindTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRemindTitle == null) {
        break missingId;
      }

      // The cast requires rootView to be a RelativeLayout.
      return new DialogRemindChooseBinding((RelativeLayout) rootView, tv2BtnCandelRemind,
          tv2BtnSureRemind, tvRemindMessage, tvRemindTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
