/*
 * Holds direct references to the views of the record_edit_layout resource so callers can reach
 * each input without repeated findViewById calls. The inflate methods build the view tree and hand
 * its root to bind. bind looks up each required child by id, stops at the first one that is
 * absent, and otherwise passes all of them to the private constructor. Because instances are
 * created only through bind, every public field is non-null and fixed once the object exists.
 * getRoot exposes the top LinearLayout that all the fields sit under.
 */
package com.alratia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.alratia.R;
import com.alratia.robot.ui.views.MySpinner;

/**
 * getRoot returns the same object as llBantouEdtContiner, because bind uses the root view for
 * both.
 */
public final class RecordEditLayoutBinding implements ViewBinding {
  /**
   * This is the view that bind received, cast to LinearLayout, and getRoot returns it.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each field from here down is filled from a child located by id in bind. None can be null,
   * because bind throws rather than construct the binding with a missing view.
   */
  @NonNull
  public final EditText edtEndWellDepth;

  @NonNull
  public final EditText edtInspector;

  @NonNull
  public final EditText edtMethodForSingapore;

  @NonNull
  public final EditText edtPipeKind;

  @NonNull
  public final EditText edtPipeMeterials;

  @NonNull
  public final EditText edtPipeRadius;

  @NonNull
  public final EditText edtPlaceImportance;

  @NonNull
  public final EditText edtSewerId;

  @NonNull
  public final EditText edtSoidInfluence;

  @NonNull
  public final EditText edtStartWell;

  @NonNull
  public final EditText edtStartWellDepth;

  @NonNull
  public final EditText edtSurvey;

  @NonNull
  public final EditText edtTaskDirection;

  @NonNull
  public final EditText edtTaskName;

  @NonNull
  public final EditText edtTaskNum;

  @NonNull
  public final EditText edtTaskPlace;

  @NonNull
  public final EditText edtTaskUnit;

  @NonNull
  public final EditText endWell;

  /**
   * This is the same object as rootView, because bind assigns the root itself here instead of
   * searching for it by id.
   */
  @NonNull
  public final LinearLayout llBantouEdtContiner;

  @NonNull
  public final LinearLayout llPlaceImportanceContain;

  @NonNull
  public final LinearLayout llSewerIdContain;

  @NonNull
  public final LinearLayout llSurveyContain;

  @NonNull
  public final LinearLayout llWellMaishenContain;

  /**
   * For the MySpinner fields, bind only checks that a view with the id exists and that it can be
   * cast to MySpinner.
   */
  @NonNull
  public final MySpinner mSpPipeKind;

  @NonNull
  public final MySpinner mSpPipeMeterials;

  @NonNull
  public final MySpinner mSpPipeRadius;

  @NonNull
  public final MySpinner mSpPlaceImportance;

  @NonNull
  public final MySpinner mSpTaskDerection;

  @NonNull
  public final MySpinner mSpTaskName;

  @NonNull
  public final MySpinner mSpTaskPlace;

  @NonNull
  public final MySpinner mspSoidInfluence;

  @NonNull
  public final EditText pipeLength;

  /**
   * The Switch fields are found the same way as the EditText fields, by a non-null id lookup under
   * the root.
   */
  @NonNull
  public final Switch swEndWell;

  @NonNull
  public final Switch swInspector;

  @NonNull
  public final Switch swPipeKind;

  @NonNull
  public final Switch swPipeMeterials;

  @NonNull
  public final Switch swPipeRadius;

  @NonNull
  public final Switch swStartWell;

  @NonNull
  public final Switch swTaskDirection;

  @NonNull
  public final Switch swTaskName;

  @NonNull
  public final Switch swTaskNum;

  @NonNull
  public final Switch swTaskPlace;

  @NonNull
  public final Switch swTaskUnit;

  /**
   * The TextView references are set once here and never reassigned.
   */
  @NonNull
  public final TextView tvPipeKindTitle;

  @NonNull
  public final TextView tvPipeMeterrialsTitle;

  @NonNull
  public final TextView tvTaskUnit;

