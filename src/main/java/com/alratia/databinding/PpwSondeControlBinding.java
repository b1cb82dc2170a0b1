/*
 * Binds the ppw_sonde_control layout, keeping its root ConstraintLayout and three TextViews whose
 * names end in 33k, 512 and 640. inflate creates the tree, and bind resolves each TextView by id,
 * returning a binding only when all three are found.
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

public final class PpwSondeControlBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed TextView, as are the next two fields, so the layout element with each of these ids must
   * be a TextView or a subclass.
   */
  @NonNull
  public final TextView img2btnSonde33k;

  @NonNull
  public final TextView img2btnSonde512;

  @NonNull
  public final TextView img2btnSonde640;

  private PpwSondeControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView img2btnSonde33k, @NonNull TextView img2btnSonde512,
      @NonNull TextView img2btnSonde640) {
    this.rootView = rootView;
    this.img2btnSonde33k = img2btnSonde33k;
    this.img2btnSonde512 = img2btnSonde512;
    this.img2btnSonde640 = img2btnSonde640;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PpwSondeControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PpwSondeControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is returned rather than parent because attachToRoot is false. addView attaches it
    // afterwards when requested, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.ppw_sonde_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PpwSondeControlBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Exiting this labelled block by break skips the return and falls through to the throw,
    // carrying the id of whichever TextView was missing.
    missingId: {
      id = R.id.img2btnSonde33k;
      TextView img2btnSonde33k = ViewBindings.findChildViewById(rootView, id);
      if (img2btnSonde33k == null) {
        break missingId;
      }

      id = R.id.img2btnSonde512;
      TextView img2btnSonde512 = ViewBindings.findChildViewById(rootView, id);
      if (img2btnSonde512 == null) {
        break missingId;
      }

      id = R.id.img2btnSonde640;
      TextView img2btnSonde640 = ViewBindings.findChildViewById(rootView, id);
      if (img2btnSonde640 == null) {
        break missingId;
      }

      // Reached only after all three lookups succeed, and the cast requires a ConstraintLayout
      // root.
      return new PpwSondeControlBinding((ConstraintLayout) rootView, img2btnSonde33k,
          img2btnSonde512, img2btnSonde640);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
