/*
 * Holds typed references to the children of the service_context_list layout, so callers can reach
 * each view without looking it up by id. Either inflate overload builds the layout and hands its
 * root to bind. bind can also be called directly on a root inflated elsewhere; it looks up each
 * required child in a fixed order and passes them all to the private constructor. The result
 * cannot change: every field is final and set once. If any required child is absent, no binding is
 * returned and bind throws, naming the first id it could not find.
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

public final class ServiceContextListBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it is given to ConstraintLayout only after every
   * child lookup has succeeded, so a root of another type that holds all the children fails at
   * that cast with a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The btn fields and swDebugMode are typed TextView. Like every field below, each is non-null
   * once bind returns, because bind does not construct the object while any lookup is null.
   */
  @NonNull
  public final TextView btnBackwards;

  @NonNull
  public final TextView btnCallibration;

  @NonNull
  public final TextView btnCurrentMotor;

  @NonNull
  public final TextView btnExitApp;

  @NonNull
  public final TextView btnFactoryReset;

  @NonNull
  public final TextView btnFatigeTest;

  @NonNull
  public final TextView btnHardShutdown;

  @NonNull
  public final TextView btnLightSettings;

  @NonNull
  public final TextView btnPlayerEngine;

  @NonNull
  public final TextView btnWhiteBalanceAjust;

  /**
   * swDebugMode is held as a TextView, so callers get only the TextView API from this field.
   */
  @NonNull
  public final TextView swDebugMode;

  /**
   * The tv fields share suffixes with the btn fields: tvBackwards with btnBackwards, and
   * tvDebugMode with swDebugMode. tvWhiteBalance is the one whose suffix differs from its partner
   * btnWhiteBalanceAjust.
   */
  @NonNull
  public final TextView tvBackwards;

  @NonNull
  public final TextView tvCallibration;

  @NonNull
  public final TextView tvCurrentMotor;

  @NonNull
  public final TextView tvDebugMode;

  @NonNull
  public final TextView tvExitApp;

  @NonNull
  public final TextView tvFactoryReset;

  @NonNull
  public final TextView tvFatigeTest;

  @NonNull
  public final TextView tvHardShutdown;

  @NonNull
  public final TextView tvLightSettings;

  @NonNull
  public final TextView tvPlayerEngine;

  @NonNull
  public final TextView tvWhiteBalance;

  /**
   * The vSelectLine fields are declared in string order of their names, so vSelectLine10 and
   * vSelectLine11 come before vSelectLine2, and vSelectLine70 sits between vSelectLine7 and
   * vSelectLine8. The constructor and bind keep that same order. They are plain View references,
   * so only View methods apply without a cast.
   */
  @NonNull
  public final View vSelectLine1;

  @NonNull
  public final View vSelectLine10;

  @NonNull
  public final View vSelectLine11;

  @NonNull
  public final View vSelectLine2;

  @NonNull
  public final View vSelectLine3;

  @NonNull
  public final View vSelectLine4;

  @NonNull
  public final View vSelectLine5;

  @NonNull
  public final View vSelectLine6;

  @NonNull
  public final View vSelectLine7;

  @NonNull
  public final View vSelectLine70;

  @NonNull
  public final View vSelectLine8;

  @NonNull
  public final View vSelectLine9;

  @NonNull
  public final View vSelectLine9Player;

  /**
   * viewH and the fields after it come from ids written with underscores: view_h10_player fills
   * viewH10Player and view_h8_maxBackwards fills viewH8MaxBackwards. To find one of these in the
   * layout, search for the id, not the field name.
   */
  @NonNull
  public final View viewH;

  @NonNull
  public final View viewH10;

  @NonNull
  public final View viewH10Player;

  @NonNull
  public final View viewH11Shutdown;

  @NonNull
  public final View viewH1DebugModel;

  @NonNull
  public final View viewH2Fatigue;

  @NonNull
  public final View viewH3;

  @NonNull
  public final View viewH4;

  @NonNull
  public final View viewH6;

  @NonNull
  public final View viewH80;

  @NonNull
  public final View viewH8MaxBackwards;

  @NonNull
  public final View viewH9;

  /**
   * Filled from id view_w. Its lookup is the last one in bind, so it is reported missing only when
   * every earlier id was found.
   */
  @NonNull
  public final View viewW;

  /**
   * Private, so instances come only from bind, directly or through inflate. Many parameters share
   * the types TextView and View, so the parameter order must match the argument list in bind
   * exactly. A swap would still compile but would wire the wrong view to a field.
   */
  private ServiceContextListBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnBackwards,
      @NonNull TextView btnCallibration, @NonNull TextView btnCurrentMotor,
      @NonNull TextView btnExitApp, @NonNull TextView btnFactoryReset,
      @NonNull TextView btnFatigeTest, @NonNull TextView btnHardShutdown,
      @NonNull TextView btnLightSettings, @NonNull TextView btnPlayerEngine,
      @NonNull TextView btnWhiteBalanceAjust, @NonNull TextView swDebugMode,
      @NonNull TextView tvBackwards, @NonNull TextView tvCallibration,
      @NonNull TextView tvCurrentMotor, @NonNull TextView tvDebugMode,
      @NonNull TextView tvExitApp, @NonNull TextView tvFactoryReset,
      @NonNull TextView tvFatigeTest, @NonNull TextView tvHardShutdown,
      @NonNull TextView tvLightSettings, @NonNull TextView tvPlayerEngine,
      @NonNull TextView tvWhiteBalance, @NonNull View vSelectLine1, @NonNull View vSelectLine10,
      @NonNull View vSelectLine11, @NonNull View vSelectLine2, @NonNull View vSelectLine3,
      @NonNull View vSelectLine4, @NonNull View vSelectLine5, @NonNull View vSelectLine6,
      @NonNull View vSelectLine7, @NonNull View vSelectLine70, @NonNull View vSelectLine8,
      @NonNull View vSelectLine9, @NonNull View vSelectLine9Player, @NonNull View viewH,
      @NonNull View viewH10, @NonNull View viewH10Player, @NonNull View viewH11Shutdown,
      @NonNull View viewH1DebugModel, @NonNull View viewH2Fatigue, @NonNull View viewH3,
      @NonNull View viewH4, @NonNull View viewH6, @NonNull View viewH80,
      @NonNull View viewH8MaxBackwards, @NonNull View viewH9, @NonNull View viewW) {
    // No null checks here, because bind has already rejected every null before calling.
    this.rootView = rootView;
    this.btnBackwards = btnBackwards;
    this.btnCallibration = btnCallibration;
    this.btnCurrentMotor = btnCurrentMotor;
    this.btnExitApp = btnExitApp;
    this.btnFactoryReset = btnFactoryReset;
    this.btnFatigeTest = btnFatigeTest;
    this.btnHardShutdown = btnHardShutdown;
    this.btnLightSettings = btnLightSettings;
    this.btnPlayerEngine = btnPlayerEngine;
    this.btnWhiteBalanceAjust = btnWhiteBalanceAjust;
    this.swDebugMode = swDebugMode;
    this.tvBackwards = tvBackwards;
    this.tvCallibration = tvCallibration;
    this.tvCurrentMotor = tvCurrentMotor;
    this.tvDebugMode = tvDebugMode;
    this.tvExitApp = tvExitApp;
    this.tvFactoryReset = tvFactoryReset;
    this.tvFatigeTest = tvFatigeTest;
    this.tvHardShutdown = tvHardShutdown;
    this.tvLightSettings = tvLightSettings;
    this.tvPlayerEngine = tvPlayerEngine;
    this.tvWhiteBalance = tvWhiteBalance;
    this.vSelectLine1 = vSelectLine1;
    this.vSelectLine10 = vSelectLine10;
    this.vSelectLine11 = vSelectLine11;
    this.vSelectLine2 = vSelectLine2;
    this.vSelectLine3 = vSelectLine3;
    this.vSelectLine4 = vSelectLine4;
    this.vSelectLine5 = vSelectLine5;
    this.vSelectLine6 = vSelectLine6;
    this.vSelectLine7 = vSelectLine7;
    this.vSelectLine70 = vSelectLine70;
    this.vSelectLine8 = vSelectLine8;
    this.vSelectLine9 = vSelectLine9;
    this.vSelectLine9Player = vSelectLine9Player;
    this.viewH = viewH;
    this.viewH10 = viewH10;
    this.viewH10Player = viewH10Player;
    this.viewH11Shutdown = viewH11Shutdown;
    this.viewH1DebugModel = viewH1DebugModel;
    this.viewH2Fatigue = viewH2Fatigue;
    this.viewH3 = viewH3;
    this.viewH4 = viewH4;
    this.viewH6 = viewH6;
    this.viewH80 = viewH80;
    this.viewH8MaxBackwards = viewH8MaxBackwards;
    this.viewH9 = viewH9;
    this.viewW = viewW;
  }

  /**
   * Narrows the ViewBinding return type, so callers get the root as a ConstraintLayout, for
   * example to pass to setContentView.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root takes no layout params from a container and is attached
   * nowhere.
   */
  @NonNull
  public static ServiceContextListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Pass attachToParent as true only with a non-null parent, because parent.addView is then called
   * on it directly.
   */
  @NonNull
  public static ServiceContextListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout root itself rather than the
    // parent. A non-null parent still supplies the layout params, and attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.service_context_list, parent, false);
    if (attachToParent) {
      // addView without an index appends the root as the last child of parent.
      parent.addView(root);
    }
    // Binding runs after attaching, so if bind throws, the inflated root stays added to parent.
    return bind(root);
  }

  /**
   * rootView must be the root of this layout and a ConstraintLayout. It can be a view inflated
   * elsewhere, not only by the inflate overloads.
   */
  @NonNull
  public static ServiceContextListBinding bind(@NonNull View rootView) {
    // Each missing child breaks out with its id, which is reported below.
    int id;
    // The success path returns from inside the block. Leaving it by break means a lookup failed,
    // with id still holding that lookup's id.
    missingId: {
      // Lookups stop at the first null, so each call reports only one missing id. For example, if
      // both btnExitApp and tvExitApp are absent, the message names btnExitApp, because its lookup
      // comes first.
      id = R.id.btnBackwards;
      TextView btnBackwards = ViewBindings.findChildViewById(rootView, id);
      if (btnBackwards == null) {
        break missingId;
      }

      id = R.id.btnCallibration;
      TextView btnCallibration = ViewBindings.findChildViewById(rootView, id);
      if (btnCallibration == null) {
        break missingId;
      }

      id = R.id.btnCurrentMotor;
      TextView btnCurrentMotor = ViewBindings.findChildViewById(rootView, id);
      if (btnCurrentMotor == null) {
        break missingId;
      }

      id = R.id.btnExitApp;
      TextView btnExitApp = ViewBindings.findChildViewById(rootView, id);
      if (btnExitApp == null) {
        break missingId;
      }

      id = R.id.btnFactoryReset;
      TextView btnFactoryReset = ViewBindings.findChildViewById(rootView, id);
      if (btnFactoryReset == null) {
        break missingId;
      }

      id = R.id.btnFatigeTest;
      TextView btnFatigeTest = ViewBindings.findChildViewById(rootView, id);
      if (btnFatigeTest == null) {
        break missingId;
      }

      id = R.id.btnHardShutdown;
      TextView btnHardShutdown = ViewBindings.findChildViewById(rootView, id);
      if (btnHardShutdown == null) {
        break missingId;
      }

      id = R.id.btnLightSettings;
      TextView btnLightSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnLightSettings == null) {
        break missingId;
      }

      id = R.id.btnPlayerEngine;
      TextView btnPlayerEngine = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayerEngine == null) {
        break missingId;
      }

      id = R.id.btnWhiteBalanceAjust;
      TextView btnWhiteBalanceAjust = ViewBindings.findChildViewById(rootView, id);
      if (btnWhiteBalanceAjust == null) {
        break missingId;
      }

      // findChildViewById is generic in its result, so the cast to TextView happens at this
      // assignment. A view of an unrelated class under this id would fail here with
      // ClassCastException instead of producing null.
      id = R.id.swDebugMode;
      TextView swDebugMode = ViewBindings.findChildViewById(rootView, id);
      if (swDebugMode == null) {
        break missingId;
      }

      id = R.id.tvBackwards;
      TextView tvBackwards = ViewBindings.findChildViewById(rootView, id);
      if (tvBackwards == null) {
        break missingId;
      }

      id = R.id.tvCallibration;
      TextView tvCallibration = ViewBindings.findChildViewById(rootView, id);
      if (tvCallibration == null) {
        break missingId;
      }

      id = R.id.tvCurrentMotor;
      TextView tvCurrentMotor = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentMotor == null) {
        break missingId;
      }

      id = R.id.tvDebugMode;
      TextView tvDebugMode = ViewBindings.findChildViewById(rootView, id);
      if (tvDebugMode == null) {
        break missingId;
      }

      id = R.id.tvExitApp;
      TextView tvExitApp = ViewBindings.findChildViewById(rootView, id);
      if (tvExitApp == null) {
        break missingId;
      }

      id = R.id.tvFactoryReset;
      TextView tvFactoryReset = ViewBindings.findChildViewById(rootView, id);
      if (tvFactoryReset == null) {
        break missingId;
      }

      id = R.id.tvFatigeTest;
      TextView tvFatigeTest = ViewBindings.findChildViewById(rootView, id);
      if (tvFatigeTest == null) {
        break missingId;
      }

      id = R.id.tvHardShutdown;
      TextView tvHardShutdown = ViewBindings.findChildViewById(rootView, id);
      if (tvHardShutdown == null) {
        break missingId;
      }

      id = R.id.tvLightSettings;
      TextView tvLightSettings = ViewBindings.findChildViewById(rootView, id);
      if (tvLightSettings == null) {
        break missingId;
      }

      id = R.id.tvPlayerEngine;
      TextView tvPlayerEngine = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayerEngine == null) {
        break missingId;
      }

      id = R.id.tvWhiteBalance;
      TextView tvWhiteBalance = ViewBindings.findChildViewById(rootView, id);
      if (tvWhiteBalance == null) {
        break missingId;
      }

      // From here on, the lookups need only View, so any view class under these ids is accepted.
      id = R.id.vSelectLine1;
      View vSelectLine1 = ViewBindings.findChildViewById(rootView, id);
      if (vSelectLine1 == null) {
        break missingId;
      }

      // vSelectLine10 is checked before vSelectLine2. If both are missing, the error names
      // vSelectLine10.
      id = R.id.vSelectLine10;
      View vSelectLine10 = ViewBindings.findChildViewById(rootView, id);
      if (vSelectLine10 == null) {
        break missingId;
      }

      id = R.id.vSelectLine11;
      View vSelectLine11 = ViewBindings.findChildViewById(rootView, id);
      if (vSelectLine11 == null) {
        break missingId;
      }

      id = R.id.vSelectLine2;
      View vSelectLine2 = ViewBindings.findChildViewById(rootView, id);
      if (vSelectLine2 == null) {
        break missingId;
      }

      id = R.id.vSelectLine3;
      View vSelectLine3 = ViewBindings.findChildViewById(rootView, id);
      if (vSelectLine3 == null) {
        break missingId;
      }

      id = R.id.vSelectLine4;
      View vSelectLine4 = ViewBindings.findChildViewById(rootView, id);
      if (vSelectLine4 == null) {
        break missingId;
      }

      id = R.id.vSelectLine5;
      View vSelectLine5 = ViewBindings.findChildViewById(rootView, id);
      if (vSelectLine5 == null) {
        break missingId;
      }

      id = R.id.vSelectLine6;
      View vSelectLine6 = ViewBindings.findChildViewById(rootView, id);
      if (vSelectLine6 == null) {
        break missingId;
      }

      id = R.id.vSelectLine7;
      View vSelectLine7 = ViewBindings.findChildViewById(rootView, id);
      if (vSelectLine7 == null) {
        break missingId;
      }

      id = R.id.vSelectLine70;
      View vSelectLine70 = ViewBindings.findChildViewById(rootView, id);
      if (vSelectLine70 == null) {
        break missingId;
      }

      id = R.id.vSelectLine8;
      View vSelectLine8 = ViewBindings.findChildViewById(rootView, id);
      if (vSelectLine8 == null) {
        break missingId;
      }

      id = R.id.vSelectLine9;
      View vSelectLine9 = ViewBindings.findChildViewById(rootView, id);
      if (vSelectLine9 == null) {
        break missingId;
      }

      id = R.id.vSelectLine9Player;
      View vSelectLine9Player = ViewBindings.findChildViewById(rootView, id);
      if (vSelectLine9Player == null) {
        break missingId;
      }

      // From here on, field and id names differ: id view_h fills viewH.
      id = R.id.view_h;
      View viewH = ViewBindings.findChildViewById(rootView, id);
      if (viewH == null) {
        break missingId;
      }

      id = R.id.view_h10;
      View viewH10 = ViewBindings.findChildViewById(rootView, id);
      if (viewH10 == null) {
        break missingId;
      }

      id = R.id.view_h10_player;
      View viewH10Player = ViewBindings.findChildViewById(rootView, id);
      if (viewH10Player == null) {
        break missingId;
      }

      id = R.id.view_h11_shutdown;
      View viewH11Shutdown = ViewBindings.findChildViewById(rootView, id);
      if (viewH11Shutdown == null) {
        break missingId;
      }

      id = R.id.view_h1_debugModel;
      View viewH1DebugModel = ViewBindings.findChildViewById(rootView, id);
      if (viewH1DebugModel == null) {
        break missingId;
      }

      id = R.id.view_h2_fatigue;
      View viewH2Fatigue = ViewBindings.findChildViewById(rootView, id);
      if (viewH2Fatigue == null) {
        break missingId;
      }

      id = R.id.view_h3;
      View viewH3 = ViewBindings.findChildViewById(rootView, id);
      if (viewH3 == null) {
        break missingId;
      }

      id = R.id.view_h4;
      View viewH4 = ViewBindings.findChildViewById(rootView, id);
      if (viewH4 == null) {
        break missingId;
      }

      id = R.id.view_h6;
      View viewH6 = ViewBindings.findChildViewById(rootView, id);
      if (viewH6 == null) {
        break missingId;
      }

      id = R.id.view_h80;
      View viewH80 = ViewBindings.findChildViewById(rootView, id);
      if (viewH80 == null) {
        break missingId;
      }

      id = R.id.view_h8_maxBackwards;
      View viewH8MaxBackwards = ViewBindings.findChildViewById(rootView, id);
      if (viewH8MaxBackwards == null) {
        break missingId;
      }

      id = R.id.view_h9;
      View viewH9 = ViewBindings.findChildViewById(rootView, id);
      if (viewH9 == null) {
        break missingId;
      }

      // This is the final lookup; after it, every required child is known to be non-null.
      id = R.id.view_w;
      View viewW = ViewBindings.findChildViewById(rootView, id);
      if (viewW == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. The cast here is the only check on the
      // root's type.
      return new ServiceContextListBinding((ConstraintLayout) rootView, btnBackwards,
          btnCallibration, btnCurrentMotor, btnExitApp, btnFactoryReset, btnFatigeTest,
          btnHardShutdown, btnLightSettings, btnPlayerEngine, btnWhiteBalanceAjust, swDebugMode,
          tvBackwards, tvCallibration, tvCurrentMotor, tvDebugMode, tvExitApp, tvFactoryReset,
          tvFatigeTest, tvHardShutdown, tvLightSettings, tvPlayerEngine, tvWhiteBalance,
          vSelectLine1, vSelectLine10, vSelectLine11, vSelectLine2, vSelectLine3, vSelectLine4,
          vSelectLine5, vSelectLine6, vSelectLine7, vSelectLine70, vSelectLine8, vSelectLine9,
          vSelectLine9Player, viewH, viewH10, viewH10Player, viewH11Shutdown, viewH1DebugModel,
          viewH2Fatigue, viewH3, viewH4, viewH6, viewH80, viewH8MaxBackwards, viewH9, viewW);
    }
    // getResourceName turns the numeric id into its full resource name, ending for example in
    // id/btnBackwards, so the message names the view rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // bind throws instead of returning null, so callers of bind and inflate never receive a
    // partial or null binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
