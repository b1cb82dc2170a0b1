/*
 * Converts the comment-input screen's arguments between a typed object and either a navigation
 * Bundle or a SavedStateHandle. The to-methods write the title string under "TITLE" and the
 * optional standard and defect under "STANDARD" and "DEFECT". For each of those two, the storage
 * kind is picked from the declared class. The from-methods read the same keys back in the order
 * TITLE, STANDARD, DEFECT and reject any missing key. Key spellings must match on both sides, and
 * InputCommentFragmentDirections in this package writes STANDARD and DEFECT under the same names.
 */
package com.alratia.robot.ui.fragments.defectProcess

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.alratia.robot.helper.dao.ReportStandardCodeInfo
import com.alratia.robot.model.DefectItem
import java.io.Serializable

/**
 * TITLE may never be null. STANDARD and DEFECT may be null as values, but their keys must still be
 * present when the arguments are read back.
 */
data class InputCommentFragmentArgs(
        val TITLE: String,
        val STANDARD: ReportStandardCodeInfo?,
        val DEFECT: DefectItem?
) : NavArgs {
    /**
     * Builds a new Bundle on each call. A null STANDARD or DEFECT is still stored under its key,
     * so fromBundle later finds the key. Example: TITLE "A", STANDARD null and DEFECT d give three
     * keys, with STANDARD mapped to null, and fromBundle accepts this.
     */
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("TITLE", this.TITLE)
        // The test looks at the declared class, not the runtime value, so every instance takes the
        // same branch. Parcelable is tested first, so a class implementing both interfaces is
        // stored as Parcelable.
        if (Parcelable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
            result.putParcelable("STANDARD", this.STANDARD as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
            result.putSerializable("STANDARD", this.STANDARD as Serializable?)
        } else {
            // Reached only when the class implements neither interface, and then on every call
            // regardless of the value.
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

    /**
     * Uses the same keys and the same Parcelable-before-Serializable choice as toBundle, so
     * fromSavedStateHandle can read back exactly what this writes.
     */
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("TITLE", this.TITLE)
        if (Parcelable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
            result.set("STANDARD", this.STANDARD as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
            result.set("STANDARD", this.STANDARD as Serializable?)
        } else {
            throw UnsupportedOperationException(ReportStandardCodeInfo::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }

        if (Parcelable::class.java.isAssignableFrom(DefectItem::class.java)) {
            result.set("DEFECT", this.DEFECT as Parcelable?)
        } else if (Serializable::class.java.isAssignableFrom(DefectItem::class.java)) {
            result.set("DEFECT", this.DEFECT as Serializable?)
        } else {
            throw UnsupportedOperationException(DefectItem::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }

        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): InputCommentFragmentArgs {
            // Lets app classes such as ReportStandardCodeInfo and DefectItem be restored when the
            // Bundle's stored values are read.
            bundle.setClassLoader(InputCommentFragmentArgs::class.java.classLoader)
            // Checks run in the order TITLE, STANDARD, DEFECT and stop at the first failure, so
            // the exception names the earliest missing key.
            if (!bundle.containsKey("TITLE")) {
                throw IllegalArgumentException("Required argument \"TITLE\" is missing and does not have an android:defaultValue")
            } else {
                val TITLE = bundle.getString("TITLE")
                // getString gives null both for a stored null and for a value of another type, and
                // either case is rejected here.
                if (TITLE == null) {
                    throw IllegalArgumentException("Argument \"TITLE\" is marked as non-null but was passed a null value.")
                } else if (!bundle.containsKey("STANDARD")) {
                    throw IllegalArgumentException("Required argument \"STANDARD\" is missing and does not have an android:defaultValue")
                } else {
                    val STANDARD: ReportStandardCodeInfo?
                    if (!Parcelable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java) && !Serializable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
                        throw UnsupportedOperationException(ReportStandardCodeInfo::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                    } else {
                        // The cast to a nullable type lets a stored null through. A non-null value
                        // of an unrelated class throws ClassCastException instead.
                        STANDARD = bundle.get("STANDARD") as ReportStandardCodeInfo?
                        if (!bundle.containsKey("DEFECT")) {
                            throw IllegalArgumentException("Required argument \"DEFECT\" is missing and does not have an android:defaultValue")
                        } else if (!Parcelable::class.java.isAssignableFrom(DefectItem::class.java) && !Serializable::class.java.isAssignableFrom(DefectItem::class.java)) {
                            throw UnsupportedOperationException(DefectItem::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                        } else {
                            // Reached only after all three keys were found. STANDARD and DEFECT
                            // may still be null in the returned object.
                            val DEFECT: DefectItem? = bundle.get("DEFECT") as DefectItem?
                            return InputCommentFragmentArgs(TITLE, STANDARD, DEFECT)
                        }
                    }
                }
            }
        }

        /**
         * Mirrors fromBundle for a SavedStateHandle, with the same key order and the same
         * missing-key and null-title rules. No class loader is set here.
         */
        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): InputCommentFragmentArgs {
            if (!savedStateHandle.contains("TITLE")) {
                throw IllegalArgumentException("Required argument \"TITLE\" is missing and does not have an android:defaultValue")
            } else {
                val TITLE = savedStateHandle.get<String>("TITLE")
                if (TITLE == null) {
                    throw IllegalArgumentException("Argument \"TITLE\" is marked as non-null but was passed a null value")
                } else if (!savedStateHandle.contains("STANDARD")) {
                    throw IllegalArgumentException("Required argument \"STANDARD\" is missing and does not have an android:defaultValue")
                } else {
                    val STANDARD: ReportStandardCodeInfo?
                    if (!Parcelable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java) && !Serializable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
                        throw UnsupportedOperationException(ReportStandardCodeInfo::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                    } else {
                        STANDARD = savedStateHandle.get<ReportStandardCodeInfo>("STANDARD")
                        if (!savedStateHandle.contains("DEFECT")) {
                            throw IllegalArgumentException("Required argument \"DEFECT\" is missing and does not have an android:defaultValue")
                        } else if (!Parcelable::class.java.isAssignableFrom(DefectItem::class.java) && !Serializable::class.java.isAssignableFrom(DefectItem::class.java)) {
                            throw UnsupportedOperationException(DefectItem::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                        } else {
                            val DEFECT = savedStateHandle.get<DefectItem>("DEFECT")
                            // Only TITLE is guaranteed non-null in the result.
                            return InputCommentFragmentArgs(TITLE, STANDARD, DEFECT)
                        }
                    }
                }
            }
        }
    }
}
