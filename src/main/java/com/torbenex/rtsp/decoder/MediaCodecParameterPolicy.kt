package com.torbenex.rtsp.decoder

/**
 * Vendor-private low-latency keys are used only when low latency is requested
 * and the profile is not an RK profile.
 */
internal object MediaCodecParameterPolicy {
    /**
     * Any profile name containing RK, in any case, turns the vendor keys off.
     */
    fun useVendorPrivateLowLatencyKeys(profileName: String, lowLatencyPriority: Boolean): Boolean =
        lowLatencyPriority && !profileName.contains("RK", ignoreCase = true)
}
