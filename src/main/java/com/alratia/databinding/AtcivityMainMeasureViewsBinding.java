/*
 * Binds the atcivity_main_measure_views layout: a RelativeLayout root holding a LinearLayout
 * control container and five buttons. Both inflate overloads inflate the layout detached and pass
 * its root to bind, which resolves the six child views by id in a fixed order. The constructor
 * runs only after every lookup succeeds, so each public field of a returned binding is non-null;
 * the first missing id ends the search and is reported in a NullPointerException.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class AtcivityMainMeasureViewsBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout llMeasureControl;

  @NonNull
  public final Button measureArea;

  @NonNull
  public final Button measureCrack;

  @NonNull
  public final Button measureDeformationRate;

  @NonNull
  public final Button measurePipe;

  @NonNull
  public final Button measureWater;

  private AtcivityMainMeasureViewsBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout llMeasureControl, @NonNull Button measureArea,
      @NonNull Button measureCrack, @NonNull Button measureDeformationRate,
      @NonNull Button measurePipe, @NonNull Button measureWater) {
    this.rootView = rootView;
    this.llMeasureControl = llMeasureControl;
    this.measureArea = measureArea;
    this.measureCrack = measureCrack;
    this.measureDeformationRate = measureDeformationRate;
    this.measurePipe = measurePipe;
    this.measureWater = measureWater;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AtcivityMainMeasureViewsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the inflated root gets no container layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AtcivityMainMeasureViewsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.atcivity_main_measure_views, parent, false);
    // If attachToParent is true, parent must be non-null because addView is called on it; the root
    // is appended after parent's existing children.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AtcivityMainMeasureViewsBinding bind(@NonNull View rootView) {
    // id always holds the last id tried, so after a break it names the view that was not found.
    int id;
    missingId: {
      // The resource id is ll_measure_control while the field is llMeasureControl; the layout must
      // keep that exact id for this lookup to succeed.
      id = R.id.ll_measure_control;
      LinearLayout llMeasureControl = ViewBindings.findChildViewById(rootView, id);
      if (llMeasureControl == null) {
        break missingId;
      }

      id = R.id.measureArea;
      Button measureArea = ViewBindings.findChildViewById(rootView, id);
      if (measureArea == null) {
        break missingId;
      }

      id = R.id.measureCrack;
      Button measureCrack = ViewBindings.findChildViewById(rootView, id);
      if (measureCrack == null) {
        break missingId;
      }

      id = R.id.measureDeformationRate;
      Button measureDeformationRate = ViewBindings.findChildViewById(rootView, id);
      if (measureDeformationRate == null) {
        break missingId;
      }

      id = R.id.measurePipe;
      Button measurePipe = ViewBindings.findChildViewById(rootView, id);
      if (measurePipe == null) {
        break missingId;
      }

      id = R.id.measureWater;
      Button measureWater = ViewBindings.findChildViewById(rootView, id);
      if (measureWater == null) {
        break missingId;
      }

      // The RelativeLayout cast is unchecked; a root of another type throws ClassCastException.
      return new AtcivityMainMeasureViewsBinding((RelativeLayout) rootView, llMeasureControl,
          measureArea, measureCrack, measureDeformationRate, measurePipe, measureWater);
    }
    // getResourceName yields the full resource name of the failed id; it throws
    // Resources.NotFoundException if the id is unknown to the view's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
