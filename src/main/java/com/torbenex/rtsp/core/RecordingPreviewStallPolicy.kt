package com.torbenex.rtsp.core

/**
 * Stateless: the action depends only on whether recording uses the shared-GL pipeline.
 */
object RecordingPreviewStallPolicy {
    enum class Action {
        FREEZE_TIMELINE_AND_RECOVER_PREVIEW,
        KEEP_RECORDING_AND_RECOVER_PREVIEW,
    }

    fun resolve(requiresSharedGlPipeline: Boolean): Action =
        // Shared-GL recording freezes the timeline; otherwise recording continues and only the preview recovers.
        if (requiresSharedGlPipeline) {
            Action.FREEZE_TIMELINE_AND_RECOVER_PREVIEW
        } else {
            Action.KEEP_RECORDING_AND_RECOVER_PREVIEW
        }
}
