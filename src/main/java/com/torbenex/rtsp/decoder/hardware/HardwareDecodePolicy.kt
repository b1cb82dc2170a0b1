/*
 * Immutable set of decoder settings, mostly boolean switches with millisecond, frame-count and
 * rate values, grouped under a name. As a data class it gets value equality and copy(), so a
 * variant can change a few fields of an existing policy.
 */
package com.torbenex.rtsp.decoder.hardware

/**
 * Nine parameters have no default and must be passed. Of the defaulted ones, only the two tuning
 * flags and allowForcedSyncRecovery start true; the rest start false or zero.
 */
data class HardwareDecodePolicy(
    val name: String,
    val staleOutputDrop: Boolean,
    val lowLatencyTuning: Boolean,
    val operatingRate: Int,
    val frameRateTuning: Boolean = true,
    val operatingRateTuning: Boolean = true,
    val restartOnQueueOverflow: Boolean,
    val inputStarvationRestartMs: Long,
    val syncRecoveryRestartMs: Long,
    val forceStartAfterSyncWaitMs: Long,
    val forceStartAfterSyncWaitFrames: Int,
    val allowForcedSyncRecovery: Boolean = true,
    val deferStartUntilSyncFrame: Boolean = false,
    val startupWarmupOutputDrops: Int = 0,
    val strictIdrStartup: Boolean = false,
    val startupOutputGateMs: Long = 0L,
    val startupRequireOutputFormat: Boolean = false,
    val startupPostGateOutputDrops: Int = 0,
    val surfaceFrameRateHint: Boolean = false,
    val surfaceFrameRateFps: Float = 0f,
    val outputCadenceDiagnostics: Boolean = false,
    val outputCadenceWarnMs: Long = 0L,
    val renderTiming: HardwareRenderTimingPolicy = HardwareRenderTimingPolicy(),
)
