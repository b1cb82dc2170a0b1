/*
 * Wraps the dialog_pdfreader layout: a ConstraintLayout root with a LinearLayout and a
 * RecyclerView that must both be present. inflate creates the tree and hands it to bind. bind
 * looks the views up in order and throws with the name of the first one it cannot find.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class DialogPdfreaderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout indicatorContainer;

  @NonNull
  public final RecyclerView recyclerViewPdf;

  /**
   * Private, so every instance comes from bind with both child views already found.
   */
  private DialogPdfreaderBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout indicatorContainer, @NonNull RecyclerView recyclerViewPdf) {
    this.rootView = rootView;
    this.indicatorContainer = indicatorContainer;
    this.recyclerViewPdf = recyclerViewPdf;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPdfreaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPdfreaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is applied after inflation by addView, so a true value requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_pdfreader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPdfreaderBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Each failed lookup leaves this labeled block with id still set and skips the return; for
    // example, if the RecyclerView is absent, id is R.id.recyclerViewPdf when the throw runs.
    missingId: {
      id = R.id.indicatorContainer;
      LinearLayout indicatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (indicatorContainer == null) {
        break missingId;
      }

      id = R.id.recyclerViewPdf;
      RecyclerView recyclerViewPdf = ViewBindings.findChildViewById(rootView, id);
      if (recyclerViewPdf == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; a root of another type fails the
      // ConstraintLayout cast.
      return new DialogPdfreaderBinding((ConstraintLayout) rootView, indicatorContainer,
          recyclerViewPdf);
    }
    // getResourceName turns the numeric id into its full package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
