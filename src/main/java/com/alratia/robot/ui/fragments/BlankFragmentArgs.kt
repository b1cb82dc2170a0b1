/*
 * Carries a single optional TITLE string for BlankFragment, converting it to and from both a
 * Bundle and a SavedStateHandle under the same "TITLE" key.
 */
package com.alratia.robot.ui.fragments

import android.os.Bundle

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

/**
 * TITLE is nullable and defaults to the empty string when no value is given.
 */
public data class BlankFragmentArgs(
    public val TITLE: String? = ""
) : NavArgs {
    public fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("TITLE", this.TITLE)
        return result
    }

    public fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("TITLE", this.TITLE)
        return result
    }

    public companion object {
        @JvmStatic
        public fun fromBundle(bundle: Bundle): BlankFragmentArgs {
            // The bundle's class loader is set to this class's loader before any value is read.
            bundle.setClassLoader(BlankFragmentArgs::class.java.classLoader)
            // A key that is present keeps its stored value, even when that value is null; only a
            // missing key defaults to the empty string.
            val __title : String?
            if (bundle.containsKey("TITLE")) {
                __title = bundle.getString("TITLE")
            } else {
                __title = ""
            }
            return BlankFragmentArgs(__title)
        }

        @JvmStatic
        public fun fromSavedStateHandle(savedStateHandle: SavedStateHandle): BlankFragmentArgs {
            // Follows the same rule as fromBundle, where contains decides, so a stored null stays
            // null and an absent key becomes empty.
            val __title : String?
            if (savedStateHandle.contains("TITLE")) {
                __title = savedStateHandle["TITLE"]
            } else {
                __title = ""
            }
            return BlankFragmentArgs(__title)
        }
    }
}
