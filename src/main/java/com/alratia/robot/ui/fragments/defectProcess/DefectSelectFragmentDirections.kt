/*
 * Packs the arguments of three navigation actions that leave the defect selection screen into
 * NavDirections objects. A caller uses one of the companion factory functions. It wraps the
 * standard, the defect and, for the comment screen, a title in a private data class and returns it
 * typed only as NavDirections. Navigation code then reads actionId to find the destination and
 * arguments to get a Bundle. Each argument's declared class is checked by reflection at that
 * moment to choose between storing it as Parcelable or as Serializable.
 */
package com.alratia.robot.ui.fragments.defectProcess

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.alratia.R
import com.alratia.robot.helper.dao.ReportStandardCodeInfo
import com.alratia.robot.model.DefectItem
import java.io.Serializable

/**
 * The private constructor blocks instances, so the companion functions are the only entry point.
 */
class DefectSelectFragmentDirections private constructor() {
    /**
     * As a data class, two instances with equal title, standard and defect compare equal and share
     * a hash code.
     */
    private data class ActionDefectSelectFragmentToInputCommentFragment(
        val TITLE: String,
        val STANDARD: ReportStandardCodeInfo?,
        val DEFECT: DefectItem?
    ) : NavDirections {
        override val actionId: Int = R.id.action_defectSelectFragment_to_inputCommentFragment

        /**
         * The getter builds a new Bundle on every read, so no Bundle is shared between callers.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                // The values go under the keys "TITLE", "STANDARD" and "DEFECT", and the receiving
                // side has to read them back with these exact strings.
                result.putString("TITLE", this.TITLE)
                // Parcelable is tested before Serializable, so a type that implements both goes
                // through putParcelable. The test looks at the declared class, not the value. A
                // null STANDARD therefore still takes this branch and is stored as a null entry
                // under its key.
                if (Parcelable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
                    result.putParcelable("STANDARD", this.STANDARD as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
                    result.putSerializable("STANDARD", this.STANDARD as Serializable?)
                } else {
                    // This is reached only when the declared type implements neither interface. In
                    // that case every read of arguments throws, whatever the field values are.
                    throw UnsupportedOperationException(
                        ReportStandardCodeInfo::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }

                // The same Parcelable-first choice is applied to DefectItem, so both objects
                // always use the same rule.
                if (Parcelable::class.java.isAssignableFrom(DefectItem::class.java)) {
                    result.putParcelable("DEFECT", this.DEFECT as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(DefectItem::class.java)) {
                    result.putSerializable("DEFECT", this.DEFECT as Serializable?)
                } else {
                    throw UnsupportedOperationException(
                        DefectItem::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }

                return result
            }
    }

    /**
     * This carries the same two objects as the comment action but no title, so its Bundle has only
     * the "STANDARD" and "DEFECT" keys.
     */
    private data class ActionDefectSelectFragmentToDefectPositionFragment(
        val STANDARD: ReportStandardCodeInfo?,
        val DEFECT: DefectItem?
    ) : NavDirections {
        override val actionId: Int = R.id.action_defectSelectFragment_to_defectPositionFragment

        /**
         * The getter repeats the Parcelable-then-Serializable selection above and again builds a
         * new Bundle each time it is read.
         */
        override val arguments: Bundle
            get() {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
                    result.putParcelable("STANDARD", this.STANDARD as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
                    result.putSerializable("STANDARD", this.STANDARD as Serializable?)
                } else {
                    throw UnsupportedOperationException(
                        ReportStandardCodeInfo::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }

                if (Parcelable::class.java.isAssignableFrom(DefectItem::class.java)) {
                    result.putParcelable("DEFECT", this.DEFECT as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(DefectItem::class.java)) {
                    result.putSerializable("DEFECT", this.DEFECT as Serializable?)
                } else {
                    throw UnsupportedOperationException(
                        DefectItem::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }

                return result
            }
    }

    /**
     * Its arguments are identical to the position action. Only actionId differs, and that alone
     * decides which destination opens.
     */
    private data class ActionDefectSelectFragmentToDefectPictureFragment(
        val STANDARD: ReportStandardCodeInfo?,
        val DEFECT: DefectItem?
    ) : NavDirections {
        override val actionId: Int = R.id.action_defectSelectFragment_to_defectPictureFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                if (Parcelable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
                    result.putParcelable("STANDARD", this.STANDARD as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
                    result.putSerializable("STANDARD", this.STANDARD as Serializable?)
                } else {
                    throw UnsupportedOperationException(
                        ReportStandardCodeInfo::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }

                if (Parcelable::class.java.isAssignableFrom(DefectItem::class.java)) {
                    result.putParcelable("DEFECT", this.DEFECT as Parcelable?)
                } else if (Serializable::class.java.isAssignableFrom(DefectItem::class.java)) {
                    result.putSerializable("DEFECT", this.DEFECT as Serializable?)
                } else {
                    throw UnsupportedOperationException(
                        DefectItem::class.java.name +
                                " must implement Parcelable or Serializable or must be an Enum."
                    )
                }

                return result
            }
    }

    /**
     * The factories return the NavDirections interface, so callers never depend on the private
     * classes. Each factory passes its parameters through in constructor order.
     */
    companion object {
        fun actionDefectSelectFragmentToInputCommentFragment(
            TITLE: String,
            STANDARD: ReportStandardCodeInfo?,
            DEFECT: DefectItem?
        ): NavDirections =
            ActionDefectSelectFragmentToInputCommentFragment(TITLE, STANDARD, DEFECT)

        fun actionDefectSelectFragmentToDefectPositionFragment(
            STANDARD: ReportStandardCodeInfo?,
            DEFECT: DefectItem?
        ): NavDirections = ActionDefectSelectFragmentToDefectPositionFragment(STANDARD, DEFECT)

        fun actionDefectSelectFragmentToDefectPictureFragment(
            STANDARD: ReportStandardCodeInfo?,
            DEFECT: DefectItem?
        ): NavDirections = ActionDefectSelectFragmentToDefectPictureFragment(STANDARD, DEFECT)
    }
}
