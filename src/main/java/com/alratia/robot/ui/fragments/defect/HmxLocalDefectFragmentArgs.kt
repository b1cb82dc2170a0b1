/*
 * Carries the required sid and language arguments for the local defect screen and converts them to
 * and from a Bundle or a SavedStateHandle under the keys "sid" and "language". Both from-methods
 * read sid first and then language. Each throws IllegalArgumentException at the first key that is
 * missing or holds null. A sid read from a Bundle cannot be null, because it is read as a
 * primitive.
 */
package com.alratia.robot.ui.fragments.defect

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class HmxLocalDefectFragmentArgs(
    val sid: Long,
    val language: String
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("sid", this.sid)
        result.putString("language", this.language)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("sid", this.sid)
        result.set("language", this.language)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): HmxLocalDefectFragmentArgs {
            bundle.classLoader = HmxLocalDefectFragmentArgs::class.java.classLoader
            val __sid : Long
            // The key is checked before getLong because a missing key would otherwise read as 0.
            if (bundle.containsKey("sid")) {
                __sid = bundle.getLong("sid")
            } else {
                throw IllegalArgumentException("Required argument \"sid\" is missing and does not have an android:defaultValue")
            }
            val __language : String?
            if (bundle.containsKey("language")) {
                __language = bundle.getString("language")
                // getString returns null both when the key maps to null and when the stored value
                // is not a String, so either case lands here.
                if (__language == null) {
                    throw IllegalArgumentException("Argument \"language\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"language\" is missing and does not have an android:defaultValue")
            }
            return HmxLocalDefectFragmentArgs(__sid, __language)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): HmxLocalDefectFragmentArgs {
            val __sid : Long?
            if (savedStateHandle.contains("sid")) {
                __sid = savedStateHandle["sid"]
                // contains is true even when the key maps to null, so the null check is still
                // needed.
                if (__sid == null) {
                    throw IllegalArgumentException("Argument \"sid\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"sid\" is missing and does not have an android:defaultValue")
            }
            val __language : String?
            if (savedStateHandle.contains("language")) {
                __language = savedStateHandle["language"]
                if (__language == null) {
                    throw IllegalArgumentException("Argument \"language\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"language\" is missing and does not have an android:defaultValue")
            }
            return HmxLocalDefectFragmentArgs(__sid, __language)
        }
    }
}
