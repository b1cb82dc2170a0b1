/*
 * Builds the two navigation actions that leave the defect position screen. One goes to the comment
 * input screen with a title, a standard and a defect; the other goes to the defect picture screen
 * with only the standard and the defect. Callers get these actions only through the companion
 * factories, since the constructor and both action classes are private. Each action pairs a
 * resource id with a Bundle whose keys the destination must read under the same names.
 */
package com.alratia.robot.ui.fragments.defectProcess

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.alratia.R
import com.alratia.robot.helper.dao.ReportStandardCodeInfo
import com.alratia.robot.model.DefectItem
import java.io.Serializable

class DefectPositionFragmentDirections private constructor() {
  private data class ActionDefectPositionFragmentToInputCommentFragment(
    val TITLE: String,
    val STANDARD: ReportStandardCodeInfo?,
    val DEFECT: DefectItem?
  ) : NavDirections {
    /**
     * Identifies the action by its resource id, which must match an action declared in the app's
     * navigation resources.
     */
    override val actionId: Int = R.id.action_defectPositionFragment_to_inputCommentFragment

    /**
     * A getter, so a fresh Bundle is built on each read rather than kept. STANDARD and DEFECT use
     * the same Parcelable-first, then Serializable choice by declared class as
     * DefectPositionFragmentArgs, and they throw UnsupportedOperationException if neither applies.
     */
    override val arguments: Bundle get() {
      val result = Bundle()
      // TITLE is non-null, so it is always stored as a String with no type test.
      result.putString("TITLE", this.TITLE)
      if (Parcelable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
        result.putParcelable("STANDARD", this.STANDARD as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
        result.putSerializable("STANDARD", this.STANDARD as Serializable?)
      } else {
        throw UnsupportedOperationException(ReportStandardCodeInfo::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      if (Parcelable::class.java.isAssignableFrom(DefectItem::class.java)) {
        result.putParcelable("DEFECT", this.DEFECT as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(DefectItem::class.java)) {
        result.putSerializable("DEFECT", this.DEFECT as Serializable?)
      } else {
        throw UnsupportedOperationException(DefectItem::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  /**
   * Same shape as the comment action without TITLE. As a data class, two instances with equal
   * standard and defect compare equal.
   */
  private data class ActionDefectPositionFragmentToDefectPictureFragment(
    val STANDARD: ReportStandardCodeInfo?,
    val DEFECT: DefectItem?
  ) : NavDirections {
    override val actionId: Int = R.id.action_defectPositionFragment_to_defectPictureFragment

    override val arguments: Bundle get() {
      val result = Bundle()
      if (Parcelable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
        result.putParcelable("STANDARD", this.STANDARD as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
        result.putSerializable("STANDARD", this.STANDARD as Serializable?)
      } else {
        throw UnsupportedOperationException(ReportStandardCodeInfo::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      if (Parcelable::class.java.isAssignableFrom(DefectItem::class.java)) {
        result.putParcelable("DEFECT", this.DEFECT as Parcelable?)
      } else if (Serializable::class.java.isAssignableFrom(DefectItem::class.java)) {
        result.putSerializable("DEFECT", this.DEFECT as Serializable?)
      } else {
        throw UnsupportedOperationException(DefectItem::class.java.name +
            " must implement Parcelable or Serializable or must be an Enum.")
      }
      return result
    }
  }

  companion object {
    /**
     * Returns the action as NavDirections, keeping its concrete class hidden. TITLE must not be
     * null, while STANDARD and DEFECT may be.
     */
    fun actionDefectPositionFragmentToInputCommentFragment(
      TITLE: String,
      STANDARD: ReportStandardCodeInfo?,
      DEFECT: DefectItem?
    ): NavDirections = ActionDefectPositionFragmentToInputCommentFragment(TITLE, STANDARD,
        DEFECT)

    fun actionDefectPositionFragmentToDefectPictureFragment(
      STANDARD: ReportStandardCodeInfo?,
      DEFECT: DefectItem?
    ): NavDirections = ActionDefectPositionFragmentToDefectPictureFragment(STANDARD, DEFECT)
  }
}
