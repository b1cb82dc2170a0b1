/*
 * Converts one required string argument, docxPath, between a typed value object and the two forms
 * navigation passes it in: a Bundle or a SavedStateHandle. toBundle and toSavedStateHandle write
 * it under the key "docxPath", and the companion readers look up the same key. The readers throw
 * IllegalArgumentException rather than build an object without a path, so writers and readers must
 * keep the key string identical.
 */
package com.alratia.robot.ui.fragments.report

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class DocxPoiPreviewFragmentArgs(
	val docxPath: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("docxPath", this.docxPath)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result["docxPath"] = this.docxPath
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): DocxPoiPreviewFragmentArgs {
            // Sets the bundle's class loader to this class's loader before any key is read.
            bundle.setClassLoader(DocxPoiPreviewFragmentArgs::class.java.classLoader)
            val __docxPath : String?
            if (bundle.containsKey("docxPath")) {
                __docxPath = bundle.getString("docxPath")
                if (__docxPath == null) {
                    throw IllegalArgumentException("Argument \"docxPath\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"docxPath\" is missing and does not have an android:defaultValue")
            }
            return DocxPoiPreviewFragmentArgs(__docxPath)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): DocxPoiPreviewFragmentArgs {
            val __docxPath : String?
            if (savedStateHandle.contains("docxPath")) {
                // Same two checks as fromBundle: the key must be present and its value non-null,
                // or construction fails.
                __docxPath = savedStateHandle["docxPath"]
                if (__docxPath == null) {
                    throw IllegalArgumentException("Argument \"docxPath\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"docxPath\" is missing and does not have an android:defaultValue")
            }
            return DocxPoiPreviewFragmentArgs(__docxPath)
        }
    }
}
