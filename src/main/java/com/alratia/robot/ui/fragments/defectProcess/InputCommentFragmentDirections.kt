/*
 * Builds the navigation requests that lead from the comment-input screen to three destinations.
 * Callers get them only through the companion's factory methods. The defect-select route carries
 * no arguments. The picture and position routes wrap the optional standard and defect in private
 * data classes. Those classes expose an action id and build a fresh argument Bundle on each read,
 * using the keys "STANDARD" and "DEFECT" and the same storage choice as InputCommentFragmentArgs.
 * No route passes TITLE on.
 */
package com.alratia.robot.ui.fragments.defectProcess

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.alratia.R
import com.alratia.robot.helper.dao.ReportStandardCodeInfo
import com.alratia.robot.model.DefectItem
import java.io.Serializable

/**
 * With a private constructor no instance exists, so all use goes through the companion.
 */
class InputCommentFragmentDirections private constructor() {
    /**
     * Private, so callers only ever see NavDirections. Being a data class, two requests with equal
     * STANDARD and DEFECT compare equal.
     */
    private data class ActionInputCommentFragmentToDefectPictureFragment(
            val STANDARD: ReportStandardCodeInfo?,
            val DEFECT: DefectItem?
    ) : NavDirections {
        /**
         * Resource id of the graph action that the navigation library follows to reach the picture
         * destination.
         */
        override val actionId: Int get() {
            return R.id.action_inputCommentFragment_to_defectPictureFragment
        }

        /**
         * Recomputed on every access rather than cached. Null fields are written as null under
         * their keys, not left out.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            // The branch depends only on the declared class, so every call takes the same path.
            // Parcelable wins when a class implements both interfaces.
            if (Parcelable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
                result.putParcelable("STANDARD", this.STANDARD as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
                result.putSerializable("STANDARD", this.STANDARD as Serializable?)
            } else {
                throw UnsupportedOperationException(ReportStandardCodeInfo::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }

            if (Parcelable::class.java.isAssignableFrom(DefectItem::class.java)) {
                result.putParcelable("DEFECT", this.DEFECT as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(DefectItem::class.java)) {
                result.putSerializable("DEFECT", this.DEFECT as Serializable?)
            } else {
                throw UnsupportedOperationException(DefectItem::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }

            return result
        }
    }

    /**
     * Same argument layout as the picture route. Only the action id differs, so both destinations
     * receive identical keys.
     */
    private data class ActionInputCommentFragmentToDefectPositionFragment(
            val STANDARD: ReportStandardCodeInfo?,
            val DEFECT: DefectItem?
    ) : NavDirections {
        override val actionId: Int get() {
            return R.id.action_inputCommentFragment_to_defectPositionFragment
        }

        /**
         * Builds the same two-key Bundle as the picture route, each time it is read.
         */
        override val arguments: Bundle get() {
            val result = Bundle()
            if (Parcelable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
                result.putParcelable("STANDARD", this.STANDARD as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
                result.putSerializable("STANDARD", this.STANDARD as Serializable?)
            } else {
                throw UnsupportedOperationException(ReportStandardCodeInfo::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }

            if (Parcelable::class.java.isAssignableFrom(DefectItem::class.java)) {
                result.putParcelable("DEFECT", this.DEFECT as Parcelable?)
            } else if (Serializable::class.java.isAssignableFrom(DefectItem::class.java)) {
                result.putSerializable("DEFECT", this.DEFECT as Serializable?)
            } else {
                throw UnsupportedOperationException(DefectItem::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }

            return result
        }
    }

    companion object {
        /**
         * Wraps only the action id, so the destination receives no arguments from this screen.
         */
        fun actionInputCommentFragmentToDefectSelectFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_inputCommentFragment_to_defectSelectFragment)
        }

        /**
         * Neither argument is checked here. A null is forwarded and later stored under its key.
         */
        fun actionInputCommentFragmentToDefectPictureFragment(STANDARD: ReportStandardCodeInfo?, DEFECT: DefectItem?): NavDirections {
            return InputCommentFragmentDirections.ActionInputCommentFragmentToDefectPictureFragment(STANDARD, DEFECT)
        }

        /**
         * Same arguments and null handling as the picture factory, differing only in the action
         * the request names.
         */
        fun actionInputCommentFragmentToDefectPositionFragment(STANDARD: ReportStandardCodeInfo?, DEFECT: DefectItem?): NavDirections {
            return InputCommentFragmentDirections.ActionInputCommentFragmentToDefectPositionFragment(STANDARD, DEFECT)
        }
    }
}
