/*
 * View-binding holder for the activity_update layout, whose root FrameLayout also serves as the
 * public mask field. inflate inflates the layout detached, optionally adds the result to a parent,
 * and always finishes in bind. bind finds ten child views by id in a fixed order and throws on the
 * first one missing, naming its id. The mask is taken from the root rather than looked up, so that
 * step can never fail.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class ActivityUpdateBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * The buttons in this layout are typed as TextView, so only TextView methods are available on
   * them without a cast.
   */
  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnFirmwareDisplayRules;

  @NonNull
  public final TextView btnInstall;

  @NonNull
  public final CheckBox cbForceFirmwareUpgrade;

  @NonNull
  public final LinearLayout dialogCard;

  @NonNull
  public final FrameLayout mask;

  @NonNull
  public final ProgressBar progressUpdate;

  @NonNull
  public final RadioGroup rgDevList;

  @NonNull
  public final TextView tvInfo;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ScrollView updateOptionsScroll;

  /**
   * Private, so instances come only from bind, after every child view has been found.
   */
  private ActivityUpdateBinding(@NonNull FrameLayout rootView, @NonNull TextView btnCancel,
      @NonNull TextView btnFirmwareDisplayRules, @NonNull TextView btnInstall,
      @NonNull CheckBox cbForceFirmwareUpgrade, @NonNull LinearLayout dialogCard,
      @NonNull FrameLayout mask, @NonNull ProgressBar progressUpdate, @NonNull RadioGroup rgDevList,
      @NonNull TextView tvInfo, @NonNull TextView tvTitle, @NonNull ScrollView updateOptionsScroll) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnFirmwareDisplayRules = btnFirmwareDisplayRules;
    this.btnInstall = btnInstall;
    this.cbForceFirmwareUpgrade = cbForceFirmwareUpgrade;
    this.dialogCard = dialogCard;
    this.mask = mask;
    this.progressUpdate = progressUpdate;
    this.rgDevList = rgDevList;
    this.tvInfo = tvInfo;
    this.tvTitle = tvTitle;
    this.updateOptionsScroll = updateOptionsScroll;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so that the returned view is the layout's own FrameLayout
    // rather than the parent. bind then casts it to FrameLayout.
    View root = inflater.inflate(R.layout.activity_update, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityUpdateBinding bind(@NonNull View rootView) {
    // Holds the id currently being looked up, which is what the failure message reports after a
    // break.
    int id;
    // Any break leaves this block and falls through to the throw below. Only a full set of views
    // reaches the return.
    missingId: {
      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnFirmwareDisplayRules;
      TextView btnFirmwareDisplayRules = ViewBindings.findChildViewById(rootView, id);
      if (btnFirmwareDisplayRules == null) {
        break missingId;
      }

      id = R.id.btnInstall;
      TextView btnInstall = ViewBindings.findChildViewById(rootView, id);
      if (btnInstall == null) {
        break missingId;
      }

      id = R.id.cbForceFirmwareUpgrade;
      CheckBox cbForceFirmwareUpgrade = ViewBindings.findChildViewById(rootView, id);
      if (cbForceFirmwareUpgrade == null) {
        break missingId;
      }

      id = R.id.dialogCard;
      LinearLayout dialogCard = ViewBindings.findChildViewById(rootView, id);
      if (dialogCard == null) {
        break missingId;
      }

      // The mask is the root layout itself
      FrameLayout mask = (FrameLayout) rootView;

      // The lookups resume the same pattern here. The mask step above has no break, so it adds no
      // failure case.
      id = R.id.progressUpdate;
      ProgressBar progressUpdate = ViewBindings.findChildViewById(rootView, id);
      if (progressUpdate == null) {
        break missingId;
      }

      id = R.id.rgDevList;
      RadioGroup rgDevList = ViewBindings.findChildViewById(rootView, id);
      if (rgDevList == null) {
        break missingId;
      }

      id = R.id.tvInfo;
      TextView tvInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvInfo == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.updateOptionsScroll;
      ScrollView updateOptionsScroll = ViewBindings.findChildViewById(rootView, id);
      if (updateOptionsScroll == null) {
        break missingId;
      }

      // rootView is passed twice, as the private root and as mask, so getRoot() and mask refer to
      // the same object.
      return new ActivityUpdateBinding((FrameLayout) rootView, btnCancel, btnFirmwareDisplayRules,
          btnInstall, cbForceFirmwareUpgrade, dialogCard, mask, progressUpdate, rgDevList, tvInfo,
          tvTitle, updateOptionsScroll);
    }
    // Example: if the layout lacks rgDevList, id is R.id.rgDevList and the message ends with that
    // id's full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
