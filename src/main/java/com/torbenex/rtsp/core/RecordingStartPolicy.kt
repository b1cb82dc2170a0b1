/*
 * Decides whether a recording may start now. A previous recorder that is still active or stopping
 * always blocks first; after that, only profiles whose name contains RK3588 must also wait until
 * stream info is ready with positive width, height and fps.
 */
package com.torbenex.rtsp.core

import com.torbenex.rtsp.device.DeviceProfile

object RecordingStartPolicy {
    enum class Decision {
        ALLOW,
        WAIT_FOR_STREAM_INFO,
        WAIT_FOR_PREVIOUS_RECORDER,
    }

    fun resolve(
        profile: DeviceProfile,
        streamInfoReady: Boolean,
        width: Int,
        height: Int,
        fps: Float,
        previousRecorderActiveOrStopping: Boolean,
    ): Decision {
        if (previousRecorderActiveOrStopping) return Decision.WAIT_FOR_PREVIOUS_RECORDER
        val needsConfirmedTopology = profile.name.contains("RK3588", ignoreCase = true)
        return when {
            !needsConfirmedTopology -> Decision.ALLOW
            // For example, on RK3588 a 1920x1080 stream still reporting fps 0 yields
            // WAIT_FOR_STREAM_INFO.
            hasConfirmedStreamTopology(streamInfoReady, width, height, fps) -> Decision.ALLOW
            else -> Decision.WAIT_FOR_STREAM_INFO
        }
    }

    private fun hasConfirmedStreamTopology(
        streamInfoReady: Boolean,
        width: Int,
        height: Int,
        fps: Float,
    ): Boolean = streamInfoReady && width > 0 && height > 0 && fps > 0f
}
