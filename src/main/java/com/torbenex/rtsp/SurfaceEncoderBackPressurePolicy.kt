/*
 * Chooses RESTART_ENCODER only when the restart cooldown is ready and recording swaps have been
 * blocked for at least 1,500 ms; otherwise it returns NONE.
 */
package com.torbenex.rtsp

internal object SurfaceEncoderBackPressurePolicy {
    enum class Action { NONE, RESTART_ENCODER }

    fun resolve(
        recordingSwapBlockedMs: Long,
        restartCooldownReady: Boolean,
    ): Action {
        if (!restartCooldownReady) return Action.NONE
        if (recordingSwapBlockedMs >= SWAP_BLOCK_RESTART_MS) return Action.RESTART_ENCODER
        return Action.NONE
    }

    private const val SWAP_BLOCK_RESTART_MS = 1_500L
}
