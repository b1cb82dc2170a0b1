/*
 * Holds typed references to the seven TextViews of the item_specialist_model layout, which sit
 * under a RelativeLayout root. Callers get an instance in one of two ways: through an inflate
 * overload, which inflates the layout and then calls bind, or by calling bind directly on a view
 * that is already inflated. bind looks up each child by id in a fixed order. It stops at the first
 * id it cannot find and throws a NullPointerException naming that id, so it never returns a partly
 * filled binding. Every field is final and set once in the private constructor, so a binding
 * cannot be re-pointed at other views.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class ItemSpecialistModelBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it is given to RelativeLayout, so a root of any other
   * type fails with ClassCastException rather than the missing-id exception.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView tvCurrentValueSpecialist;

  @NonNull
  public final TextView tvDeviceSpecialist;

  @NonNull
  public final TextView tvMaxSpecialist;

  @NonNull
  public final TextView tvMinSpecialist;

  @NonNull
  public final TextView tvSetMaxMinSpecialist;

  @NonNull
  public final TextView tvStateSpecialist;

  @NonNull
  public final TextView tvValueStyleSpecialist;

  private ItemSpecialistModelBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView tvCurrentValueSpecialist, @NonNull TextView tvDeviceSpecialist,
      @NonNull TextView tvMaxSpecialist, @NonNull TextView tvMinSpecialist,
      @NonNull TextView tvSetMaxMinSpecialist, @NonNull TextView tvStateSpecialist,
      @NonNull TextView tvValueStyleSpecialist) {
    this.rootView = rootView;
    this.tvCurrentValueSpecialist = tvCurrentValueSpecialist;
    this.tvDeviceSpecialist = tvDeviceSpecialist;
    this.tvMaxSpecialist = tvMaxSpecialist;
    this.tvMinSpecialist = tvMinSpecialist;
    this.tvSetMaxMinSpecialist = tvSetMaxMinSpecialist;
    this.tvStateSpecialist = tvStateSpecialist;
    this.tvValueStyleSpecialist = tvValueStyleSpecialist;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSpecialistModelBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the returned view is detached and its XML layout params are not
    // resolved against any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSpecialistModelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here. parent is passed only so layout params are built for it, and
    // the manual addView below keeps root as the layout's own root rather than the parent.
    View root = inflater.inflate(R.layout.item_specialist_model, parent, false);
    if (attachToParent) {
      // parent is not null-checked, so calling with attachToParent true and a null parent throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSpecialistModelBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // id is overwritten before each lookup so that, when a lookup fails and control breaks out
      // of the block, id still holds the id of the view that was missing.
      id = R.id.tv_currentValue_Specialist;
      TextView tvCurrentValueSpecialist = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentValueSpecialist == null) {
        break missingId;
      }

      id = R.id.tv_device_Specialist;
      TextView tvDeviceSpecialist = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceSpecialist == null) {
        break missingId;
      }

      id = R.id.tv_max_Specialist;
      TextView tvMaxSpecialist = ViewBindings.findChildViewById(rootView, id);
      if (tvMaxSpecialist == null) {
        break missingId;
      }

      id = R.id.tv_min_Specialist;
      TextView tvMinSpecialist = ViewBindings.findChildViewById(rootView, id);
      if (tvMinSpecialist == null) {
        break missingId;
      }

      id = R.id.tv_setMaxMin_Specialist;
      TextView tvSetMaxMinSpecialist = ViewBindings.findChildViewById(rootView, id);
      if (tvSetMaxMinSpecialist == null) {
        break missingId;
      }

      id = R.id.tv_state_Specialist;
      TextView tvStateSpecialist = ViewBindings.findChildViewById(rootView, id);
      if (tvStateSpecialist == null) {
        break missingId;
      }

      id = R.id.tv_valueStyle_Specialist;
      TextView tvValueStyleSpecialist = ViewBindings.findChildViewById(rootView, id);
      if (tvValueStyleSpecialist == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null views.
      return new ItemSpecialistModelBinding((RelativeLayout) rootView, tvCurrentValueSpecialist,
          tvDeviceSpecialist, tvMaxSpecialist, tvMinSpecialist, tvSetMaxMinSpecialist,
          tvStateSpecialist, tvValueStyleSpecialist);
    }
    // getResourceName turns the numeric id into its resource name for the message. For example, if
    // the first five views are found and tv_state_Specialist is absent, id is still
    // R.id.tv_state_Specialist and the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
