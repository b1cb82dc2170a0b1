/*
 * Holds typed references to the nine views of the dialog_minmax_set layout without using the data
 * binding runtime. inflate creates the root view and passes it to bind. bind looks up each
 * required view by id under that root and builds the holder only when every lookup succeeds;
 * otherwise it throws an exception naming the id that was not found. The root must be a
 * RelativeLayout, because bind casts it.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

@SuppressWarnings("unchecked")
public final class DialogMinmaxSetBinding implements ViewBinding {
  /**
   * Kept private and returned only through getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final EditText edtMaxValue;

  @NonNull
  public final EditText edtMinValue;

  @NonNull
  public final ImageView imgCancelValueSet;

  @NonNull
  public final LinearLayout llMaxValueContain;

  @NonNull
  public final TextView tv2BtnMinMaxValueSet;

  @NonNull
  public final TextView tvMinValueTitle;

  @NonNull
  public final TextView tvSymbolFN;

  @NonNull
  public final TextView tvTitleValueSet;

  @NonNull
  public final TextView tvUnitOfvalue;

  private DialogMinmaxSetBinding(@NonNull RelativeLayout rootView, @NonNull EditText edtMaxValue,
      @NonNull EditText edtMinValue, @NonNull ImageView imgCancelValueSet,
      @NonNull LinearLayout llMaxValueContain, @NonNull TextView tv2BtnMinMaxValueSet,
      @NonNull TextView tvMinValueTitle, @NonNull TextView tvSymbolFN,
      @NonNull TextView tvTitleValueSet, @NonNull TextView tvUnitOfvalue) {
    this.rootView = rootView;
    this.edtMaxValue = edtMaxValue;
    this.edtMinValue = edtMinValue;
    this.imgCancelValueSet = imgCancelValueSet;
    this.llMaxValueContain = llMaxValueContain;
    this.tv2BtnMinMaxValueSet = tv2BtnMinMaxValueSet;
    this.tvMinValueTitle = tvMinValueTitle;
    this.tvSymbolFN = tvSymbolFN;
    this.tvTitleValueSet = tvTitleValueSet;
    this.tvUnitOfvalue = tvUnitOfvalue;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogMinmaxSetBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attach, the root has no parent layout params and the caller must add
    // it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMinmaxSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach false even when attachToParent is true. That way the call returns the
    // inflated root itself, not the parent, and the root can be passed to bind.
    View root = inflater.inflate(R.layout.dialog_minmax_set, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null or this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMinmaxSetBinding bind(@NonNull View rootView) {
    // Stops at the first missing view and reports its resource name.
    int id;
    // id is reassigned before each lookup, so after a break it still holds the id of the view that
    // was not found. Any break skips the constructor call and lands on the throw below.
    missingId: {
      id = R.id.edt_maxValue;
      // findChildViewById searches rootView's descendants for this id and returns null when none
      // matches.
      EditText edtMaxValue = ViewBindings.findChildViewById(rootView, id);
      if (edtMaxValue == null) {
        break missingId;
      }

      id = R.id.edt_minValue;
      EditText edtMinValue = ViewBindings.findChildViewById(rootView, id);
      if (edtMinValue == null) {
        break missingId;
      }

      id = R.id.img_cancelValueSet;
      ImageView imgCancelValueSet = ViewBindings.findChildViewById(rootView, id);
      if (imgCancelValueSet == null) {
        break missingId;
      }

      id = R.id.llMaxValueContain;
      LinearLayout llMaxValueContain = ViewBindings.findChildViewById(rootView, id);
      if (llMaxValueContain == null) {
        break missingId;
      }

      id = R.id.tv2Btn_minMaxValueSet;
      TextView tv2BtnMinMaxValueSet = ViewBindings.findChildViewById(rootView, id);
      if (tv2BtnMinMaxValueSet == null) {
        break missingId;
      }

      id = R.id.tvMinValueTitle;
      TextView tvMinValueTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvMinValueTitle == null) {
        break missingId;
      }

      id = R.id.tvSymbolFN;
      TextView tvSymbolFN = ViewBindings.findChildViewById(rootView, id);
      if (tvSymbolFN == null) {
        break missingId;
      }

      id = R.id.tv_titleValueSet;
      TextView tvTitleValueSet = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleValueSet == null) {
        break missingId;
      }

      id = R.id.tv_unitOfvalue;
      TextView tvUnitOfvalue = ViewBindings.findChildViewById(rootView, id);
      if (tvUnitOfvalue == null) {
        break missingId;
      }

      // Reached only when all nine lookups return views. The cast throws ClassCastException if the
      // root is not a RelativeLayout.
      return new DialogMinmaxSetBinding((RelativeLayout) rootView, edtMaxValue, edtMinValue,
          imgCancelValueSet, llMaxValueContain, tv2BtnMinMaxValueSet, tvMinValueTitle, tvSymbolFN,
          tvTitleValueSet, tvUnitOfvalue);
    }
    // getResourceName gives the id's full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
