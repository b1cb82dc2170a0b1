package com.torbenex.rtsp.decoder

/** How decoder output is resumed after a surface change. */
internal enum class SurfaceResumeAction {
    /**
     * Picked by SurfaceResumeRecoveryPolicy.
     */
    HOT_REBIND,
    RESTART_PREVIEW_DECODER,
}
