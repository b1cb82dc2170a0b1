/*
 * Chooses render frame-rate caps for the primary preview, where 0 means uncapped and any other
 * result caps at 30 fps. resolvePrimaryRenderLimit first decides whether the source needs rate
 * control at all, then caps it when recording, extra outputs, a large frame, or load protection on
 * an aggressive-dropping profile apply. resolveSharedGlPrimaryOutputFrameRate honours any positive
 * requested limit, otherwise caps only large high-rate or unknown-rate sources.
 */
package com.torbenex.rtsp.core

import com.torbenex.rtsp.device.DeviceProfile

object PreviewFrameRatePolicy {
    const val UNLIMITED = 0
    const val EASYPLAYER_REALTIME_PREVIEW_FPS = 30

    private const val MIN_PRIMARY_FPS = 1
    private const val MAX_PRIMARY_FPS = 60
    private const val HIGH_FPS_SOURCE_THRESHOLD = 40f
    private const val FULL_HD_PIXELS = 1920L * 1080L

    fun resolvePrimaryRenderLimit(
        profile: DeviceProfile,
        sourceWidth: Int,
        sourceHeight: Int,
        sourceFps: Float,
        activeRecording: Boolean,
        sharedGlRecording: Boolean,
        protectsPlaybackLoad: Boolean,
        hasExtraPreviewOutputs: Boolean,
    ): Int {
        val largePreview = isFullHdOrLarger(sourceWidth, sourceHeight)
        // For example, 1920x1080 at unknown fps (0) on a profile named with RK needs control,
        // while 1280x720 at 25 fps returns UNLIMITED here.
        val sourceNeedsRateControl = isHighFpsSource(sourceFps) || (sourceFps <= 0f && largePreview && isRkProfile(profile))
        if (!sourceNeedsRateControl) return UNLIMITED

        if (activeRecording) return EASYPLAYER_REALTIME_PREVIEW_FPS
        if (hasExtraPreviewOutputs) return EASYPLAYER_REALTIME_PREVIEW_FPS
        if (largePreview) return EASYPLAYER_REALTIME_PREVIEW_FPS
        // Reached only for smaller-than-full-HD high-fps sources, e.g. 1280x720 at 50 fps.
        if ((sharedGlRecording || protectsPlaybackLoad) && profile.aggressiveFrameDropping) {
            return EASYPLAYER_REALTIME_PREVIEW_FPS
        }
        return UNLIMITED
    }

    fun resolveSharedGlPrimaryOutputFrameRate(
        requestedLimit: Int,
        sourceWidth: Int,
        sourceHeight: Int,
        sourceFps: Float,
    ): Int {
        // A request of 120 becomes 60.
        if (requestedLimit > 0) return requestedLimit.coerceIn(MIN_PRIMARY_FPS, MAX_PRIMARY_FPS)
        val largePreview = isFullHdOrLarger(sourceWidth, sourceHeight)
        val unknownSourceFps = sourceFps <= 0f
        // This reduces to a large frame with fps at least 40 or unknown; 1920x1080 at 60 gives 30,
        // while 1280x720 at 60 gives 0.
        return if ((isHighFpsSource(sourceFps) || (unknownSourceFps && largePreview)) && largePreview) {
            EASYPLAYER_REALTIME_PREVIEW_FPS
        } else {
            UNLIMITED
        }
    }

    private fun isHighFpsSource(fps: Float): Boolean = fps.isFinite() && fps >= HIGH_FPS_SOURCE_THRESHOLD

    private fun isRkProfile(profile: DeviceProfile): Boolean =
        profile.name.contains("RK", ignoreCase = true) || profile.name.contains("rockchip", ignoreCase = true)

    /**
     * Multiplying as Long keeps very large dimensions from overflowing Int.
     */
    private fun isFullHdOrLarger(width: Int, height: Int): Boolean =
        width.toLong() * height.toLong() >= FULL_HD_PIXELS
}
