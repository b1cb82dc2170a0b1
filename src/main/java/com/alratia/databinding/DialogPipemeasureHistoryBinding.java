/*
 * Wraps the dialog_pipemeasure_history layout, a RelativeLayout root with fifteen required views:
 * a CheckBox, two LinearLayouts, a RecyclerView and eleven TextViews. inflate builds the tree and
 * defers to bind. bind resolves the views in field order and either constructs the binding from
 * all of them or throws, naming the first one not found. Fields are public and final, so callers
 * use them directly, and getRoot returns the root that bind received.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class DialogPipemeasureHistoryBinding implements ViewBinding {
  /**
   * Layout root; bind casts to RelativeLayout, so a root of another type throws
   * ClassCastException.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox cbCheckAll;

  /**
   * llEnd and llHead1 are both LinearLayouts told apart only by their ids, so each must carry the
   * right id in the layout.
   */
  @NonNull
  public final LinearLayout llEnd;

  @NonNull
  public final LinearLayout llHead1;

  @NonNull
  public final RecyclerView recyDaty;

  /**
   * The three tv2btn views are declared, looked up and passed to the constructor in the same
   * relative order.
   */
  @NonNull
  public final TextView tv2btnCancel;

  @NonNull
  public final TextView tv2btnDelete;

  @NonNull
  public final TextView tv2btnExcel;

  /**
   * The tvTitle headers are resolved after the buttons, in the order of these declarations.
   */
  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitleDistance;

  @NonNull
  public final TextView tvTitleFileName;

  @NonNull
  public final TextView tvTitleProjectName;

  @NonNull
  public final TextView tvTitleResult;

  @NonNull
  public final TextView tvTitleTime;

  @NonNull
  public final TextView tvTitleType;

  @NonNull
  public final TextView tvTitlesStartEndManhole;

  /**
   * Private, so every instance is built by bind with all fifteen views non-null.
   */
  private DialogPipemeasureHistoryBinding(@NonNull RelativeLayout rootView,
      @NonNull CheckBox cbCheckAll, @NonNull LinearLayout llEnd, @NonNull LinearLayout llHead1,
      @NonNull RecyclerView recyDaty, @NonNull TextView tv2btnCancel,
      @NonNull TextView tv2btnDelete, @NonNull TextView tv2btnExcel, @NonNull TextView tvTitle,
      @NonNull TextView tvTitleDistance, @NonNull TextView tvTitleFileName,
      @NonNull TextView tvTitleProjectName, @NonNull TextView tvTitleResult,
      @NonNull TextView tvTitleTime, @NonNull TextView tvTitleType,
      @NonNull TextView tvTitlesStartEndManhole) {
    this.rootView = rootView;
    this.cbCheckAll = cbCheckAll;
    this.llEnd = llEnd;
    this.llHead1 = llHead1;
    this.recyDaty = recyDaty;
    this.tv2btnCancel = tv2btnCancel;
    this.tv2btnDelete = tv2btnDelete;
    this.tv2btnExcel = tv2btnExcel;
    this.tvTitle = tvTitle;
    this.tvTitleDistance = tvTitleDistance;
    this.tvTitleFileName = tvTitleFileName;
    this.tvTitleProjectName = tvTitleProjectName;
    this.tvTitleResult = tvTitleResult;
    this.tvTitleTime = tvTitleTime;
    this.tvTitleType = tvTitleType;
    this.tvTitlesStartEndManhole = tvTitlesStartEndManhole;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPipemeasureHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPipemeasureHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached; when attachToParent is true, addView attaches the root, so parent must
    // then be non-null.
    View root = inflater.inflate(R.layout.dialog_pipemeasure_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPipemeasureHistoryBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups run top to bottom, and the first null breaks out with id still naming that view. For
    // example, if only tvTitleResult is absent, the eleven lookups before it succeed and the
    // message names tvTitleResult.
    missingId: {
      id = R.id.cb_check_all;
      CheckBox cbCheckAll = ViewBindings.findChildViewById(rootView, id);
      if (cbCheckAll == null) {
        break missingId;
      }

      id = R.id.llEnd;
      LinearLayout llEnd = ViewBindings.findChildViewById(rootView, id);
      if (llEnd == null) {
        break missingId;
      }

      id = R.id.llHead1;
      LinearLayout llHead1 = ViewBindings.findChildViewById(rootView, id);
      if (llHead1 == null) {
        break missingId;
      }

      id = R.id.recyDaty;
      RecyclerView recyDaty = ViewBindings.findChildViewById(rootView, id);
      if (recyDaty == null) {
        break missingId;
      }

      id = R.id.tv2btnCancel;
      TextView tv2btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (tv2btnCancel == null) {
        break missingId;
      }

      id = R.id.tv2btnDelete;
      TextView tv2btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (tv2btnDelete == null) {
        break missingId;
      }

      id = R.id.tv2btnExcel;
      TextView tv2btnExcel = ViewBindings.findChildViewById(rootView, id);
      if (tv2btnExcel == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTitleDistance;
      TextView tvTitleDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleDistance == null) {
        break missingId;
      }

      id = R.id.tvTitleFileName;
      TextView tvTitleFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleFileName == null) {
        break missingId;
      }

      id = R.id.tvTitleProjectName;
      TextView tvTitleProjectName = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleProjectName == null) {
        break missingId;
      }

      id = R.id.tvTitleResult;
      TextView tvTitleResult = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleResult == null) {
        break missingId;
      }

      id = R.id.tvTitleTime;
      TextView tvTitleTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleTime == null) {
        break missingId;
      }

      id = R.id.tvTitleType;
      TextView tvTitleType = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleType == null) {
        break missingId;
      }

      id = R.id.tvTitlesStartEndManhole;
      TextView tvTitlesStartEndManhole = ViewBindings.findChildViewById(rootView, id);
      if (tvTitlesStartEndManhole == null) {
        break missingId;
      }

      // Reached only after all fifteen lookups succeed; the arguments follow the constructor's
      // parameter order.
      return new DialogPipemeasureHistoryBinding((RelativeLayout) rootView, cbCheckAll, llEnd,
          llHead1, recyDaty, tv2btnCancel, tv2btnDelete, tv2btnExcel, tvTitle, tvTitleDistance,
          tvTitleFileName, tvTitleProjectName, tvTitleResult, tvTitleTime, tvTitleType,
          tvTitlesStartEndManhole);
    }
    // Runs only after a break; getResourceName expands id into its full resource name, so the
    // thrown NullPointerException identifies the absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
