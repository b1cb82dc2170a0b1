/*
 * Holds typed references to the ten child views of the item_text_overlay_setting layout under a
 * ConstraintLayout root: a free-text field, two position texts, a LinearLayout, three spinners,
 * two switches and a name text. Instances come from inflate, which inflates the layout, optionally
 * attaches it and then calls bind, or from bind directly on an existing view. bind resolves each
 * child by id in declaration order. It stops at the first one that is absent and throws a
 * NullPointerException naming it, so it never returns a partly built binding. All fields are final
 * and set once in the private constructor.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class ItemTextOverlaySettingBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts its argument to ConstraintLayout, so a root of another type
   * throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText etFreeText;

  /**
   * etPositionX and etPositionY are typed as TextView, not EditText, so only TextView members are
   * reachable through them without a cast.
   */
  @NonNull
  public final TextView etPositionX;

  @NonNull
  public final TextView etPositionY;

  @NonNull
  public final LinearLayout llSetView;

  @NonNull
  public final Spinner spinnerAlignment;

  @NonNull
  public final Spinner spinnerBackgroundColor;

  @NonNull
  public final Spinner spinnerTextColor;

  @NonNull
  public final Switch switchLiveView;

  @NonNull
  public final Switch switchRecording;

  @NonNull
  public final TextView tvName;

  private ItemTextOverlaySettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditText etFreeText, @NonNull TextView etPositionX, @NonNull TextView etPositionY,
      @NonNull LinearLayout llSetView, @NonNull Spinner spinnerAlignment,
      @NonNull Spinner spinnerBackgroundColor, @NonNull Spinner spinnerTextColor,
      @NonNull Switch switchLiveView, @NonNull Switch switchRecording, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.etFreeText = etFreeText;
    this.etPositionX = etPositionX;
    this.etPositionY = etPositionY;
    this.llSetView = llSetView;
    this.spinnerAlignment = spinnerAlignment;
    this.spinnerBackgroundColor = spinnerBackgroundColor;
    this.spinnerTextColor = spinnerTextColor;
    this.switchLiveView = switchLiveView;
    this.switchRecording = switchRecording;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTextOverlaySettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attachment, the returned view is detached, and the caller has to add
    // it to a container before it is shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTextOverlaySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here. parent only supplies layout params, and attachment
    // happens below so that root stays the inflated layout itself.
    View root = inflater.inflate(R.layout.item_text_overlay_setting, parent, false);
    if (attachToParent) {
      // There is no null check, so attachToParent true with a null parent throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTextOverlaySettingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Each assignment to id comes before its lookup, so a break leaves id pointing at the view
      // that was not found.
      id = R.id.etFreeText;
      // ViewBindings.findChildViewById searches the children of rootView, not rootView itself.
      EditText etFreeText = ViewBindings.findChildViewById(rootView, id);
      if (etFreeText == null) {
        break missingId;
      }

      id = R.id.etPositionX;
      TextView etPositionX = ViewBindings.findChildViewById(rootView, id);
      if (etPositionX == null) {
        break missingId;
      }

      id = R.id.etPositionY;
      TextView etPositionY = ViewBindings.findChildViewById(rootView, id);
      if (etPositionY == null) {
        break missingId;
      }

      id = R.id.llSetView;
      LinearLayout llSetView = ViewBindings.findChildViewById(rootView, id);
      if (llSetView == null) {
        break missingId;
      }

      id = R.id.spinnerAlignment;
      Spinner spinnerAlignment = ViewBindings.findChildViewById(rootView, id);
      if (spinnerAlignment == null) {
        break missingId;
      }

      id = R.id.spinnerBackgroundColor;
      Spinner spinnerBackgroundColor = ViewBindings.findChildViewById(rootView, id);
      if (spinnerBackgroundColor == null) {
        break missingId;
      }

      id = R.id.spinnerTextColor;
      Spinner spinnerTextColor = ViewBindings.findChildViewById(rootView, id);
      if (spinnerTextColor == null) {
        break missingId;
      }

      id = R.id.switchLiveView;
      Switch switchLiveView = ViewBindings.findChildViewById(rootView, id);
      if (switchLiveView == null) {
        break missingId;
      }

      id = R.id.switchRecording;
      Switch switchRecording = ViewBindings.findChildViewById(rootView, id);
      if (switchRecording == null) {
        break missingId;
      }

      id = R.id.tvName;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // Reached only when all ten lookups returned non-null views; this is the only path that
      // constructs the binding.
      return new ItemTextOverlaySettingBinding((ConstraintLayout) rootView, etFreeText, etPositionX,
          etPositionY, llSetView, spinnerAlignment, spinnerBackgroundColor, spinnerTextColor,
          switchLiveView, switchRecording, tvName);
    }
    // Example: if etFreeText through switchLiveView are found but switchRecording is not, id holds
    // R.id.switchRecording and its resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
