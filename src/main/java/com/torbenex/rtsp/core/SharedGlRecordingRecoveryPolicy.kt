/*
 * Chooses how to recover the decoder while shared GL recording is running. Both actions keep the
 * shared pipeline, and the output gap alone picks between a flush and a restart.
 */
package com.torbenex.rtsp.core

internal object SharedGlRecordingRecoveryPolicy {
    enum class Action {
        FLUSH_DECODER_PRESERVE_SHARED_PIPELINE,
        RESTART_DECODER_PRESERVE_SHARED_PIPELINE
    }

    private const val DECODER_RESTART_GAP_MS = 8_000L

    fun shouldRestartSharedGlPipeline(sharedGlRecordingActive: Boolean): Boolean {
        return !sharedGlRecordingActive
    }

    fun resolve(
        snapshot: HealthSnapshot,
        previewOnlyRecoveries: Int
    ): Action {
        // The comparison is strict, so a 3000 ms gap flushes, while a gap of exactly 8000 ms or
        // more restarts.
        return if (snapshot.outputGapMs < DECODER_RESTART_GAP_MS) {
            Action.FLUSH_DECODER_PRESERVE_SHARED_PIPELINE
        } else {
            Action.RESTART_DECODER_PRESERVE_SHARED_PIPELINE
        }
    }
}
