/*
 * Binds the ppw_zoom_control layout, holding its root ConstraintLayout and three ImageViews named
 * top, center and bottom. inflate builds the tree and defers to bind, which resolves each
 * ImageView by id and throws NullPointerException naming the first one it cannot find.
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

public final class PpwZoomControlBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * These three field names and ids match those in PpwFocuseControlBinding. R.id values are shared
   * app-wide, but each lookup searches only under its own rootView, so the two layouts do not
   * interfere.
   */
  @NonNull
  public final ImageView img2btnClickBottom;

  @NonNull
  public final ImageView img2btnClickCenter;

  @NonNull
  public final ImageView img2btnClickTop;

  private PpwZoomControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView img2btnClickBottom, @NonNull ImageView img2btnClickCenter,
      @NonNull ImageView img2btnClickTop) {
    this.rootView = rootView;
    this.img2btnClickBottom = img2btnClickBottom;
    this.img2btnClickCenter = img2btnClickCenter;
    this.img2btnClickTop = img2btnClickTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PpwZoomControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PpwZoomControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attachToRoot false makes inflate return the layout root for bind. addView attaches
    // it later only when attachToParent is true, and parent is then required to be non-null.
    View root = inflater.inflate(R.layout.ppw_zoom_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PpwZoomControlBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Bottom is checked first, then center, then top, so if bottom is absent it is the one
    // reported, whatever else is missing.
    missingId: {
      id = R.id.img2btnClickBottom;
      ImageView img2btnClickBottom = ViewBindings.findChildViewById(rootView, id);
      if (img2btnClickBottom == null) {
        break missingId;
      }

      id = R.id.img2btnClickCenter;
      ImageView img2btnClickCenter = ViewBindings.findChildViewById(rootView, id);
      if (img2btnClickCenter == null) {
        break missingId;
      }

      id = R.id.img2btnClickTop;
      ImageView img2btnClickTop = ViewBindings.findChildViewById(rootView, id);
      if (img2btnClickTop == null) {
        break missingId;
      }

      return new PpwZoomControlBinding((ConstraintLayout) rootView, img2btnClickBottom,
          img2btnClickCenter, img2btnClickTop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
