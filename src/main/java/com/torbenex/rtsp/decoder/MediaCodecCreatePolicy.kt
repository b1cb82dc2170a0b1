package com.torbenex.rtsp.decoder

/**
 * Every MediaCodec creation, hardware or software fallback, requires the
 * global create slot.
 */
internal object MediaCodecCreatePolicy {
    /**
     * Returns true for both hardware and software fallback.
     */
    fun requiresGlobalCreateSlot(softwareFallback: Boolean): Boolean = true
}
