/*
 * View-binding holder for the activity_pdf_renderer layout. It keeps the root ConstraintLayout
 * privately, exposes it through getRoot, and exposes eleven child views as public fields. inflate
 * inflates the layout detached, optionally adds it to a parent, and always ends in bind. bind
 * looks up each required child by id in a fixed order and stops at the first one that is absent,
 * throwing an exception that names that id. Only when all are found does it call the private
 * constructor.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.alratia.R;

public final class ActivityPdfRendererBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView img2btnClickHome;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvPageInfo;

  @NonNull
  public final View viewBottomView;

  @NonNull
  public final View viewContainHome;

  @NonNull
  public final View viewContainHome0;

  @NonNull
  public final View viewContainTopMenu;

  @NonNull
  public final View viewForLeftMenu;

  @NonNull
  public final View viewHoldForBottomMenuBottom;

  @NonNull
  public final View viewHoldForBottomMenuTop;

  @NonNull
  public final ViewPager2 viewPager;

  /**
   * Private, so bind is the only path that creates an instance, and every field is a view it has
   * already found.
   */
  private ActivityPdfRendererBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView img2btnClickHome, @NonNull TextView tvFileName, @NonNull TextView tvPageInfo,
      @NonNull View viewBottomView, @NonNull View viewContainHome, @NonNull View viewContainHome0,
      @NonNull View viewContainTopMenu, @NonNull View viewForLeftMenu,
      @NonNull View viewHoldForBottomMenuBottom, @NonNull View viewHoldForBottomMenuTop,
      @NonNull ViewPager2 viewPager) {
    this.rootView = rootView;
    this.img2btnClickHome = img2btnClickHome;
    this.tvFileName = tvFileName;
    this.tvPageInfo = tvPageInfo;
    this.viewBottomView = viewBottomView;
    this.viewContainHome = viewContainHome;
    this.viewContainHome0 = viewContainHome0;
    this.viewContainTopMenu = viewContainTopMenu;
    this.viewForLeftMenu = viewForLeftMenu;
    this.viewHoldForBottomMenuBottom = viewHoldForBottomMenuBottom;
    this.viewHoldForBottomMenuTop = viewHoldForBottomMenuTop;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPdfRendererBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attachment, so the caller must add getRoot() to a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPdfRendererBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here because LayoutInflater would otherwise return the parent,
    // and bind needs the layout's own root. Attaching is done by hand on the next line.
    View root = inflater.inflate(R.layout.activity_pdf_renderer, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, or this throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPdfRendererBinding bind(@NonNull View rootView) {
    // id always holds the id of the lookup in progress, so after a break it names the view that
    // was missing.
    int id;
    missingId: {
      id = R.id.img2btnClickHome;
      ImageView img2btnClickHome = ViewBindings.findChildViewById(rootView, id);
      if (img2btnClickHome == null) {
        break missingId;
      }

      id = R.id.tvFileName;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      // The resource id is tv_page_info while the field is tvPageInfo. Renaming the id in the
      // layout means changing this reference too.
      id = R.id.tv_page_info;
      TextView tvPageInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvPageInfo == null) {
        break missingId;
      }

      id = R.id.viewBottomView;
      View viewBottomView = ViewBindings.findChildViewById(rootView, id);
      if (viewBottomView == null) {
        break missingId;
      }

      id = R.id.viewContainHome;
      View viewContainHome = ViewBindings.findChildViewById(rootView, id);
      if (viewContainHome == null) {
        break missingId;
      }

      id = R.id.viewContainHome0;
      View viewContainHome0 = ViewBindings.findChildViewById(rootView, id);
      if (viewContainHome0 == null) {
        break missingId;
      }

      id = R.id.viewContainTopMenu;
      View viewContainTopMenu = ViewBindings.findChildViewById(rootView, id);
      if (viewContainTopMenu == null) {
        break missingId;
      }

      id = R.id.viewForLeftMenu;
      View viewForLeftMenu = ViewBindings.findChildViewById(rootView, id);
      if (viewForLeftMenu == null) {
        break missingId;
      }

      id = R.id.viewHoldForBottomMenuBottom;
      View viewHoldForBottomMenuBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewHoldForBottomMenuBottom == null) {
        break missingId;
      }

      id = R.id.viewHoldForBottomMenuTop;
      View viewHoldForBottomMenuTop = ViewBindings.findChildViewById(rootView, id);
      if (viewHoldForBottomMenuTop == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a layout whose top view is another type fails
      // here with ClassCastException.
      return new ActivityPdfRendererBinding((ConstraintLayout) rootView, img2btnClickHome,
          tvFileName, tvPageInfo, viewBottomView, viewContainHome, viewContainHome0,
          viewContainTopMenu, viewForLeftMenu, viewHoldForBottomMenuBottom,
          viewHoldForBottomMenuTop, viewPager);
    }
    // Example: if viewPager is absent, id is R.id.viewPager and the message ends with its full
    // resource name in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
