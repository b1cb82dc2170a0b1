/*
 * Binds the ppw_crawlerlight_set layout, holding six ImageViews and two Vertical_seekbar views as
 * public final fields. inflate builds the root from the layout and delegates to bind, which finds
 * all eight children by id in field order and then calls the private constructor. If any lookup
 * comes back null, bind stops at that point and throws, naming the missing id. The binding keeps
 * no state beyond these references, all of which are set once in the constructor.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;
import com.alratia.robot.ui.views.Vertical_seekbar;

public final class PpwCrawlerlightSetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView img2btnLightBAdd;

  @NonNull
  public final ImageView img2btnLightBSub;

  @NonNull
  public final ImageView img2btnLightFAdd;

  @NonNull
  public final ImageView img2btnLightFSub;

  @NonNull
  public final ImageView imgLightBackTitle;

  @NonNull
  public final ImageView imgLightFrontTitle;

  /**
   * The element under this id must be a Vertical_seekbar or a subclass of it. A view of another
   * class makes bind fail with ClassCastException at the assignment, not with the missing-view
   * exception.
   */
  @NonNull
  public final Vertical_seekbar sbLightBack;

  @NonNull
  public final Vertical_seekbar sbLightFront;

  private PpwCrawlerlightSetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView img2btnLightBAdd, @NonNull ImageView img2btnLightBSub,
      @NonNull ImageView img2btnLightFAdd, @NonNull ImageView img2btnLightFSub,
      @NonNull ImageView imgLightBackTitle, @NonNull ImageView imgLightFrontTitle,
      @NonNull Vertical_seekbar sbLightBack, @NonNull Vertical_seekbar sbLightFront) {
    this.rootView = rootView;
    this.img2btnLightBAdd = img2btnLightBAdd;
    this.img2btnLightBSub = img2btnLightBSub;
    this.img2btnLightFAdd = img2btnLightFAdd;
    this.img2btnLightFSub = img2btnLightFSub;
    this.imgLightBackTitle = imgLightBackTitle;
    this.imgLightFrontTitle = imgLightFrontTitle;
    this.sbLightBack = sbLightBack;
    this.sbLightFront = sbLightFront;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PpwCrawlerlightSetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PpwCrawlerlightSetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot set to false, the layout root comes back for bind to use, while a given
    // parent still shapes its layout params.
    View root = inflater.inflate(R.layout.ppw_crawlerlight_set, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent fails here, because addView is called on the
      // parent unchecked.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PpwCrawlerlightSetBinding bind(@NonNull View rootView) {
    int id;
    // Each null check breaks out of this labeled block to one shared error path below, which reads
    // the id assigned last.
    missingId: {
      id = R.id.img2btnLightBAdd;
      ImageView img2btnLightBAdd = ViewBindings.findChildViewById(rootView, id);
      if (img2btnLightBAdd == null) {
        break missingId;
      }

      id = R.id.img2btnLightBSub;
      ImageView img2btnLightBSub = ViewBindings.findChildViewById(rootView, id);
      if (img2btnLightBSub == null) {
        break missingId;
      }

      id = R.id.img2btnLightFAdd;
      ImageView img2btnLightFAdd = ViewBindings.findChildViewById(rootView, id);
      if (img2btnLightFAdd == null) {
        break missingId;
      }

      id = R.id.img2btnLightFSub;
      ImageView img2btnLightFSub = ViewBindings.findChildViewById(rootView, id);
      if (img2btnLightFSub == null) {
        break missingId;
      }

      id = R.id.imgLightBackTitle;
      ImageView imgLightBackTitle = ViewBindings.findChildViewById(rootView, id);
      if (imgLightBackTitle == null) {
        break missingId;
      }

      id = R.id.imgLightFrontTitle;
      ImageView imgLightFrontTitle = ViewBindings.findChildViewById(rootView, id);
      if (imgLightFrontTitle == null) {
        break missingId;
      }

      // Both seekbars are looked up after the six images. If both are missing, only sbLightBack is
      // reported, because the first break ends the search.
      id = R.id.sbLightBack;
      Vertical_seekbar sbLightBack = ViewBindings.findChildViewById(rootView, id);
      if (sbLightBack == null) {
        break missingId;
      }

      id = R.id.sbLightFront;
      Vertical_seekbar sbLightFront = ViewBindings.findChildViewById(rootView, id);
      if (sbLightFront == null) {
        break missingId;
      }

      // This call is reached only when all eight lookups have returned non-null views.
      return new PpwCrawlerlightSetBinding((ConstraintLayout) rootView, img2btnLightBAdd,
          img2btnLightBSub, img2btnLightFAdd, img2btnLightFSub, imgLightBackTitle,
          imgLightFrontTitle, sbLightBack, sbLightFront);
    }
    // The root view's resources turn the int id into its entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
