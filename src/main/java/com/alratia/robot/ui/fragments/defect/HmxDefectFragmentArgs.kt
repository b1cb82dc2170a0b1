/*
 * Carries the single required sid argument for the defect screen and converts it to and from a
 * Bundle or a SavedStateHandle under the key "sid". The to-methods write the key and the
 * from-methods read it back, throwing IllegalArgumentException when it is absent, so a round trip
 * through either container gives an equal instance.
 */
package com.alratia.robot.ui.fragments.defect

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs
import kotlin.jvm.JvmStatic

data class HmxDefectFragmentArgs(
    val sid: Long
) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putLong("sid", this.sid)
        return result
    }

    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("sid", this.sid)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): HmxDefectFragmentArgs {
            // Sets the bundle's class loader to this class's loader before any value is read from
            // it.
            bundle.classLoader = HmxDefectFragmentArgs::class.java.classLoader
            val __sid : Long
            // The key is checked first because getLong returns 0 for a missing key, which would
            // otherwise pass silently as a sid.
            if (bundle.containsKey("sid")) {
                __sid = bundle.getLong("sid")
            } else {
                throw IllegalArgumentException("Required argument \"sid\" is missing and does not have an android:defaultValue")
            }
            return HmxDefectFragmentArgs(__sid)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): HmxDefectFragmentArgs {
            val __sid : Long?
            if (savedStateHandle.contains("sid")) {
                __sid = savedStateHandle["sid"]
                // contains is true even when the key maps to null, for example after set("sid",
                // null), so a null value is rejected separately here.
                if (__sid == null) {
                    throw IllegalArgumentException("Argument \"sid\" of type long does not support null values")
                }
            } else {
                throw IllegalArgumentException("Required argument \"sid\" is missing and does not have an android:defaultValue")
            }
            return HmxDefectFragmentArgs(__sid)
        }
    }
}
