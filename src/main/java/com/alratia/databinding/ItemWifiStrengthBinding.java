/*
 * Holds typed references to the six child views of item_wifi_strength under a ConstraintLayout
 * root: two ImageViews, one TextView and three plain Views. inflate creates the layout, optionally
 * adds it to a parent, then calls bind. bind finds each child by id and throws a
 * NullPointerException naming the first one that is missing. Once built the binding is immutable,
 * since each field is final and assigned in the private constructor.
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

import com.alratia.R;

public final class ItemWifiStrengthBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the supplied view to ConstraintLayout, so any other root type
   * fails with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView swWifiItemSchloss;

  @NonNull
  public final ImageView swWifiItemStrength;

  @NonNull
  public final TextView tvWifiItem;

  /**
   * vSelectLine1, viewH3 and wifiCenter are held as plain View, so only View members are reachable
   * through them without a cast.
   */
  @NonNull
  public final View vSelectLine1;

  @NonNull
  public final View viewH3;

  @NonNull
  public final View wifiCenter;

  private ItemWifiStrengthBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView swWifiItemSchloss, @NonNull ImageView swWifiItemStrength,
      @NonNull TextView tvWifiItem, @NonNull View vSelectLine1, @NonNull View viewH3,
      @NonNull View wifiCenter) {
    this.rootView = rootView;
    this.swWifiItemSchloss = swWifiItemSchloss;
    this.swWifiItemStrength = swWifiItemStrength;
    this.tvWifiItem = tvWifiItem;
    this.vSelectLine1 = vSelectLine1;
    this.viewH3 = viewH3;
    this.wifiCenter = wifiCenter;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemWifiStrengthBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemWifiStrengthBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. parent only supplies layout params, and the explicit addView
    // below keeps root equal to the inflated layout.
    View root = inflater.inflate(R.layout.item_wifi_strength, parent, false);
    if (attachToParent) {
      // parent is not null-checked, so attachToParent true with a null parent throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemWifiStrengthBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is updated before every lookup, so after a break it names the view that was not found.
      id = R.id.swWifi_item_schloss;
      ImageView swWifiItemSchloss = ViewBindings.findChildViewById(rootView, id);
      if (swWifiItemSchloss == null) {
        break missingId;
      }

      id = R.id.swWifi_item_strength;
      ImageView swWifiItemStrength = ViewBindings.findChildViewById(rootView, id);
      if (swWifiItemStrength == null) {
        break missingId;
      }

      id = R.id.tvWifi_item;
      TextView tvWifiItem = ViewBindings.findChildViewById(rootView, id);
      if (tvWifiItem == null) {
        break missingId;
      }

      id = R.id.vSelectLine1;
      View vSelectLine1 = ViewBindings.findChildViewById(rootView, id);
      if (vSelectLine1 == null) {
        break missingId;
      }

      id = R.id.view_h3;
      View viewH3 = ViewBindings.findChildViewById(rootView, id);
      if (viewH3 == null) {
        break missingId;
      }

      id = R.id.wifi_center;
      View wifiCenter = ViewBindings.findChildViewById(rootView, id);
      if (wifiCenter == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded.
      return new ItemWifiStrengthBinding((ConstraintLayout) rootView, swWifiItemSchloss,
          swWifiItemStrength, tvWifiItem, vSelectLine1, viewH3, wifiCenter);
    }
    // Example: if swWifi_item_schloss is found but swWifi_item_strength is not, the break leaves
    // id at R.id.swWifi_item_strength, and that resource name ends the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
