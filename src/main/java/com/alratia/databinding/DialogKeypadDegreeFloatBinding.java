/*
 * Gives typed references to the views of the dialog_keypad_degree_float layout so callers can
 * reach them without looking each one up by ID. There are two ways in: inflate builds the layout
 * and passes its root to bind, or bind can be called directly on a root inflated elsewhere. bind
 * resolves twenty-five children and fails on the first absent one with a NullPointerException that
 * names it. Otherwise it hands the root, cast to ConstraintLayout, and every child to the private
 * constructor in one fixed order. All references are final and set once, so a binding always
 * points at the tree it was built from.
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

public final class DialogKeypadDegreeFloatBinding implements ViewBinding {
  /**
   * Kept private and reachable only through getRoot. bind casts it to ConstraintLayout, so a
   * layout with a different root type fails there.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each field name is its layout ID with underscores removed and the next letter capitalised; for
   * example btn_0 becomes btn0 and ed_num becomes edNum. IDs already written as btnEmpty keep
   * their spelling.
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
  public final TextView btnEmpty;

  @NonNull
  public final TextView btnEnter;

  @NonNull
  public final TextView btnPoint;

  @NonNull
  public final TextView btnZero;

  @NonNull
  public final TextView edNum;

  @NonNull
  public final TextView tvEnd;

  @NonNull
  public final TextView tvStart;

  /**
   * The seven view-prefixed entries are typed as plain View, so a view of any class with these IDs
   * binds, and only View methods are available on them without a cast.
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
   * Private, so an instance only exists once bind has found every argument. Most parameters share
   * the type TextView, so swapping two of them still compiles and silently puts references in the
   * wrong fields. The field list, this parameter list and the call in bind must change together.
   */
  private DialogKeypadDegreeFloatBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btn0,
      @NonNull TextView btn1, @NonNull TextView btn2, @NonNull TextView btn3,
      @NonNull TextView btn4, @NonNull TextView btn5, @NonNull TextView btn6,
      @NonNull TextView btn7, @NonNull TextView btn8, @NonNull TextView btn9,
      @NonNull TextView btnDel, @NonNull TextView btnEmpty, @NonNull TextView btnEnter,
      @NonNull TextView btnPoint, @NonNull TextView btnZero, @NonNull TextView edNum,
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
    this.btnEmpty = btnEmpty;
    this.btnEnter = btnEnter;
    this.btnPoint = btnPoint;
    this.btnZero = btnZero;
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
  public static DialogKeypadDegreeFloatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogKeypadDegreeFloatBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false. With true, the inflater would return parent rather than the
    // layout root, and bind would then search and cast the wrong view. Passing parent still lets
    // the inflater build LayoutParams from it.
    View root = inflater.inflate(R.layout.dialog_keypad_degree_float, parent, false);
    // parent is Nullable, but attachToParent true with a null parent throws NullPointerException
    // at addView. The view is attached before bind runs, so a later missing-view error leaves it
    // inside parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogKeypadDegreeFloatBinding bind(@NonNull View rootView) {
    // Each required child is looked up in order; the first missing one is reported by its ID.
    int id;
    // Every failed lookup breaks past the return to the error code, with id still holding the ID
    // that failed. If btn_3 were absent, btn_0 to btn_2 would resolve, id would become R.id.btn_3,
    // the break would fire, and no later view would be searched.
    missingId: {
      id = R.id.btn_0;
      // The generic result is cast to TextView on assignment. A view with this ID but another type
      // therefore throws ClassCastException here instead of reaching the missing-view message.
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

      id = R.id.btn_del;
      TextView btnDel = ViewBindings.findChildViewById(rootView, id);
      if (btnDel == null) {
        break missingId;
      }

      id = R.id.btnEmpty;
      TextView btnEmpty = ViewBindings.findChildViewById(rootView, id);
      if (btnEmpty == null) {
        break missingId;
      }

      id = R.id.btn_enter;
      TextView btnEnter = ViewBindings.findChildViewById(rootView, id);
      if (btnEnter == null) {
        break missingId;
      }

      id = R.id.btnPoint;
      TextView btnPoint = ViewBindings.findChildViewById(rootView, id);
      if (btnPoint == null) {
        break missingId;
      }

      id = R.id.btnZero;
      TextView btnZero = ViewBindings.findChildViewById(rootView, id);
      if (btnZero == null) {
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

      // rootView is cast only after every child is found, so a wrong root type surfaces as
      // ClassCastException, not as a missing-view error.
      return new DialogKeypadDegreeFloatBinding((ConstraintLayout) rootView, btn0, btn1, btn2, btn3,
          btn4, btn5, btn6, btn7, btn8, btn9, btnDel, btnEmpty, btnEnter, btnPoint, btnZero, edNum,
          tvEnd, tvStart, viewH1DebugModel, viewH2Fatigue, viewLw, viewRw, viewW1, viewW2, viewW3);
    }
    // Reached only through a break. getResourceName turns the integer in id into its
    // package:type/entry name, so the message shows a readable ID.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null is what backs the @NonNull on every public field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
