/*
 * Wraps the dialog_pic_edit layout, a LinearLayout root with eleven required child views: an
 * EditText, four ImageViews, a RecyclerView and five TextViews. inflate builds the tree and hands
 * its root to bind. bind resolves the views one by one into locals and constructs the binding only
 * once all eleven are found. The public fields are final and set once, so callers read them
 * directly after binding. getRoot returns the same LinearLayout that was passed to bind.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class DialogPicEditBinding implements ViewBinding {
  /**
   * Root of the layout; bind casts the given view to LinearLayout, so a root of another type
   * throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final EditText edtPipeId;

  /**
   * The four ImageView fields are resolved by bind in declaration order, which is also the order
   * in which an absent one is reported.
   */
  @NonNull
  public final ImageView img2BtnClockHelp;

  @NonNull
  public final ImageView img2BtnClosePicEdit;

  @NonNull
  public final ImageView imgBgClockEdit;

  @NonNull
  public final ImageView imgPicEdit;

  @NonNull
  public final RecyclerView recycleViewPicEdit;

  /**
   * The five TextViews follow the RecyclerView in the lookup sequence, ending with
   * tv_picEditTitle.
   */
  @NonNull
  public final TextView tv2BtnAddPicEdit;

  @NonNull
  public final TextView tv2BtnChangePicEdit;

  @NonNull
  public final TextView tv2BtnCommitPidEdit;

  @NonNull
  public final TextView tv2BtnDeletePicEdit;

  @NonNull
  public final TextView tvPicEditTitle;

  /**
   * Private, so the only source of instances is bind, which passes every argument only after
   * checking it is non-null.
   */
  private DialogPicEditBinding(@NonNull LinearLayout rootView, @NonNull EditText edtPipeId,
      @NonNull ImageView img2BtnClockHelp, @NonNull ImageView img2BtnClosePicEdit,
      @NonNull ImageView imgBgClockEdit, @NonNull ImageView imgPicEdit,
      @NonNull RecyclerView recycleViewPicEdit, @NonNull TextView tv2BtnAddPicEdit,
      @NonNull TextView tv2BtnChangePicEdit, @NonNull TextView tv2BtnCommitPidEdit,
      @NonNull TextView tv2BtnDeletePicEdit, @NonNull TextView tvPicEditTitle) {
    this.rootView = rootView;
    this.edtPipeId = edtPipeId;
    this.img2BtnClockHelp = img2BtnClockHelp;
    this.img2BtnClosePicEdit = img2BtnClosePicEdit;
    this.imgBgClockEdit = imgBgClockEdit;
    this.imgPicEdit = imgPicEdit;
    this.recycleViewPicEdit = recycleViewPicEdit;
    this.tv2BtnAddPicEdit = tv2BtnAddPicEdit;
    this.tv2BtnChangePicEdit = tv2BtnChangePicEdit;
    this.tv2BtnCommitPidEdit = tv2BtnCommitPidEdit;
    this.tv2BtnDeletePicEdit = tv2BtnDeletePicEdit;
    this.tvPicEditTitle = tvPicEditTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPicEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPicEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached, then attaches by hand when asked; with attachToParent true, parent must
    // be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_pic_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPicEditBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups run in field order, and each null breaks out with id still naming that view. For
    // example, if the first four views are found but img_picEdit is not, the block exits at the
    // fifth check and the message names img_picEdit.
    missingId: {
      id = R.id.edt_pipeId;
      EditText edtPipeId = ViewBindings.findChildViewById(rootView, id);
      if (edtPipeId == null) {
        break missingId;
      }

      id = R.id.img2Btn_clockHelp;
      ImageView img2BtnClockHelp = ViewBindings.findChildViewById(rootView, id);
      if (img2BtnClockHelp == null) {
        break missingId;
      }

      id = R.id.img2Btn_closePicEdit;
      ImageView img2BtnClosePicEdit = ViewBindings.findChildViewById(rootView, id);
      if (img2BtnClosePicEdit == null) {
        break missingId;
      }

      id = R.id.imgBgClockEdit;
      ImageView imgBgClockEdit = ViewBindings.findChildViewById(rootView, id);
      if (imgBgClockEdit == null) {
        break missingId;
      }

      id = R.id.img_picEdit;
      ImageView imgPicEdit = ViewBindings.findChildViewById(rootView, id);
      if (imgPicEdit == null) {
        break missingId;
      }

      id = R.id.recycleView_picEdit;
      RecyclerView recycleViewPicEdit = ViewBindings.findChildViewById(rootView, id);
      if (recycleViewPicEdit == null) {
        break missingId;
      }

      id = R.id.tv2Btn_add_picEdit;
      TextView tv2BtnAddPicEdit = ViewBindings.findChildViewById(rootView, id);
      if (tv2BtnAddPicEdit == null) {
        break missingId;
      }

      id = R.id.tv2Btn_change_picEdit;
      TextView tv2BtnChangePicEdit = ViewBindings.findChildViewById(rootView, id);
      if (tv2BtnChangePicEdit == null) {
        break missingId;
      }

      id = R.id.tv2Btn_commit_pidEdit;
      TextView tv2BtnCommitPidEdit = ViewBindings.findChildViewById(rootView, id);
      if (tv2BtnCommitPidEdit == null) {
        break missingId;
      }

      id = R.id.tv2Btn_delete_picEdit;
      TextView tv2BtnDeletePicEdit = ViewBindings.findChildViewById(rootView, id);
      if (tv2BtnDeletePicEdit == null) {
        break missingId;
      }

      id = R.id.tv_picEditTitle;
      TextView tvPicEditTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPicEditTitle == null) {
        break missingId;
      }

      // Reached only when all eleven lookups succeeded; the locals are passed in the constructor's
      // parameter order.
      return new DialogPicEditBinding((LinearLayout) rootView, edtPipeId, img2BtnClockHelp,
          img2BtnClosePicEdit, imgBgClockEdit, imgPicEdit, recycleViewPicEdit, tv2BtnAddPicEdit,
          tv2BtnChangePicEdit, tv2BtnCommitPidEdit, tv2BtnDeletePicEdit, tvPicEditTitle);
    }
    // Runs only after a break, so id holds the first view not found; getResourceName gives its
    // full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
