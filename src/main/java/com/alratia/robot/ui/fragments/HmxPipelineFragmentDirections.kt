/*
 * Builds the navigation actions that leave the pipeline screen. Each factory in the companion
 * returns a private NavDirections value that holds the action id and the arguments the destination
 * reads. The defect route carries only the sid. The local defect route also carries a language
 * string. Both pack their values into a new Bundle each time arguments is read.
 */
package com.alratia.robot.ui.fragments

import android.os.Bundle
import androidx.navigation.NavDirections
import com.alratia.R

class HmxPipelineFragmentDirections private constructor() {
    private data class ActionHmxPipelineFragmentToHmxDefectFragment(
            val sid: Long
    ) : NavDirections {
        override val actionId: Int = R.id.action_hmxPipelineFragment_to_hmxDefectFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                result.putLong("sid", this.sid)
                return result
            }
    }

    private data class ActionHmxPipelineFragmentToHmxLocalDefectFragment(
            val sid: Long,
            val language: String
    ) : NavDirections {
        override val actionId: Int = R.id.action_hmxPipelineFragment_to_hmxLocalDefectFragment

        override val arguments: Bundle
            get() {
                val result = Bundle()
                // Both routes use the same "sid" key, so the two destinations read the id under
                // one name.
                result.putLong("sid", this.sid)
                result.putString("language", this.language)
                return result
            }
    }

    companion object {
        fun actionHmxPipelineFragmentToHmxDefectFragment(sid: Long): NavDirections =
                ActionHmxPipelineFragmentToHmxDefectFragment(sid)

        fun actionHmxPipelineFragmentToHmxLocalDefectFragment(sid: Long, language: String): NavDirections =
                ActionHmxPipelineFragmentToHmxLocalDefectFragment(sid, language)
    }
}
