/*
 * Wraps a dialog_quickmenuhelp_detail view tree and exposes its 21 named children as typed,
 * non-null fields. Both inflate overloads end in bind. bind looks up every child by ID under the
 * given root and throws at the first one that is absent. When all are found, it passes them to the
 * private constructor. The references are final, so an instance stays tied to the one tree it was
 * built from, and getRoot returns that tree's ConstraintLayout root.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;

public final class DialogQuickmenuhelpDetailBinding implements ViewBinding {
  /**
   * Root of the bound tree, kept private and reached through getRoot, which returns it typed as
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The img2btn fields are held as plain View, so without a cast only View methods such as
   * setOnClickListener or setVisibility are available on them.
   */
  @NonNull
  public final View img2btnCableDrumClutch;

  @NonNull
  public final View img2btnControlAuthor;

  @NonNull
  public final View img2btnCrawlerConnect;

  @NonNull
  public final View img2btnLaserSwitch;

  @NonNull
  public final View img2btnOverTurnAlarm;

  @NonNull
  public final View img2btnRetractAutoStop;

  @NonNull
  public final View img2btnScreenHeadChange;

  @NonNull
  public final View img2btnScreenLock;

  @NonNull
  public final View img2btnWhiteBalance;

  /**
   * bind attaches no adapter to this RecyclerView; rows appear only after one is set on this
   * field.
   */
  @NonNull
  public final RecyclerView rvMacroHelpDescriptions;

  @NonNull
  public final TextView tvAutoWhiteBalance;

  @NonNull
  public final TextView tvCrawlerBrake;

  @NonNull
  public final TextView tvCrawlerConnectSwitch;

  @NonNull
  public final TextView tvDeviceControlSwitch;

  @NonNull
  public final TextView tvInvertedControlMode;

  @NonNull
  public final TextView tvRetractAutoStop;

  @NonNull
  public final TextView tvRollSafety;

  @NonNull
  public final TextView tvTouchLock;

  @NonNull
  public final TextView tvTtileLaserControl;

  /**
   * Required like every other child: if either hold view is absent from the layout, bind throws
   * rather than leaving a field null.
   */
  @NonNull
  public final View viewHoldForBtn1;

  @NonNull
  public final View viewHoldForBtn2;

  /**
   * Private, so instances come only from bind, which has already checked each argument for null;
   * the constructor itself only stores the references.
   */
  private DialogQuickmenuhelpDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull View img2btnCableDrumClutch, @NonNull View img2btnControlAuthor,
      @NonNull View img2btnCrawlerConnect, @NonNull View img2btnLaserSwitch,
      @NonNull View img2btnOverTurnAlarm, @NonNull View img2btnRetractAutoStop,
      @NonNull View img2btnScreenHeadChange, @NonNull View img2btnScreenLock,
      @NonNull View img2btnWhiteBalance, @NonNull RecyclerView rvMacroHelpDescriptions,
      @NonNull TextView tvAutoWhiteBalance, @NonNull TextView tvCrawlerBrake,
      @NonNull TextView tvCrawlerConnectSwitch, @NonNull TextView tvDeviceControlSwitch,
      @NonNull TextView tvInvertedControlMode, @NonNull TextView tvRetractAutoStop,
      @NonNull TextView tvRollSafety, @NonNull TextView tvTouchLock,
      @NonNull TextView tvTtileLaserControl, @NonNull View viewHoldForBtn1,
      @NonNull View viewHoldForBtn2) {
    this.rootView = rootView;
    this.img2btnCableDrumClutch = img2btnCableDrumClutch;
    this.img2btnControlAuthor = img2btnControlAuthor;
    this.img2btnCrawlerConnect = img2btnCrawlerConnect;
    this.img2btnLaserSwitch = img2btnLaserSwitch;
    this.img2btnOverTurnAlarm = img2btnOverTurnAlarm;
    this.img2btnRetractAutoStop = img2btnRetractAutoStop;
    this.img2btnScreenHeadChange = img2btnScreenHeadChange;
    this.img2btnScreenLock = img2btnScreenLock;
    this.img2btnWhiteBalance = img2btnWhiteBalance;
    this.rvMacroHelpDescriptions = rvMacroHelpDescriptions;
    this.tvAutoWhiteBalance = tvAutoWhiteBalance;
    this.tvCrawlerBrake = tvCrawlerBrake;
    this.tvCrawlerConnectSwitch = tvCrawlerConnectSwitch;
    this.tvDeviceControlSwitch = tvDeviceControlSwitch;
    this.tvInvertedControlMode = tvInvertedControlMode;
    this.tvRetractAutoStop = tvRetractAutoStop;
    this.tvRollSafety = tvRollSafety;
    this.tvTouchLock = tvTouchLock;
    this.tvTtileLaserControl = tvTtileLaserControl;
    this.viewHoldForBtn1 = viewHoldForBtn1;
    this.viewHoldForBtn2 = viewHoldForBtn2;
  }

  /**
   * The covariant return type spares callers a cast from View when they add this root to a dialog
   * or container.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the inflater has nothing to build LayoutParams from, so the root's layout_
   * attributes are ignored until the caller adds the view somewhere.
   */
  @NonNull
  public static DialogQuickmenuhelpDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogQuickmenuhelpDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attachToRoot false so the inflater still builds LayoutParams from
    // it, but returns the layout root instead of the parent; bind needs that root.
    View root = inflater.inflate(R.layout.dialog_quickmenuhelp_detail, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout whose descendants carry all 21 IDs below.
   */
  @NonNull
  public static DialogQuickmenuhelpDetailBinding bind(@NonNull View rootView) {
    // Resolve each required child in order; the first missing one is reported by its ID.
    int id;
    // A failed lookup breaks out of this labeled block and skips the return, so control reaches
    // the throw with id still holding the failed ID. Example: if img2btnCableDrumClutch is found
    // but img2btnControlAuthor is not, id is R.id.img2btnControlAuthor at the break, and the
    // message names that entry.
    missingId: {
      id = R.id.img2btnCableDrumClutch;
      // findChildViewById searches rootView's descendants and returns either the match, cast to
      // the variable's type, or null when no descendant has the ID.
      View img2btnCableDrumClutch = ViewBindings.findChildViewById(rootView, id);
      if (img2btnCableDrumClutch == null) {
        break missingId;
      }

      id = R.id.img2btnControlAuthor;
      View img2btnControlAuthor = ViewBindings.findChildViewById(rootView, id);
      if (img2btnControlAuthor == null) {
        break missingId;
      }

      id = R.id.img2btnCrawlerConnect;
      View img2btnCrawlerConnect = ViewBindings.findChildViewById(rootView, id);
      if (img2btnCrawlerConnect == null) {
        break missingId;
      }

      id = R.id.img2btnLaserSwitch;
      View img2btnLaserSwitch = ViewBindings.findChildViewById(rootView, id);
      if (img2btnLaserSwitch == null) {
        break missingId;
      }

      id = R.id.img2btnOverTurnAlarm;
      View img2btnOverTurnAlarm = ViewBindings.findChildViewById(rootView, id);
      if (img2btnOverTurnAlarm == null) {
        break missingId;
      }

      id = R.id.img2btnRetractAutoStop;
      View img2btnRetractAutoStop = ViewBindings.findChildViewById(rootView, id);
      if (img2btnRetractAutoStop == null) {
        break missingId;
      }

      id = R.id.img2btnScreenHeadChange;
      View img2btnScreenHeadChange = ViewBindings.findChildViewById(rootView, id);
      if (img2btnScreenHeadChange == null) {
        break missingId;
      }

      id = R.id.img2btnScreenLock;
      View img2btnScreenLock = ViewBindings.findChildViewById(rootView, id);
      if (img2btnScreenLock == null) {
        break missingId;
      }

      id = R.id.img2btnWhiteBalance;
      View img2btnWhiteBalance = ViewBindings.findChildViewById(rootView, id);
      if (img2btnWhiteBalance == null) {
        break missingId;
      }

      id = R.id.rvMacroHelpDescriptions;
      // The generic return lands directly in a RecyclerView; a view of another type under this ID
      // fails here with ClassCastException.
      RecyclerView rvMacroHelpDescriptions = ViewBindings.findChildViewById(rootView, id);
      if (rvMacroHelpDescriptions == null) {
        break missingId;
      }

      id = R.id.tvAutoWhiteBalance;
      TextView tvAutoWhiteBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvAutoWhiteBalance == null) {
        break missingId;
      }

      id = R.id.tvCrawlerBrake;
      TextView tvCrawlerBrake = ViewBindings.findChildViewById(rootView, id);
      if (tvCrawlerBrake == null) {
        break missingId;
      }

      id = R.id.tvCrawlerConnectSwitch;
      TextView tvCrawlerConnectSwitch = ViewBindings.findChildViewById(rootView, id);
      if (tvCrawlerConnectSwitch == null) {
        break missingId;
      }

      id = R.id.tvDeviceControlSwitch;
      TextView tvDeviceControlSwitch = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceControlSwitch == null) {
        break missingId;
      }

      id = R.id.tvInvertedControlMode;
      TextView tvInvertedControlMode = ViewBindings.findChildViewById(rootView, id);
      if (tvInvertedControlMode == null) {
        break missingId;
      }

      id = R.id.tvRetractAutoStop;
      TextView tvRetractAutoStop = ViewBindings.findChildViewById(rootView, id);
      if (tvRetractAutoStop == null) {
        break missingId;
      }

      id = R.id.tvRollSafety;
      TextView tvRollSafety = ViewBindings.findChildViewById(rootView, id);
      if (tvRollSafety == null) {
        break missingId;
      }

      id = R.id.tvTouchLock;
      TextView tvTouchLock = ViewBindings.findChildViewById(rootView, id);
      if (tvTouchLock == null) {
        break missingId;
      }

      id = R.id.tvTtileLaserControl;
      TextView tvTtileLaserControl = ViewBindings.findChildViewById(rootView, id);
      if (tvTtileLaserControl == null) {
        break missingId;
      }

      id = R.id.viewHoldForBtn1;
      View viewHoldForBtn1 = ViewBindings.findChildViewById(rootView, id);
      if (viewHoldForBtn1 == null) {
        break missingId;
      }

      id = R.id.viewHoldForBtn2;
      View viewHoldForBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (viewHoldForBtn2 == null) {
        break missingId;
      }

      // Reached only when all 21 lookups succeeded; the cast throws ClassCastException if rootView
      // is not a ConstraintLayout.
      return new DialogQuickmenuhelpDetailBinding((ConstraintLayout) rootView,
          img2btnCableDrumClutch, img2btnControlAuthor, img2btnCrawlerConnect, img2btnLaserSwitch,
          img2btnOverTurnAlarm, img2btnRetractAutoStop, img2btnScreenHeadChange, img2btnScreenLock,
          img2btnWhiteBalance, rvMacroHelpDescriptions, tvAutoWhiteBalance, tvCrawlerBrake,
          tvCrawlerConnectSwitch, tvDeviceControlSwitch, tvInvertedControlMode, tvRetractAutoStop,
          tvRollSafety, tvTouchLock, tvTtileLaserControl, viewHoldForBtn1, viewHoldForBtn2);
    }
    // getResourceName turns the numeric ID into its package:id/name form, so the message names the
    // layout entry and not a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means a caller never receives a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
