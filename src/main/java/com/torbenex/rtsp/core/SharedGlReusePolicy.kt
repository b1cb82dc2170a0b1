/*
 * Answers three yes/no questions about shared-decoder use, and all three reduce to one private
 * check of codec, device and stream size. Only the preview question adds a rule of its own, which
 * refuses FFMPEG decoder mode. The recording question and the second-decoder question return the
 * shared check unchanged. Outside FFMPEG mode, all three therefore always give the same answer for
 * the same inputs.
 */
package com.torbenex.rtsp.core

import com.torbenex.rtsp.DecoderMode
import com.torbenex.rtsp.VideoCodec
import com.torbenex.rtsp.device.DeviceProfile

/**
 * SharedGlReusePolicy — определяет, когда использовать режим
 * с переиспользованием одного декодера (shared GL).
 *
 * Критерии (AND):
 *   1. codec  = H264 или H265
 *   2. device = RK3588 (имя профиля содержит "RK3588", без учёта регистра)
 *   3. fps    ≥ 50 fps
 *   4. resolution ≥ FullHD (1920x1080)
 */
object SharedGlReusePolicy {
    private const val FULL_HD_WIDTH = 1920
    private const val FULL_HD_HEIGHT = 1080
    private const val HIGH_FPS_FULL_HD_THRESHOLD = 50f

    /** Shared-decoder preview route; never used in FFMPEG decoder mode. */
    fun shouldUseSharedPreview(
        profile: DeviceProfile,
        codec: VideoCodec,
        width: Int,
        height: Int,
        fps: Float,
        decoderMode: DecoderMode = DecoderMode.AUTO
    ): Boolean {
        if (decoderMode == DecoderMode.FFMPEG) return false
        return matchesRkHighLoadStream(profile, codec, width, height, fps)
    }

    fun shouldUseSharedRecording(
        profile: DeviceProfile,
        codec: VideoCodec,
        width: Int,
        height: Int,
        fps: Float
    ): Boolean {
        return matchesRkHighLoadStream(profile, codec, width, height, fps)
    }

    fun shouldAvoidSecondRecordingDecoder(
        profile: DeviceProfile,
        codec: VideoCodec,
        width: Int,
        height: Int,
        fps: Float
    ): Boolean {
        return matchesRkHighLoadStream(profile, codec, width, height, fps)
    }

    private fun matchesRkHighLoadStream(
        profile: DeviceProfile,
        codec: VideoCodec,
        width: Int,
        height: Int,
        fps: Float
    ): Boolean {
        return codec.isSupportedCodec() &&
            profile.isRk3588() &&
            isFullHdHighFps(width, height, fps)
    }

    /**
     * The when has no else branch, so it must be exhaustive. Every current VideoCodec value
     * returns true, and a new value must be classified here before the code compiles.
     */
    private fun VideoCodec.isSupportedCodec(): Boolean = when (this) {
        VideoCodec.H264,
        VideoCodec.H265 -> true
    }

    private fun DeviceProfile.isRk3588(): Boolean =
        name.contains("RK3588", ignoreCase = true)

    /**
     * Each bound is inclusive and checked on its own. 1920x1080 at 50.0 fps passes, 1080x1920
     * portrait fails on width, and 3840x2160 at 49.9 fps fails on fps.
     */
    private fun isFullHdHighFps(width: Int, height: Int, fps: Float): Boolean =
        fps >= HIGH_FPS_FULL_HD_THRESHOLD &&
            width >= FULL_HD_WIDTH &&
            height >= FULL_HD_HEIGHT
}
