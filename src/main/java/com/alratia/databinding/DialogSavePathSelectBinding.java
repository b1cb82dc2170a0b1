/*
 * View binding for the save-path selection dialog, which has a RelativeLayout root. bind looks up
 * six required children by id and wraps them, while both inflate overloads load
 * R.layout.dialog_save_path_select and pass the result to bind. The lookups run in a fixed order
 * inside a labeled block. The first lookup that returns null breaks out with its id still set, and
 * the method turns that id into a resource name and throws a NullPointerException. A successful
 * result exposes the views as public final fields and the root through getRoot.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class DialogSavePathSelectBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView imgCancelPathChoose;

  @NonNull
  public final LinearLayout llContainMenu;

  @NonNull
  public final RecyclerView recyclerPathChoose;

  @NonNull
  public final TextView tvCancelPahtSelect;

  @NonNull
  public final TextView tvRefershPahtSelect;

  @NonNull
  public final TextView tvSurePahtSelect;

  /**
   * Private, so only bind creates instances, and only after every lookup has succeeded, which
   * keeps every field non-null.
   */
  private DialogSavePathSelectBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView imgCancelPathChoose, @NonNull LinearLayout llContainMenu,
      @NonNull RecyclerView recyclerPathChoose, @NonNull TextView tvCancelPahtSelect,
      @NonNull TextView tvRefershPahtSelect, @NonNull TextView tvSurePahtSelect) {
    this.rootView = rootView;
    this.imgCancelPathChoose = imgCancelPathChoose;
    this.llContainMenu = llContainMenu;
    this.recyclerPathChoose = recyclerPathChoose;
    this.tvCancelPahtSelect = tvCancelPahtSelect;
    this.tvRefershPahtSelect = tvRefershPahtSelect;
    this.tvSurePahtSelect = tvSurePahtSelect;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSavePathSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSavePathSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false still lets parent supply layout parameters, but it returns the layout's
    // own root rather than parent, so bind receives the right view.
    View root = inflater.inflate(R.layout.dialog_save_path_select, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true; otherwise this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSavePathSelectBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error message.
    int id;
    // Each failed lookup leaves id at the view it was looking for, so the code after the block
    // knows which view is missing.
    missingId: {
      id = R.id.img_cancelPathChoose;
      ImageView imgCancelPathChoose = ViewBindings.findChildViewById(rootView, id);
      if (imgCancelPathChoose == null) {
        break missingId;
      }

      id = R.id.ll_containMenu;
      LinearLayout llContainMenu = ViewBindings.findChildViewById(rootView, id);
      if (llContainMenu == null) {
        break missingId;
      }

      id = R.id.recycler_pathChoose;
      RecyclerView recyclerPathChoose = ViewBindings.findChildViewById(rootView, id);
      if (recyclerPathChoose == null) {
        break missingId;
      }

      id = R.id.tv_cancel_pahtSelect;
      TextView tvCancelPahtSelect = ViewBindings.findChildViewById(rootView, id);
      if (tvCancelPahtSelect == null) {
        break missingId;
      }

      id = R.id.tv_refersh_pahtSelect;
      TextView tvRefershPahtSelect = ViewBindings.findChildViewById(rootView, id);
      if (tvRefershPahtSelect == null) {
        break missingId;
      }

      id = R.id.tv_sure_pahtSelect;
      TextView tvSurePahtSelect = ViewBindings.findChildViewById(rootView, id);
      if (tvSurePahtSelect == null) {
        break missingId;
      }

      // Reached only when all six views exist. The cast requires the root to be a RelativeLayout.
      return new DialogSavePathSelectBinding((RelativeLayout) rootView, imgCancelPathChoose,
          llContainMenu, recyclerPathChoose, tvCancelPahtSelect, tvRefershPahtSelect,
          tvSurePahtSelect);
    }
    // For example, if ll_containMenu is absent, id still holds R.id.ll_containMenu and the message
    // carries that view's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
