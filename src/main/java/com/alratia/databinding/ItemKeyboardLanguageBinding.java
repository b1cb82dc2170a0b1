/*
 * Inflates the item_keyboard_language layout, or wraps one already inflated, and returns a holder
 * whose final fields point at its checkbox and three text views. Both inflate overloads lead to
 * bind. bind looks up every required child by id in a fixed order. It then either builds the
 * holder through the private constructor or throws, naming the first id it could not find. A
 * holder is never built with a missing view, so callers can use every field without null checks.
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

public final class ItemKeyboardLanguageBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose LinearLayout return type narrows the View that
   * ViewBinding requires.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbKeyboardLanguage;

  @NonNull
  public final TextView tvKeyboardLanguageConfigure;

  @NonNull
  public final TextView tvKeyboardLanguageLayouts;

  @NonNull
  public final TextView tvKeyboardLanguageName;

  private ItemKeyboardLanguageBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbKeyboardLanguage, @NonNull TextView tvKeyboardLanguageConfigure,
      @NonNull TextView tvKeyboardLanguageLayouts, @NonNull TextView tvKeyboardLanguageName) {
    this.rootView = rootView;
    this.cbKeyboardLanguage = cbKeyboardLanguage;
    this.tvKeyboardLanguageConfigure = tvKeyboardLanguageConfigure;
    this.tvKeyboardLanguageLayouts = tvKeyboardLanguageLayouts;
    this.tvKeyboardLanguageName = tvKeyboardLanguageName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemKeyboardLanguageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemKeyboardLanguageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attachToParent is true, so the call returns the
    // layout's own root rather than the parent, while a non-null parent still supplies matching
    // LayoutParams.
    View root = inflater.inflate(R.layout.item_keyboard_language, parent, false);
    // Attaching requires a non-null parent; with a null parent, addView fails here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemKeyboardLanguageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.cbKeyboardLanguage;
      CheckBox cbKeyboardLanguage = ViewBindings.findChildViewById(rootView, id);
      if (cbKeyboardLanguage == null) {
        break missingId;
      }

      id = R.id.tvKeyboardLanguageConfigure;
      TextView tvKeyboardLanguageConfigure = ViewBindings.findChildViewById(rootView, id);
      if (tvKeyboardLanguageConfigure == null) {
        break missingId;
      }

      id = R.id.tvKeyboardLanguageLayouts;
      TextView tvKeyboardLanguageLayouts = ViewBindings.findChildViewById(rootView, id);
      if (tvKeyboardLanguageLayouts == null) {
        break missingId;
      }

      id = R.id.tvKeyboardLanguageName;
      TextView tvKeyboardLanguageName = ViewBindings.findChildViewById(rootView, id);
      if (tvKeyboardLanguageName == null) {
        break missingId;
      }

      return new ItemKeyboardLanguageBinding((LinearLayout) rootView, cbKeyboardLanguage,
          tvKeyboardLanguageConfigure, tvKeyboardLanguageLayouts, tvKeyboardLanguageName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
