/*
 * View binding for the dialog_jimi_reset layout. The layout has a LinearLayout root, two EditText
 * fields (edtRealDistance, edtTestDistance) and three TextViews (tv2btnCancelDisOffset,
 * tv2btnSureDisOffset, tvDistanceOffset). inflate loads the layout with a parent only for layout
 * params, adds it to the parent if asked, then calls bind. bind resolves all five children by id,
 * in the order of its checks, before it builds the instance. A missing child stops the lookup and
 * raises a NullPointerException naming that id.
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

public final class DialogJimiResetBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText edtRealDistance;

  @NonNull
  public final EditText edtTestDistance;

  @NonNull
  public final TextView tv2btnCancelDisOffset;

  @NonNull
  public final TextView tv2btnSureDisOffset;

  @NonNull
  public final TextView tvDistanceOffset;

  /**
   * Private, so instances come only from bind after every view has been found, which keeps all
   * five fields non-null.
   */
  private DialogJimiResetBinding(@NonNull LinearLayout rootView,
      @NonNull EditText edtRealDistance, @NonNull EditText edtTestDistance,
      @NonNull TextView tv2btnCancelDisOffset, @NonNull TextView tv2btnSureDisOffset,
      @NonNull TextView tvDistanceOffset) {
    this.rootView = rootView;
    this.edtRealDistance = edtRealDistance;
    this.edtTestDistance = edtTestDistance;
    this.tv2btnCancelDisOffset = tv2btnCancelDisOffset;
    this.tv2btnSureDisOffset = tv2btnSureDisOffset;
    this.tvDistanceOffset = tvDistanceOffset;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogJimiResetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogJimiResetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching even when parent is given, so the layout params come from parent
    // but the view is added only below.
    View root = inflater.inflate(R.layout.dialog_jimi_reset, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true fails here with a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogJimiResetBinding bind(@NonNull View rootView) {
    // On the first required view that is missing, leave the block and report its id.
    int id;
    // Each step sets id before it searches the root's children, so when the code leaves the block
    // id is the first view not found; later views are not searched, so only one missing id is
    // reported.
    missingId: {
      id = R.id.edtRealDistance;
      EditText edtRealDistance = ViewBindings.findChildViewById(rootView, id);
      if (edtRealDistance == null) {
        break missingId;
      }

      id = R.id.edtTestDistance;
      EditText edtTestDistance = ViewBindings.findChildViewById(rootView, id);
      if (edtTestDistance == null) {
        break missingId;
      }

      id = R.id.tv2btnCancelDisOffset;
      TextView tv2btnCancelDisOffset = ViewBindings.findChildViewById(rootView, id);
      if (tv2btnCancelDisOffset == null) {
        break missingId;
      }

      id = R.id.tv2btnSureDisOffset;
      TextView tv2btnSureDisOffset = ViewBindings.findChildViewById(rootView, id);
      if (tv2btnSureDisOffset == null) {
        break missingId;
      }

      id = R.id.tvDistanceOffset;
      TextView tvDistanceOffset = ViewBindings.findChildViewById(rootView, id);
      if (tvDistanceOffset == null) {
        break missingId;
      }

      // Reached only when all five lookups succeeded; the cast requires the layout root to be a
      // LinearLayout.
      return new DialogJimiResetBinding((LinearLayout) rootView, edtRealDistance, edtTestDistance,
          tv2btnCancelDisOffset, tv2btnSureDisOffset, tvDistanceOffset);
    }
    // Converts the id into its resource name so the exception identifies which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
