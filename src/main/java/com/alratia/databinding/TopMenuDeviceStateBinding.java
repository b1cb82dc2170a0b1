/*
 * Binds a LinearLayout bar holding four ImageViews and three TextViews. bind checks the seven
 * children in a fixed order and builds the holder only when all are present, so every public field
 * is non-null for the life of the binding. inflate creates the bar, optionally attaches it, and
 * delegates to bind. A missing child ends in a NullPointerException that names only the first one
 * not found.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class TopMenuDeviceStateBinding implements ViewBinding {
  /**
   * Top of the inflated bar, returned by getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView imgAuthority;

  @NonNull
  public final ImageView imgConnectedState;

  @NonNull
  public final ImageView imgConnectedWarning;

  @NonNull
  public final ImageView imgExit;

  @NonNull
  public final TextView tvDeviceBattery;

  @NonNull
  public final TextView tvTerminalBattery;

  @NonNull
  public final TextView tvTitleDeviceBattery;

  /**
   * The arguments follow bind's lookup order. Changing that order only changes which view an error
   * names when several are missing.
   */
  private TopMenuDeviceStateBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView imgAuthority, @NonNull ImageView imgConnectedState,
      @NonNull ImageView imgConnectedWarning, @NonNull ImageView imgExit,
      @NonNull TextView tvDeviceBattery, @NonNull TextView tvTerminalBattery,
      @NonNull TextView tvTitleDeviceBattery) {
    this.rootView = rootView;
    this.imgAuthority = imgAuthority;
    this.imgConnectedState = imgConnectedState;
    this.imgConnectedWarning = imgConnectedWarning;
    this.imgExit = imgExit;
    this.tvDeviceBattery = tvDeviceBattery;
    this.tvTerminalBattery = tvTerminalBattery;
    this.tvTitleDeviceBattery = tvTitleDeviceBattery;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopMenuDeviceStateBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the bar is created detached and without container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopMenuDeviceStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the returned View as the bar root. addView below attaches it only
    // when asked.
    View root = inflater.inflate(R.layout.top_menu_device_state, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true makes this call throw.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopMenuDeviceStateBinding bind(@NonNull View rootView) {
    // id holds the view being looked up so a missing one can be reported.
    int id;
    // The lookups run image views first, then the battery texts. For example, if img_exit and
    // tv_deviceBattery are both missing, the break at img_exit stops the search, so only img_exit
    // appears in the message.
    missingId: {
      id = R.id.img_authority;
      ImageView imgAuthority = ViewBindings.findChildViewById(rootView, id);
      if (imgAuthority == null) {
        break missingId;
      }

      id = R.id.img_connectedState;
      ImageView imgConnectedState = ViewBindings.findChildViewById(rootView, id);
      if (imgConnectedState == null) {
        break missingId;
      }

      id = R.id.img_connectedWarning;
      ImageView imgConnectedWarning = ViewBindings.findChildViewById(rootView, id);
      if (imgConnectedWarning == null) {
        break missingId;
      }

      id = R.id.img_exit;
      ImageView imgExit = ViewBindings.findChildViewById(rootView, id);
      if (imgExit == null) {
        break missingId;
      }

      // From here the three lookups expect TextViews. A view with this id of another type fails
      // the assignment with ClassCastException, not the missing-id error.
      id = R.id.tv_deviceBattery;
      TextView tvDeviceBattery = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceBattery == null) {
        break missingId;
      }

      id = R.id.tv_terminalBattery;
      TextView tvTerminalBattery = ViewBindings.findChildViewById(rootView, id);
      if (tvTerminalBattery == null) {
        break missingId;
      }

      id = R.id.tv_titleDeviceBattery;
      TextView tvTitleDeviceBattery = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleDeviceBattery == null) {
        break missingId;
      }

      // All seven references are non-null here. The root cast throws ClassCastException unless the
      // root is a LinearLayout.
      return new TopMenuDeviceStateBinding((LinearLayout) rootView, imgAuthority, imgConnectedState,
          imgConnectedWarning, imgExit, tvDeviceBattery, tvTerminalBattery, tvTitleDeviceBattery);
    }
    // id still holds the failing lookup, which getResourceName turns into a package:id/name
    // string.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
