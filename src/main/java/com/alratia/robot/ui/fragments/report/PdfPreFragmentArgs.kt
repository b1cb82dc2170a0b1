/*
 * Holds the one required navigation argument, pdfPath, and converts it to and from a Bundle or a
 * SavedStateHandle under the key "pdfPath". Both readers throw IllegalArgumentException when the
 * key is absent or maps to null, so every instance carries a non-null path.
 */
package com.alratia.robot.ui.fragments.report

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class PdfPreFragmentArgs(
  val pdfPath: String
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    // The key must match the one that fromBundle reads, or the round trip fails with the
    // missing-argument error.
    result.putString("pdfPath", this.pdfPath)
    return result
  }

  fun toSavedStateHandle(): SavedStateHandle {
    val result = SavedStateHandle()
    result.set("pdfPath", this.pdfPath)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): PdfPreFragmentArgs {
      // Sets the bundle's class loader to this class's loader before any value is read from it.
      bundle.classLoader = PdfPreFragmentArgs::class.java.classLoader
      val __pdfPath : String?
      if (bundle.containsKey("pdfPath")) {
        __pdfPath = bundle.getString("pdfPath")
        // A present key can still hold null, so the key check alone does not guarantee a usable
        // path.
        if (__pdfPath == null) {
          throw IllegalArgumentException("Argument \"pdfPath\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"pdfPath\" is missing and does not have an android:defaultValue")
      }
      return PdfPreFragmentArgs(__pdfPath)
    }

    @JvmStatic
    fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PdfPreFragmentArgs {
      val __pdfPath : String?
      if (savedStateHandle.contains("pdfPath")) {
        // The value is read untyped, so a non-String stored under this key would fail on
        // assignment, not here.
        __pdfPath = savedStateHandle["pdfPath"]
        if (__pdfPath == null) {
          throw IllegalArgumentException("Argument \"pdfPath\" is marked as non-null but was passed a null value")
        }
      } else {
        throw IllegalArgumentException("Required argument \"pdfPath\" is missing and does not have an android:defaultValue")
      }
      return PdfPreFragmentArgs(__pdfPath)
    }
  }
}
