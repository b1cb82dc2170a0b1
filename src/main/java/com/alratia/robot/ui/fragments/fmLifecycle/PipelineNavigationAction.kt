/*
 * Lists the outcomes that resolvePipelineNavigationAction picks from for a destination id.
 */
package com.alratia.robot.ui.fragments.fmLifecycle

enum class PipelineNavigationAction {
    PROJECT_ACTION,
    PIPELINE_DESTINATION,
    ALREADY_AT_PIPELINE,
    BLOCKED,
}
