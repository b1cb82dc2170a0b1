/*
 * Chooses how many decoded frames to discard while a MediaCodec decoder warms up, based on decoder
 * name, codec, profile, resolution, software fallback and the start reason.
 */
package com.torbenex.rtsp.decoder

import com.torbenex.rtsp.VideoCodec
import java.util.Locale

internal object MediaCodecWarmupPolicy {
    private const val RK_FIRST_FRAME_WARMUP_DROPS = 50
    private const val RK_RECOVERY_WARMUP_DROPS = 12

    fun resolveDropCount(
        decoderName: String?,
        codec: VideoCodec,
        profileName: String,
        width: Int,
        height: Int,
        softwareFallback: Boolean,
        reason: String,
    ): Int {
        // A null name becomes empty, so it can never match the c2.rk. prefix.
        val name = decoderName.orEmpty().lowercase(Locale.ROOT)
        val rkProfile = profileName.contains("RK", ignoreCase = true)
        val isRkH264 = rkProfile && codec == VideoCodec.H264 && name.startsWith("c2.rk.")
        // One dimension is enough, so 1920x800 counts as high resolution.
        val highResolution = width >= 1920 || height >= 1080
        val shortRecovery = isShortRecoveryWarmup(reason)
        // Order matters: RK H.264 wins first, and software fallback beats resolution, so a
        // 1920x1080 software decoder drops 1 frame.
        return when {
            isRkH264 && shortRecovery -> RK_RECOVERY_WARMUP_DROPS
            isRkH264 -> RK_FIRST_FRAME_WARMUP_DROPS
            softwareFallback -> 1
            highResolution -> 2
            else -> 1
        }
    }

    /**
     * Matching is a case-insensitive substring check, so a reason like "after_flush" counts as a
     * short recovery.
     */
    private fun isShortRecoveryWarmup(reason: String): Boolean {
        val normalized = reason.lowercase(Locale.ROOT)
        return normalized.contains("flush") ||
            normalized.contains("surface_rebind") ||
            normalized.contains("surface rebind")
    }
}
