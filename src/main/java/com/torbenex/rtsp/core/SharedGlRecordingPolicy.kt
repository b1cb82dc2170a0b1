/*
 * Turns device, codec, size and source frame rate into recording settings, leaving the
 * shared-recording decision to SharedGlReusePolicy.
 */
package com.torbenex.rtsp.core

import com.torbenex.rtsp.VideoCodec
import com.torbenex.rtsp.device.DeviceProfile

internal object SharedGlRecordingPolicy {
    fun resolve(
        profile: DeviceProfile,
        codec: VideoCodec,
        width: Int,
        height: Int,
        sourceFps: Float,
        requestedSourceFrameDriven: Boolean
    ): SharedGlRecordingStrategy {
        val useSharedRecording = SharedGlReusePolicy.shouldUseSharedRecording(
            profile = profile,
            codec = codec,
            width = width,
            height = height,
            fps = sourceFps
        )
        // With shared recording, frames are always source-driven, late frames are dropped and at
        // most one frame is produced per source frame. Otherwise the requested flag is kept,
        // nothing is dropped and there is no limit.
        return SharedGlRecordingStrategy(
            sourceFrameDriven = if (useSharedRecording) true else requestedSourceFrameDriven,
            dropLateFrames = useSharedRecording,
            maxFramesPerSourceFrame = if (useSharedRecording) 1 else Int.MAX_VALUE
        )
    }
}
