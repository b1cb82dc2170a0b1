/*
 * Holds the two arguments of a picture display dialog, an array of picture strings and an Int
 * position, and converts them to and from a Bundle or a SavedStateHandle under the keys
 * "pictureList" and "position". The to-methods write both keys. The from-methods read the keys
 * back and throw IllegalArgumentException when either key is missing or a stored value is null, so
 * a dialog cannot be built from partial arguments.
 */
package com.alratia.robot.ui.dialog

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class PictureDisplayDialogArgs(
    val pictureList: Array<String>,
    val position: Int
): NavArgs {
    @Suppress("UNCHECKED_CAST")
    fun toBundle(): Bundle = Bundle().apply {
        putStringArray("pictureList", this@PictureDisplayDialogArgs.pictureList)
        putInt("position", this@PictureDisplayDialogArgs.position)
    }

    @Suppress("UNCHECKED_CAST")
    fun toSavedStateHandle(): SavedStateHandle = SavedStateHandle().apply {
        set("pictureList", this@PictureDisplayDialogArgs.pictureList)
        set("position", this@PictureDisplayDialogArgs.position)
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): PictureDisplayDialogArgs {
            // Sets the bundle's class loader to this class's loader before any value is read.
            bundle.classLoader = PictureDisplayDialogArgs::class.java.classLoader
            val __pictureList : Array<String>?
            if (bundle.containsKey("pictureList")) {
                __pictureList = bundle.getStringArray("pictureList")
                // A key that is present but holds null still fails here; an empty array passes and
                // is kept.
                if (__pictureList == null) {
                    throw IllegalArgumentException("Argument \"pictureList\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"pictureList\" is missing and does not have an android:defaultValue")
            }
            val __position : Int
            if (bundle.containsKey("position")) {
                // getInt is only reached after the containsKey check, so a missing key throws
                // rather than silently yielding 0.
                __position = bundle.getInt("position")
            } else {
                throw IllegalArgumentException("Required argument \"position\" is missing and does not have an android:defaultValue")
            }
            return PictureDisplayDialogArgs(__pictureList, __position)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): PictureDisplayDialogArgs {
            val __pictureList : Array<String>?
            if (savedStateHandle.contains("pictureList")) {
                __pictureList = savedStateHandle["pictureList"]
                if (__pictureList == null) {
                    throw IllegalArgumentException("Argument \"pictureList\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"pictureList\" is missing and does not have an android:defaultValue")
            }
            // Read as Int? because the handle holds a boxed value; a stored null is rejected below
            // instead of becoming a default position.
            val __position : Int?
            if (savedStateHandle.contains("position")) {
                __position = savedStateHandle["position"]
                if (__position == null) {
                    throw IllegalArgumentException("Argument \"position\" of type integer does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"position\" is missing and does not have an android:defaultValue")
            }
            return PictureDisplayDialogArgs(__pictureList, __position)
        }
    }
}
