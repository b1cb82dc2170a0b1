/*
 * View binding for the dialog_keypad_degree layout, whose root is a ConstraintLayout. The binding
 * exposes twenty-two required children: fifteen TextViews (ten digit keys, delete, enter, edNum,
 * tvEnd, tvStart) and seven views typed only as View. inflate loads the layout, attaches it to the
 * parent only when asked and then calls bind. bind looks up every child by its resource id in a
 * fixed order before it builds the instance. Because the constructor is private and only bind
 * calls it, every field of a returned binding is non-null. The first lookup that fails ends the
 * search, and bind throws a NullPointerException naming that resource.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class DialogKeypadDegreeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Field names are the camel-case form of the resource ids, e.g. btn0 holds R.id.btn_0.
   */
  @NonNull
  public final TextView btn0;

  @NonNull
  public final TextView btn1;

  @NonNull
  public final TextView btn2;

  @NonNull
  public final TextView btn3;

  @NonNull
  public final TextView btn4;

  @NonNull
  public final TextView btn5;

  @NonNull
  public final TextView btn6;

  @NonNull
  public final TextView btn7;

  @NonNull
  public final TextView btn8;

  @NonNull
  public final TextView btn9;

  @NonNull
  public final TextView btnDel;

  @NonNull
  public final TextView btnEnter;

  /**
   * Typed as TextView, so only TextView methods are available without a cast.
   */
  @NonNull
  public final TextView edNum;

  @NonNull
  public final TextView tvEnd;

  @NonNull
  public final TextView tvStart;

  /**
   * The seven fields from here on are declared as plain View, so any view class with the matching
   * id is accepted and a caller needs a cast to use anything more specific.
   */
  @NonNull
  public final View viewH1DebugModel;

  @NonNull
  public final View viewH2Fatigue;

  @NonNull
  public final View viewLw;

  @NonNull
  public final View viewRw;

  @NonNull
  public final View viewW1;

  @NonNull
  public final View viewW2;

  @NonNull
  public final View viewW3;

  /**
   * The parameter order must match the argument order in bind, since several parameters share the
   * same type and a swap would still compile.
   */
  private DialogKeypadDegreeBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btn0,
      @NonNull TextView btn1, @NonNull TextView btn2, @NonNull TextView btn3,
      @NonNull TextView btn4, @NonNull TextView btn5, @NonNull TextView btn6,
      @NonNull TextView btn7, @NonNull TextView btn8, @NonNull TextView btn9,
      @NonNull TextView btnDel, @NonNull TextView btnEnter, @NonNull TextView edNum,
      @NonNull TextView tvEnd, @NonNull TextView tvStart, @NonNull View viewH1DebugModel,
      @NonNull View viewH2Fatigue, @NonNull View viewLw, @NonNull View viewRw,
      @NonNull View viewW1, @NonNull View viewW2, @NonNull View viewW3) {
    this.rootView = rootView;
    this.btn0 = btn0;
    this.btn1 = btn1;
    this.btn2 = btn2;
    this.btn3 = btn3;
    this.btn4 = btn4;
    this.btn5 = btn5;
    this.btn6 = btn6;
    this.btn7 = btn7;
    this.btn8 = btn8;
    this.btn9 = btn9;
    this.btnDel = btnDel;
    this.btnEnter = btnEnter;
    this.edNum = edNum;
    this.tvEnd = tvEnd;
    this.tvStart = tvStart;
    this.viewH1DebugModel = viewH1DebugModel;
    this.viewH2Fatigue = viewH2Fatigue;
    this.viewLw = viewLw;
    this.viewRw = viewRw;
    this.viewW1 = viewW1;
    this.viewW2 = viewW2;
    this.viewW3 = viewW3;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogKeypadDegreeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogKeypadDegreeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated with attachToRoot false; parent only supplies layout params for the root.
    View root = inflater.inflate(R.layout.dialog_keypad_degree, parent, false);
    if (attachToParent) {
      // Attaching needs a non-null parent, otherwise addView throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogKeypadDegreeBinding bind(@NonNull View rootView) {
    // On the first required view that is missing, leave the block and report its id.
    int id;
    // Lookups follow the field order: digits 0 to 9, delete, enter, edNum, tvEnd, tvStart, then
    // the seven plain views. If btn_3 and view_w1 are both absent, id is btn_3 when the block is
    // left, and view_w1 is never searched.
    missingId: {
      // Resource ids use underscores, e.g. btn_0, while the matching field is btn0.
      id = R.id.btn_0;
      TextView btn0 = ViewBindings.findChildViewById(rootView, id);
      if (btn0 == null) {
        break missingId;
      }

      id = R.id.btn_1;
      TextView btn1 = ViewBindings.findChildViewById(rootView, id);
      if (btn1 == null) {
        break missingId;
      }

      id = R.id.btn_2;
      TextView btn2 = ViewBindings.findChildViewById(rootView, id);
      if (btn2 == null) {
        break missingId;
      }

      id = R.id.btn_3;
      TextView btn3 = ViewBindings.findChildViewById(rootView, id);
      if (btn3 == null) {
        break missingId;
      }

      id = R.id.btn_4;
      TextView btn4 = ViewBindings.findChildViewById(rootView, id);
      if (btn4 == null) {
        break missingId;
      }

      id = R.id.btn_5;
      TextView btn5 = ViewBindings.findChildViewById(rootView, id);
      if (btn5 == null) {
        break missingId;
      }

      id = R.id.btn_6;
      TextView btn6 = ViewBindings.findChildViewById(rootView, id);
      if (btn6 == null) {
        break missingId;
      }

      id = R.id.btn_7;
      TextView btn7 = ViewBindings.findChildViewById(rootView, id);
      if (btn7 == null) {
        break missingId;
      }

      id = R.id.btn_8;
      TextView btn8 = ViewBindings.findChildViewById(rootView, id);
      if (btn8 == null) {
        break missingId;
      }

      id = R.id.btn_9;
      TextView btn9 = ViewBindings.findChildViewById(rootView, id);
      if (btn9 == null) {
        break missingId;
      }

      // The type is checked only at assignment, so a view with this id that is not a TextView
      // makes the lookup throw a ClassCastException, not the missing-view exception.
      id = R.id.btn_del;
      TextView btnDel = ViewBindings.findChildViewById(rootView, id);
      if (btnDel == null) {
        break missingId;
      }

      id = R.id.btn_enter;
      TextView btnEnter = ViewBindings.findChildViewById(rootView, id);
      if (btnEnter == null) {
        break missingId;
      }

      id = R.id.ed_num;
      TextView edNum = ViewBindings.findChildViewById(rootView, id);
      if (edNum == null) {
        break missingId;
      }

      id = R.id.tv_end;
      TextView tvEnd = ViewBindings.findChildViewById(rootView, id);
      if (tvEnd == null) {
        break missingId;
      }

      id = R.id.tv_start;
      TextView tvStart = ViewBindings.findChildViewById(rootView, id);
      if (tvStart == null) {
        break missingId;
      }

      // This resource id mixes underscores and camel case, and the field name viewH1DebugModel
      // follows it as written.
      id = R.id.view_h1_debugModel;
      View viewH1DebugModel = ViewBindings.findChildViewById(rootView, id);
      if (viewH1DebugModel == null) {
        break missingId;
      }

      id = R.id.view_h2_fatigue;
      View viewH2Fatigue = ViewBindings.findChildViewById(rootView, id);
      if (viewH2Fatigue == null) {
        break missingId;
      }

      // The remaining lookups accept any View, so they fail only when the id is absent.
      id = R.id.view_lw;
      View viewLw = ViewBindings.findChildViewById(rootView, id);
      if (viewLw == null) {
        break missingId;
      }

      id = R.id.view_rw;
      View viewRw = ViewBindings.findChildViewById(rootView, id);
      if (viewRw == null) {
        break missingId;
      }

      id = R.id.view_w1;
      View viewW1 = ViewBindings.findChildViewById(rootView, id);
      if (viewW1 == null) {
        break missingId;
      }

      id = R.id.view_w2;
      View viewW2 = ViewBindings.findChildViewById(rootView, id);
      if (viewW2 == null) {
        break missingId;
      }

      id = R.id.view_w3;
      View viewW3 = ViewBindings.findChildViewById(rootView, id);
      if (viewW3 == null) {
        break missingId;
      }

      // Reached only after all twenty-two lookups succeeded; the cast requires the layout root to
      // be a ConstraintLayout, else a ClassCastException is thrown.
      return new DialogKeypadDegreeBinding((ConstraintLayout) rootView, btn0, btn1, btn2, btn3,
          btn4, btn5, btn6, btn7, btn8, btn9, btnDel, btnEnter, edNum, tvEnd, tvStart,
          viewH1DebugModel, viewH2Fatigue, viewLw, viewRw, viewW1, viewW2, viewW3);
    }
    // The resource name of the first missing id goes into the message, so a layout change that
    // drops a view fails at bind time and not on first use of the field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
