/*
 * Maps the current navigation destination id to the action to take toward the pipeline screen:
 * project screen, bottom navigation or the pipeline screen itself each get their own action, and a
 * null or unrecognised id yields BLOCKED.
 */
@file:JvmName("LifecycleProjectUiKt")

package com.alratia.robot.ui.fragments.fmLifecycle

import com.alratia.R

fun resolvePipelineNavigationAction(currentDestinationId: Int?): PipelineNavigationAction {
    return when (currentDestinationId) {
        R.id.hmxProjectFragment -> PipelineNavigationAction.PROJECT_ACTION
        R.id.bottom_navigation -> PipelineNavigationAction.PIPELINE_DESTINATION
        R.id.hmxPipelineFragment -> PipelineNavigationAction.ALREADY_AT_PIPELINE
        else -> PipelineNavigationAction.BLOCKED
    }
}
