/*
 * Wraps the dialog_picedit_remind layout, a LinearLayout root with two ImageViews and three
 * TextViews that must all exist. inflate creates the tree and passes its root to bind. bind finds
 * the five views in field order and throws on the first one that is absent. getRoot then returns
 * that same root.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class DialogPiceditRemindBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The two ImageViews are looked up first, before any of the TextViews.
   */
  @NonNull
  public final ImageView img2BtnClosePicEditRemind;

  @NonNull
  public final ImageView imgPicEditRemind;

  /**
   * The three TextViews are resolved after the images, in the order declared here.
   */
  @NonNull
  public final TextView tv2BtnCandelPicEditRemind;

  @NonNull
  public final TextView tv2BtnSurePicEditRemind;

  @NonNull
  public final TextView tvRemindTitle;

  /**
   * Private, so the only source of instances is bind, after every view has been found.
   */
  private DialogPiceditRemindBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView img2BtnClosePicEditRemind, @NonNull ImageView imgPicEditRemind,
      @NonNull TextView tv2BtnCandelPicEditRemind, @NonNull TextView tv2BtnSurePicEditRemind,
      @NonNull TextView tvRemindTitle) {
    this.rootView = rootView;
    this.img2BtnClosePicEditRemind = img2BtnClosePicEditRemind;
    this.imgPicEditRemind = imgPicEditRemind;
    this.tv2BtnCandelPicEditRemind = tv2BtnCandelPicEditRemind;
    this.tv2BtnSurePicEditRemind = tv2BtnSurePicEditRemind;
    this.tvRemindTitle = tvRemindTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPiceditRemindBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPiceditRemindBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attaching is done afterwards by addView, which needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_picedit_remind, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPiceditRemindBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each check breaks out of this block on null, leaving id set to the view that failed. For
    // example, if tv2Btn_surePicEditRemind is absent, the first three lookups succeed and the
    // fourth break leaves id on R.id.tv2Btn_surePicEditRemind.
    missingId: {
      id = R.id.img2Btn_closePicEditRemind;
      ImageView img2BtnClosePicEditRemind = ViewBindings.findChildViewById(rootView, id);
      if (img2BtnClosePicEditRemind == null) {
        break missingId;
      }

      id = R.id.img_picEditRemind;
      ImageView imgPicEditRemind = ViewBindings.findChildViewById(rootView, id);
      if (imgPicEditRemind == null) {
        break missingId;
      }

      id = R.id.tv2Btn_candelPicEditRemind;
      TextView tv2BtnCandelPicEditRemind = ViewBindings.findChildViewById(rootView, id);
      if (tv2BtnCandelPicEditRemind == null) {
        break missingId;
      }

      id = R.id.tv2Btn_surePicEditRemind;
      TextView tv2BtnSurePicEditRemind = ViewBindings.findChildViewById(rootView, id);
      if (tv2BtnSurePicEditRemind == null) {
        break missingId;
      }

      id = R.id.tv_remindTitle;
      TextView tvRemindTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRemindTitle == null) {
        break missingId;
      }

      // Reached only with all five views found; a root that is not a LinearLayout fails the cast
      // here with ClassCastException.
      return new DialogPiceditRemindBinding((LinearLayout) rootView, img2BtnClosePicEditRemind,
          imgPicEditRemind, tv2BtnCandelPicEditRemind, tv2BtnSurePicEditRemind, tvRemindTitle);
    }
    // getResourceName converts the numeric id to its full resource name, so the exception says
    // which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
