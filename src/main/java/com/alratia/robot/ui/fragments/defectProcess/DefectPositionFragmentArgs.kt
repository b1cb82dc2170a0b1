/*
 * Carries the two values handed to the defect position screen, a ReportStandardCodeInfo under the
 * key "STANDARD" and a DefectItem under "DEFECT", and moves them to and from a Bundle or a
 * SavedStateHandle. toBundle pairs with fromBundle, and toSavedStateHandle pairs with
 * fromSavedStateHandle. Each pair must use the same key strings, or reading back fails. Both
 * values may be null, but both keys must be present when reading.
 */
package com.alratia.robot.ui.fragments.defectProcess

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.alratia.robot.helper.dao.ReportStandardCodeInfo
import com.alratia.robot.model.DefectItem
import java.io.Serializable

data class DefectPositionFragmentArgs(
  val STANDARD: ReportStandardCodeInfo?,
  val DEFECT: DefectItem?
) : NavArgs {
  /**
   * Chooses how to store each value by testing its declared class, not the instance, so the same
   * branch is taken on every call. If ReportStandardCodeInfo implements Parcelable, it goes in
   * through putParcelable; otherwise it goes in through putSerializable. A class with neither
   * makes every call throw. A null value passes the nullable cast and is stored as null under its
   * key.
   */
  fun toBundle(): Bundle {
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

  /**
   * Uses the same branch choice as toBundle, but writes into a new SavedStateHandle with set, so a
   * null value is still stored under its key.
   */
  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    if (Parcelable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
      result.set("STANDARD", this.STANDARD as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
      result.set("STANDARD", this.STANDARD as Serializable?)
    } else {
      throw UnsupportedOperationException(ReportStandardCodeInfo::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    if (Parcelable::class.java.isAssignableFrom(DefectItem::class.java)) {
      result.set("DEFECT", this.DEFECT as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(DefectItem::class.java)) {
      result.set("DEFECT", this.DEFECT as Serializable?)
    } else {
      throw UnsupportedOperationException(DefectItem::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): DefectPositionFragmentArgs {
      // Setting the class loader to this class's own lets the Bundle rebuild app-defined
      // Parcelable or Serializable values when it reads them; without it those classes may not be
      // found.
      bundle.classLoader = DefectPositionFragmentArgs::class.java.classLoader
      val __STANDARD : ReportStandardCodeInfo?
      if (bundle.containsKey("STANDARD")) {
        // The type test only rejects a class that cannot be stored. The value is then cast to
        // ReportStandardCodeInfo?, so an object of another type under the key throws
        // ClassCastException.
        if (Parcelable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java) ||
            Serializable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
          __STANDARD = bundle.get("STANDARD") as ReportStandardCodeInfo?
        } else {
          throw UnsupportedOperationException(ReportStandardCodeInfo::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        // An absent key is an error, while a key that is present with a null value yields a null
        // field. The DEFECT steps below follow the same rules.
        throw IllegalArgumentException("Required argument \"STANDARD\" is missing and does not have an android:defaultValue")
      }
      val __DEFECT : DefectItem?
      if (bundle.containsKey("DEFECT")) {
        if (Parcelable::class.java.isAssignableFrom(DefectItem::class.java) ||
            Serializable::class.java.isAssignableFrom(DefectItem::class.java)) {
          __DEFECT = bundle.get("DEFECT") as DefectItem?
        } else {
          throw UnsupportedOperationException(DefectItem::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"DEFECT\" is missing and does not have an android:defaultValue")
      }
      return DefectPositionFragmentArgs(__STANDARD, __DEFECT)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): DefectPositionFragmentArgs {
      // Reads the same keys with the same missing-key and type rules as fromBundle, but with no
      // class loader step.
      val __STANDARD : ReportStandardCodeInfo?
      if (savedStateHandle.contains("STANDARD")) {
        if (Parcelable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java) ||
            Serializable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
          __STANDARD = savedStateHandle.get<ReportStandardCodeInfo?>("STANDARD")
        } else {
          throw UnsupportedOperationException(ReportStandardCodeInfo::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"STANDARD\" is missing and does not have an android:defaultValue")
      }
      val __DEFECT : DefectItem?
      if (savedStateHandle.contains("DEFECT")) {
        if (Parcelable::class.java.isAssignableFrom(DefectItem::class.java) ||
            Serializable::class.java.isAssignableFrom(DefectItem::class.java)) {
          __DEFECT = savedStateHandle.get<DefectItem?>("DEFECT")
        } else {
          throw UnsupportedOperationException(DefectItem::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"DEFECT\" is missing and does not have an android:defaultValue")
      }
      return DefectPositionFragmentArgs(__STANDARD, __DEFECT)
    }
  }
}
