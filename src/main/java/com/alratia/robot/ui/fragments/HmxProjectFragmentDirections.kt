/*
 * Supplies the navigation action from the project screen to the pipeline screen as argument-free
 * NavDirections, and the class cannot be instantiated.
 */
package com.alratia.robot.ui.fragments

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.alratia.R

class HmxProjectFragmentDirections private constructor() {
    companion object {
        fun actionHmxProjectFragmentToHmxPipelineFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_hmxProjectFragment_to_hmxPipelineFragment)
        }
    }
}
