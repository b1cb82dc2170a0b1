/*
 * Defines fixed software decoding policies and picks one per stream profile. Known stream classes
 * map straight to a policy, and OTHER falls back on the profile's frame-rate and resolution flags.
 * Several policies copy a base and change only the name, so editing that base changes them too.
 * Each call returns a shared instance, never a new one.
 */
package com.torbenex.rtsp.decoder.software

import com.torbenex.rtsp.decoder.common.DecodeStreamClass
import com.torbenex.rtsp.decoder.common.DecodeStreamProfile

internal object SoftwareDecodeStrategies {
    /**
     * Smallest settings, with 4 threads, 2-frame queues and 80 ms waits. It is used only for an
     * OTHER profile that has neither fallback flag set.
     */
    private val DEFAULT = SoftwareDecodePolicy(
        name = "default-software",
        threadCount = 4,
        decodeBurstSize = 2,
        preferLowDelayFlags = true,
        maxInputQueueFrames = 2,
        inputOfferTimeoutMs = 80L,
        false,
        renderQueueCapacityFrames = 2,
        renderEnqueueTimeoutMs = 80L,
        decodeStallTimeoutMs = 100L,
        flushTimeoutMs = 360L,
        forceProgressBurstFrames = 0,
        decodeOutputIdleForceResetTimeoutMs = 0L,
    )

    private val STANDARD_HIGH_RES = SoftwareDecodePolicy(
        name = "standard-high-res-software",
        threadCount = 8,
        decodeBurstSize = 4,
        preferLowDelayFlags = false,
        maxInputQueueFrames = 5,
        inputOfferTimeoutMs = 220L,
        true,
        renderQueueCapacityFrames = 4,
        renderEnqueueTimeoutMs = 180L,
        decodeStallTimeoutMs = 240L,
        flushTimeoutMs = 720L,
        forceProgressBurstFrames = 0,
        decodeOutputIdleForceResetTimeoutMs = 0L,
    )

    /**
     * The 25 and 30 fps 2 MP classes keep every STANDARD_HIGH_RES value.
     */
    private val TWO_MP_25 = STANDARD_HIGH_RES.copy(name = "2mp25-software")
    private val TWO_MP_30 = STANDARD_HIGH_RES.copy(name = "2mp30-software")
    /**
     * This is the only base that forces progress bursts (7 frames), with deeper queues but a
     * shorter 120 ms stall timeout.
     */
    private val TWO_MP_60 = SoftwareDecodePolicy(
        name = "2mp60-software",
        threadCount = 8,
        decodeBurstSize = 3,
        preferLowDelayFlags = true,
        maxInputQueueFrames = 7,
        inputOfferTimeoutMs = 160L,
        true,
        renderQueueCapacityFrames = 6,
        renderEnqueueTimeoutMs = 140L,
        decodeStallTimeoutMs = 120L,
        flushTimeoutMs = 1_500L,
        forceProgressBurstFrames = 7,
        decodeOutputIdleForceResetTimeoutMs = 0L,
    )

    /**
     * The 5-frame input queue and 220 ms offer timeout are inherited from STANDARD_HIGH_RES.
     */
    private val FOUR_MP_25 = STANDARD_HIGH_RES.copy(
        name = "4mp25-software",
        threadCount = 10,
        decodeBurstSize = 5,
        renderQueueCapacityFrames = 5,
        renderEnqueueTimeoutMs = 220L,
        decodeStallTimeoutMs = 320L,
        flushTimeoutMs = 1_000L,
    )

    private val HIGH_FPS = TWO_MP_60.copy(name = "high-fps-software")

    fun select(profile: DecodeStreamProfile): SoftwareDecodePolicy {
        return when (profile.streamClass) {
            DecodeStreamClass.TWO_MP_25 -> TWO_MP_25
            DecodeStreamClass.TWO_MP_30 -> TWO_MP_30
            DecodeStreamClass.TWO_MP_60 -> TWO_MP_60
            DecodeStreamClass.FOUR_MP_25 -> FOUR_MP_25
            DecodeStreamClass.OTHER -> fallbackPolicy(profile)
        }
    }

    private fun fallbackPolicy(profile: DecodeStreamProfile): SoftwareDecodePolicy {
        return when {
            // Frame rate is tested first, so a profile with both flags gets HIGH_FPS.
            profile.highFrameRate -> HIGH_FPS
            profile.standardFrameRateHighResolution -> STANDARD_HIGH_RES
            else -> DEFAULT
        }
    }
}
