/*
 * View binding for the dialog_keyboard_languages layout, a ScrollView root whose only bound child
 * is the LinearLayout keyboardLanguageRows. inflate loads the layout, adds it to the parent if
 * asked, then calls bind, which looks up that one child by id. If the child is missing, bind
 * throws a NullPointerException with the resource name.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class DialogKeyboardLanguagesBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout keyboardLanguageRows;

  private DialogKeyboardLanguagesBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout keyboardLanguageRows) {
    this.rootView = rootView;
    this.keyboardLanguageRows = keyboardLanguageRows;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogKeyboardLanguagesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogKeyboardLanguagesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached; attachToParent true with a null parent makes addView throw.
    View root = inflater.inflate(R.layout.dialog_keyboard_languages, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogKeyboardLanguagesBinding bind(@NonNull View rootView) {
    // Only one view is required, so a single null check replaces the labeled-block pattern used
    // for several views.
    LinearLayout keyboardLanguageRows = ViewBindings.findChildViewById(rootView, R.id.keyboardLanguageRows);
    if (keyboardLanguageRows == null) {
      String missingId = rootView.getResources().getResourceName(R.id.keyboardLanguageRows);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires the layout root to be a ScrollView.
    return new DialogKeyboardLanguagesBinding((ScrollView) rootView, keyboardLanguageRows);
  }
}
