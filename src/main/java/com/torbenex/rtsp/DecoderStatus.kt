/*
 * An immutable snapshot of decoder state that pairs the requested mode with the active engine,
 * plus stream, throughput and recovery counters.
 */
package com.torbenex.rtsp

/**
 * firstTrustedFrameRendered defaults from renderedFrames, so a status with 3 rendered frames
 * reports true unless the flag is passed explicitly.
 */
data class DecoderStatus(
    val requestedMode: DecoderMode,
    val activeEngine: DecoderEngine?,
    val decoderName: String?,
    val codec: VideoCodec,
    val width: Int,
    val height: Int,
    val inputFps: Float,
    val renderedFps: Float,
    val averageLatencyMs: Long,
    val droppedFrames: Long,
    val message: String,
    val renderedFrames: Long = 0,
    val recoveryEpoch: Long = 0,
    val renderedFramesInEpoch: Long = 0,
    val warmupDroppedFrames: Long = 0,
    val firstTrustedFrameRendered: Boolean = renderedFrames > 0,
    val waitingForCleanSyncFrame: Boolean = false,
    val outputWarmingUp: Boolean = false,
    val decoderOutputStalled: Boolean = false,
    val outputNoBufferMs: Long = 0,
    val queuedInputsDuringWarmup: Int = 0
)
