/*
 * Builds the navigation action from the defect screen to the picture display dialog. It packs the
 * picture list and the starting index into a Bundle under the keys "pictureList" and "position".
 * Only the companion factory is public, and it returns the private data class typed as
 * NavDirections.
 */
package com.alratia.robot.ui.fragments.defect

import android.os.Bundle
import androidx.navigation.NavDirections

public class HmxDefectFragmentDirections private constructor() {
    /**
     * As a data class holding an Array, its equals compares pictureList by reference, not by
     * content.
     */
    private data class ActionHmxDefectFragmentToPictureDisplayDialog(
        val pictureList: Array<String>,
        val position: Int
    ) : NavDirections {
        override val arguments: Bundle
            @Suppress("CAST_NEVER_SUCCEEDS")
            get() {
                val result = Bundle()
                result.putStringArray("pictureList", this.pictureList)
                result.putInt("position", this.position)
                return result
            }

        override val actionId: Int = com.alratia.R.id.action_hmxDefectFragment_to_pictureDisplayDialog
    }

    public companion object {
        public fun actionHmxDefectFragmentToPictureDisplayDialog(pictureList: Array<String>,
                position: Int): NavDirections =
                ActionHmxDefectFragmentToPictureDisplayDialog(pictureList, position)
    }
}
