/*
 * Immutable push stream settings; any default can be overridden by named argument.
 */
package com.torbenex.rtsp

data class PushStreamConfig(
    val resolutionStrategy: PushResolutionStrategy = PushResolutionStrategy.NONE,
    val maxFrameRate: Int = 20,
    val maxBitRate: Int = 2_500_000,
    val queueFrames: Int = 5,
    val queueLatencyMs: Int = 220
)