  /**
   * The constructor is private, so instances come only from bind, which has already checked that
   * no argument is null. The constructor itself only stores the references and does no lookup or
   * validation.
   */
  private RecordEditLayoutBinding(@NonNull LinearLayout rootView, @NonNull EditText edtEndWellDepth,
      @NonNull EditText edtInspector, @NonNull EditText edtMethodForSingapore,
      @NonNull EditText edtPipeKind, @NonNull EditText edtPipeMeterials,
      @NonNull EditText edtPipeRadius, @NonNull EditText edtPlaceImportance,
      @NonNull EditText edtSewerId, @NonNull EditText edtSoidInfluence,
      @NonNull EditText edtStartWell, @NonNull EditText edtStartWellDepth,
      @NonNull EditText edtSurvey, @NonNull EditText edtTaskDirection,
      @NonNull EditText edtTaskName, @NonNull EditText edtTaskNum,
      @NonNull EditText edtTaskPlace, @NonNull EditText edtTaskUnit, @NonNull EditText endWell,
      @NonNull LinearLayout llBantouEdtContiner, @NonNull LinearLayout llPlaceImportanceContain,
      @NonNull LinearLayout llSewerIdContain, @NonNull LinearLayout llSurveyContain,
      @NonNull LinearLayout llWellMaishenContain, @NonNull MySpinner mSpPipeKind,
      @NonNull MySpinner mSpPipeMeterials, @NonNull MySpinner mSpPipeRadius,
      @NonNull MySpinner mSpPlaceImportance, @NonNull MySpinner mSpTaskDerection,
      @NonNull MySpinner mSpTaskName, @NonNull MySpinner mSpTaskPlace,
      @NonNull MySpinner mspSoidInfluence, @NonNull EditText pipeLength,
      @NonNull Switch swEndWell, @NonNull Switch swInspector, @NonNull Switch swPipeKind,
      @NonNull Switch swPipeMeterials, @NonNull Switch swPipeRadius, @NonNull Switch swStartWell,
      @NonNull Switch swTaskDirection, @NonNull Switch swTaskName, @NonNull Switch swTaskNum,
      @NonNull Switch swTaskPlace, @NonNull Switch swTaskUnit, @NonNull TextView tvPipeKindTitle,
      @NonNull TextView tvPipeMeterrialsTitle, @NonNull TextView tvTaskUnit) {
    this.rootView = rootView;
    this.edtEndWellDepth = edtEndWellDepth;
    this.edtInspector = edtInspector;
    this.edtMethodForSingapore = edtMethodForSingapore;
    this.edtPipeKind = edtPipeKind;
    this.edtPipeMeterials = edtPipeMeterials;
    this.edtPipeRadius = edtPipeRadius;
    this.edtPlaceImportance = edtPlaceImportance;
    this.edtSewerId = edtSewerId;
    this.edtSoidInfluence = edtSoidInfluence;
    this.edtStartWell = edtStartWell;
    this.edtStartWellDepth = edtStartWellDepth;
    this.edtSurvey = edtSurvey;
    this.edtTaskDirection = edtTaskDirection;
    this.edtTaskName = edtTaskName;
    this.edtTaskNum = edtTaskNum;
    this.edtTaskPlace = edtTaskPlace;
    this.edtTaskUnit = edtTaskUnit;
    this.endWell = endWell;
    this.llBantouEdtContiner = llBantouEdtContiner;
    this.llPlaceImportanceContain = llPlaceImportanceContain;
    this.llSewerIdContain = llSewerIdContain;
    this.llSurveyContain = llSurveyContain;
    this.llWellMaishenContain = llWellMaishenContain;
    this.mSpPipeKind = mSpPipeKind;
    this.mSpPipeMeterials = mSpPipeMeterials;
    this.mSpPipeRadius = mSpPipeRadius;
    this.mSpPlaceImportance = mSpPlaceImportance;
    this.mSpTaskDerection = mSpTaskDerection;
    this.mSpTaskName = mSpTaskName;
    this.mSpTaskPlace = mSpTaskPlace;
    this.mspSoidInfluence = mspSoidInfluence;
    this.pipeLength = pipeLength;
    this.swEndWell = swEndWell;
    this.swInspector = swInspector;
    this.swPipeKind = swPipeKind;
    this.swPipeMeterials = swPipeMeterials;
    this.swPipeRadius = swPipeRadius;
    this.swStartWell = swStartWell;
    this.swTaskDirection = swTaskDirection;
    this.swTaskName = swTaskName;
    this.swTaskNum = swTaskNum;
    this.swTaskPlace = swTaskPlace;
    this.swTaskUnit = swTaskUnit;
    this.tvPipeKindTitle = tvPipeKindTitle;
    this.tvPipeMeterrialsTitle = tvPipeMeterrialsTitle;
    this.tvTaskUnit = tvTaskUnit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordEditLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflated root gets no layout params from a container and is not attached
    // to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecordEditLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed so the root's layout attributes can be resolved against it, but attach is
    // always false. That makes inflate return the layout's own root view rather than the parent;
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.record_edit_layout, parent, false);
    // parent must be non-null when attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attachment, so if a required view is missing the exception is thrown after
    // the root has already been added to parent.
    return bind(root);
  }

  @NonNull
  public static RecordEditLayoutBinding bind(@NonNull View rootView) {
    // id is updated before each lookup so that, after a break, it still holds the id of the view
    // that failed.
    int id;
    // This is a labeled block. Any failed lookup breaks out to the throw below and skips
    // construction, while success returns from inside the block.
    missingId: {
      id = R.id.edt_endWellDepth;
      // findChildViewById searches the descendants of rootView, not rootView itself, and returns
      // null when the id is absent. Its generic result is cast to EditText on assignment, so a
      // view with this id but a different class throws ClassCastException instead of breaking out.
      EditText edtEndWellDepth = ViewBindings.findChildViewById(rootView, id);
      if (edtEndWellDepth == null) {
        break missingId;
      }

      id = R.id.edt_inspector;
      EditText edtInspector = ViewBindings.findChildViewById(rootView, id);
      if (edtInspector == null) {
        break missingId;
      }

      id = R.id.edtMethodForSingapore;
      EditText edtMethodForSingapore = ViewBindings.findChildViewById(rootView, id);
      if (edtMethodForSingapore == null) {
        break missingId;
      }

      // Lookups run in the listed order and only the first failure is reported. If both
      // edt_pipeKind and sw_taskNum were missing, the break happens here with id set to
      // edt_pipeKind, and sw_taskNum is never checked.
      id = R.id.edt_pipeKind;
      EditText edtPipeKind = ViewBindings.findChildViewById(rootView, id);
      if (edtPipeKind == null) {
        break missingId;
      }

      id = R.id.edt_pipeMeterials;
      EditText edtPipeMeterials = ViewBindings.findChildViewById(rootView, id);
      if (edtPipeMeterials == null) {
        break missingId;
      }

      id = R.id.edt_pipeRadius;
      EditText edtPipeRadius = ViewBindings.findChildViewById(rootView, id);
      if (edtPipeRadius == null) {
        break missingId;
      }

      id = R.id.edt_placeImportance;
      EditText edtPlaceImportance = ViewBindings.findChildViewById(rootView, id);
      if (edtPlaceImportance == null) {
        break missingId;
      }

      id = R.id.edtSewerId;
      EditText edtSewerId = ViewBindings.findChildViewById(rootView, id);
      if (edtSewerId == null) {
        break missingId;
      }

      id = R.id.edt_soidInfluence;
      EditText edtSoidInfluence = ViewBindings.findChildViewById(rootView, id);
      if (edtSoidInfluence == null) {
        break missingId;
      }

      id = R.id.edt_startWell;
      EditText edtStartWell = ViewBindings.findChildViewById(rootView, id);
      if (edtStartWell == null) {
        break missingId;
      }

      id = R.id.edt_startWellDepth;
      EditText edtStartWellDepth = ViewBindings.findChildViewById(rootView, id);
      if (edtStartWellDepth == null) {
        break missingId;
      }

      id = R.id.edtSurvey;
      EditText edtSurvey = ViewBindings.findChildViewById(rootView, id);
      if (edtSurvey == null) {
        break missingId;
      }

      id = R.id.edt_taskDirection;
      EditText edtTaskDirection = ViewBindings.findChildViewById(rootView, id);
      if (edtTaskDirection == null) {
        break missingId;
      }

      id = R.id.edt_taskName;
      EditText edtTaskName = ViewBindings.findChildViewById(rootView, id);
      if (edtTaskName == null) {
        break missingId;
      }

      id = R.id.edt_taskNum;
      EditText edtTaskNum = ViewBindings.findChildViewById(rootView, id);
      if (edtTaskNum == null) {
        break missingId;
      }

      id = R.id.edt_taskPlace;
      EditText edtTaskPlace = ViewBindings.findChildViewById(rootView, id);
      if (edtTaskPlace == null) {
        break missingId;
      }

      id = R.id.edt_taskUnit;
      EditText edtTaskUnit = ViewBindings.findChildViewById(rootView, id);
      if (edtTaskUnit == null) {
        break missingId;
      }

      id = R.id.endWell;
      EditText endWell = ViewBindings.findChildViewById(rootView, id);
      if (endWell == null) {
        break missingId;
      }

      // There is no lookup here because findChildViewById never matches the root itself, so the
      // root is used directly. A root that is not a LinearLayout throws ClassCastException at this
      // cast.
      LinearLayout llBantouEdtContiner = (LinearLayout) rootView;

      id = R.id.llPlaceImportanceContain;
      LinearLayout llPlaceImportanceContain = ViewBindings.findChildViewById(rootView, id);
      if (llPlaceImportanceContain == null) {
        break missingId;
      }

      id = R.id.llSewerIdContain;
      LinearLayout llSewerIdContain = ViewBindings.findChildViewById(rootView, id);
      if (llSewerIdContain == null) {
        break missingId;
      }

      id = R.id.llSurveyContain;
      LinearLayout llSurveyContain = ViewBindings.findChildViewById(rootView, id);
      if (llSurveyContain == null) {
        break missingId;
      }

      id = R.id.llWellMaishenContain;
      LinearLayout llWellMaishenContain = ViewBindings.findChildViewById(rootView, id);
      if (llWellMaishenContain == null) {
        break missingId;
      }

      // The spinner lookups follow the same break-on-null rule. A child with this id of a
      // different class fails the cast instead.
      id = R.id.mSp_pipeKind;
      MySpinner mSpPipeKind = ViewBindings.findChildViewById(rootView, id);
      if (mSpPipeKind == null) {
        break missingId;
      }

      id = R.id.mSp_pipeMeterials;
      MySpinner mSpPipeMeterials = ViewBindings.findChildViewById(rootView, id);
      if (mSpPipeMeterials == null) {
        break missingId;
      }

      id = R.id.mSp_pipeRadius;
      MySpinner mSpPipeRadius = ViewBindings.findChildViewById(rootView, id);
      if (mSpPipeRadius == null) {
        break missingId;
      }

      id = R.id.mSp_placeImportance;
      MySpinner mSpPlaceImportance = ViewBindings.findChildViewById(rootView, id);
      if (mSpPlaceImportance == null) {
        break missingId;
      }

      id = R.id.mSp_taskDerection;
      MySpinner mSpTaskDerection = ViewBindings.findChildViewById(rootView, id);
      if (mSpTaskDerection == null) {
        break missingId;
      }

      id = R.id.mSp_taskName;
      MySpinner mSpTaskName = ViewBindings.findChildViewById(rootView, id);
      if (mSpTaskName == null) {
        break missingId;
      }

      id = R.id.mSp_taskPlace;
      MySpinner mSpTaskPlace = ViewBindings.findChildViewById(rootView, id);
      if (mSpTaskPlace == null) {
        break missingId;
      }

      id = R.id.msp_soidInfluence;
      MySpinner mspSoidInfluence = ViewBindings.findChildViewById(rootView, id);
      if (mspSoidInfluence == null) {
        break missingId;
      }

      id = R.id.pipeLength;
      EditText pipeLength = ViewBindings.findChildViewById(rootView, id);
      if (pipeLength == null) {
        break missingId;
      }

      // The Switch lookups continue the same sequence, so a missing switch is reported only if
      // every earlier view was found.
      id = R.id.sw_endWell;
      Switch swEndWell = ViewBindings.findChildViewById(rootView, id);
      if (swEndWell == null) {
        break missingId;
      }

      id = R.id.sw_inspector;
      Switch swInspector = ViewBindings.findChildViewById(rootView, id);
      if (swInspector == null) {
        break missingId;
      }

      id = R.id.sw_pipeKind;
      Switch swPipeKind = ViewBindings.findChildViewById(rootView, id);
      if (swPipeKind == null) {
        break missingId;
      }

      id = R.id.sw_pipeMeterials;
      Switch swPipeMeterials = ViewBindings.findChildViewById(rootView, id);
      if (swPipeMeterials == null) {
        break missingId;
      }

      id = R.id.sw_pipeRadius;
      Switch swPipeRadius = ViewBindings.findChildViewById(rootView, id);
      if (swPipeRadius == null) {
        break missingId;
      }

      id = R.id.sw_startWell;
      Switch swStartWell = ViewBindings.findChildViewById(rootView, id);
      if (swStartWell == null) {
        break missingId;
      }

      id = R.id.sw_taskDirection;
      Switch swTaskDirection = ViewBindings.findChildViewById(rootView, id);
      if (swTaskDirection == null) {
        break missingId;
      }

      id = R.id.sw_taskName;
      Switch swTaskName = ViewBindings.findChildViewById(rootView, id);
      if (swTaskName == null) {
        break missingId;
      }

      id = R.id.sw_taskNum;
      Switch swTaskNum = ViewBindings.findChildViewById(rootView, id);
      if (swTaskNum == null) {
        break missingId;
      }

      id = R.id.sw_taskPlace;
      Switch swTaskPlace = ViewBindings.findChildViewById(rootView, id);
      if (swTaskPlace == null) {
        break missingId;
      }

      id = R.id.sw_taskUnit;
      Switch swTaskUnit = ViewBindings.findChildViewById(rootView, id);
      if (swTaskUnit == null) {
        break missingId;
      }

      // The TextView lookups are the last checks before construction.
      id = R.id.tvPipeKindTitle;
      TextView tvPipeKindTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPipeKindTitle == null) {
        break missingId;
      }

      id = R.id.tvPipeMeterrialsTitle;
      TextView tvPipeMeterrialsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvPipeMeterrialsTitle == null) {
        break missingId;
      }

      id = R.id.tvTaskUnit;
      TextView tvTaskUnit = ViewBindings.findChildViewById(rootView, id);
      if (tvTaskUnit == null) {
        break missingId;
      }

      // Construction is reached only when every lookup found a view. The root is cast again for
      // the rootView field, which makes it the same object as llBantouEdtContiner.
      return new RecordEditLayoutBinding((LinearLayout) rootView, edtEndWellDepth, edtInspector,
          edtMethodForSingapore, edtPipeKind, edtPipeMeterials, edtPipeRadius,
          edtPlaceImportance, edtSewerId, edtSoidInfluence, edtStartWell, edtStartWellDepth,
          edtSurvey, edtTaskDirection, edtTaskName, edtTaskNum, edtTaskPlace, edtTaskUnit,
          endWell, llBantouEdtContiner, llPlaceImportanceContain, llSewerIdContain,
          llSurveyContain, llWellMaishenContain, mSpPipeKind, mSpPipeMeterials, mSpPipeRadius,
          mSpPlaceImportance, mSpTaskDerection, mSpTaskName, mSpTaskPlace, mspSoidInfluence,
          pipeLength, swEndWell, swInspector, swPipeKind, swPipeMeterials, swPipeRadius,
          swStartWell, swTaskDirection, swTaskName, swTaskNum, swTaskPlace, swTaskUnit,
          tvPipeKindTitle, tvPipeMeterrialsTitle, tvTaskUnit);
    }
    // Converts the failing id to its full resource name for the message. For example, a missing
    // edt_inspector gives "Missing required view with ID: com.alratia:id/edt_inspector".
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException is thrown so that bind never returns a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
