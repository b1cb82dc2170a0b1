package com.torbenex.rtsp.decoder

internal object DecoderOutputStallRecoveryPolicy {
    enum class Action { FLUSH, RESTART }
    private const val DEFAULT_INPUT_STARVATION_TIMEOUT_MS = 400L
    private const val RK_INPUT_STARVATION_TIMEOUT_MS = 2_000L

    /**
     * RK profiles move to RESTART once a flush recovery has completed; other profiles always get
     * FLUSH.
     */
    fun resolve(rkProfile: Boolean, completedFlushRecoveries: Int): Action =
        if (rkProfile && completedFlushRecoveries > 0) Action.RESTART else Action.FLUSH

    /** RK profiles tolerate a longer input starvation before a stall is reported. */
    fun inputStarvationTimeoutMs(rkProfile: Boolean): Long =
        if (rkProfile) RK_INPUT_STARVATION_TIMEOUT_MS else DEFAULT_INPUT_STARVATION_TIMEOUT_MS
}
