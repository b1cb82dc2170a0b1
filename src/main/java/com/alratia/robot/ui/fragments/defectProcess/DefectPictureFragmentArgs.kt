/*
 * Carries the two arguments of the defect picture screen: a ReportStandardCodeInfo under
 * "STANDARD" and a DefectItem under "DEFECT". toBundle and toSavedStateHandle write both keys, and
 * fromBundle and fromSavedStateHandle read them back into the data class, so all four methods must
 * use the same key strings. Both values may be null, but both keys are required. A missing key
 * throws, while a key holding null gives a null field.
 */
package com.alratia.robot.ui.fragments.defectProcess

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import com.alratia.robot.helper.dao.ReportStandardCodeInfo
import com.alratia.robot.model.DefectItem
import java.io.Serializable

data class DefectPictureFragmentArgs(
  val STANDARD: ReportStandardCodeInfo?,
  val DEFECT: DefectItem?
) : NavArgs {
  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toBundle(): Bundle {
    val result = Bundle()
    // The interface checks run on the class at runtime, so a type that is neither Parcelable nor
    // Serializable fails here with UnsupportedOperationException rather than at compile time.
    if (Parcelable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
      // Casting a null STANDARD to Parcelable? keeps the null, so the key is still written and
      // fromBundle accepts it.
      result.putParcelable("STANDARD", this.STANDARD as Parcelable?)
    } else if (Serializable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
      result.putSerializable("STANDARD", this.STANDARD as Serializable?)
    } else {
      throw UnsupportedOperationException(ReportStandardCodeInfo::class.java.name +
          " must implement Parcelable or Serializable or must be an Enum.")
    }
    // DEFECT follows the same rules as STANDARD and goes into the same bundle after it, with
    // Parcelable chosen first when DefectItem implements both interfaces.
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

  @Suppress("CAST_NEVER_SUCCEEDS")
  public fun toSavedStateHandle(): SavedStateHandle {
    // Fills a new SavedStateHandle with the same keys and value kinds as toBundle, so
    // fromSavedStateHandle can read the arguments back.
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

  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): DefectPictureFragmentArgs {
      // The bundle is given this class's loader before any get, so that the app's Parcelable
      // classes can be unmarshalled from it.
      bundle.setClassLoader(DefectPictureFragmentArgs::class.java.classLoader)
      val __STANDARD : ReportStandardCodeInfo?
      if (bundle.containsKey("STANDARD")) {
        if (Parcelable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java) ||
            Serializable::class.java.isAssignableFrom(ReportStandardCodeInfo::class.java)) {
          // bundle.get returns whatever was stored under the key, and the cast to the nullable
          // type passes null through unchanged.
          __STANDARD = bundle.get("STANDARD") as ReportStandardCodeInfo?
        } else {
          throw UnsupportedOperationException(ReportStandardCodeInfo::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
      } else {
        // Presence is tested with containsKey, so an explicit null passes while an absent key ends
        // here.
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
      return DefectPictureFragmentArgs(__STANDARD, __DEFECT)
    }

    @JvmStatic
    public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): DefectPictureFragmentArgs {
      // Applies the same presence and type checks and the same errors as fromBundle, reading from
      // the handle instead of a bundle.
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
      return DefectPictureFragmentArgs(__STANDARD, __DEFECT)
    }
  }
}
