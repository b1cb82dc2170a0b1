/*
 * Binds the help-reminder dialog. bind looks up two TextViews under a LinearLayout root in order,
 * breaks out at the first absent id and throws naming it, and otherwise builds the binding. Both
 * inflate overloads inflate without attaching, add the view to the parent by hand when asked, and
 * then go through bind.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

/**
 * View binding for dialog_help_remind, written like the generated ones from its user: every field is a
 * view found by its id under the root.
 */
public final class DialogHelpRemindBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvTitleRemind;

  @NonNull
  public final TextView tvTitleContent;

  private DialogHelpRemindBinding(@NonNull LinearLayout rootView, @NonNull TextView tvTitleRemind, @NonNull TextView tvTitleContent) {
    this.rootView = rootView;
    this.tvTitleRemind = tvTitleRemind;
    this.tvTitleContent = tvTitleContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogHelpRemindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogHelpRemindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Parent is passed only for layout params; attachToParent true needs a non-null parent,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.dialog_help_remind, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogHelpRemindBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.tvTitleRemind;
      TextView tvTitleRemind = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleRemind == null) {
        break missingId;
      }

      // The id is tv_title_content with underscores while the field is tvTitleContent, unlike
      // tvTitleRemind, whose id matches its field name exactly.
      id = R.id.tv_title_content;
      TextView tvTitleContent = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleContent == null) {
        break missingId;
      }

      return new DialogHelpRemindBinding((LinearLayout) rootView, tvTitleRemind, tvTitleContent);
    }
    // Reached only through a break; id still holds the failed lookup, so the message names that
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
