/*
 * Wraps the item_quickmenu_help_macro layout, a FrameLayout root holding one description TextView.
 * Views are looked up once in bind, and both inflate overloads route through it.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class ItemQuickmenuHelpMacroBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView tvMacroHelpDescription;

  private ItemQuickmenuHelpMacroBinding(@NonNull FrameLayout rootView,
      @NonNull TextView tvMacroHelpDescription) {
    this.rootView = rootView;
    this.tvMacroHelpDescription = tvMacroHelpDescription;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemQuickmenuHelpMacroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemQuickmenuHelpMacroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached and added by hand afterwards. A caller who passes
    // attachToParent true must therefore also pass a non-null parent.
    View root = inflater.inflate(R.layout.item_quickmenu_help_macro, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemQuickmenuHelpMacroBinding bind(@NonNull View rootView) {
    // The labeled block keeps the id being looked up. A failed lookup breaks out with that id in
    // hand, so the exception can name it.
    int id;
    missingId: {
      id = R.id.tvMacroHelpDescription;
      TextView tvMacroHelpDescription = ViewBindings.findChildViewById(rootView, id);
      if (tvMacroHelpDescription == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout.
      return new ItemQuickmenuHelpMacroBinding((FrameLayout) rootView, tvMacroHelpDescription);
    }
    // Converting the id to its resource name makes the error message show which view is missing
    // rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
