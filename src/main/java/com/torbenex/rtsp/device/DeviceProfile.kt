/*
 * Defines the tuning that each device profile supplies: decoder and queue sizes, millisecond
 * timings for health checks, stalls and recovery, and switches for frame dropping, watermarking
 * and preview.
 */
package com.torbenex.rtsp.device

interface DeviceProfile {
    val name: String
    val decoderInputBufferCount: Int
    val compressedQueueSize: Int
    val healthIntervalMs: Long
    val frameStallMs: Long
    val fpsZeroRecoveryMs: Long
    val previewLatencyTargetMs: Long
    val aggressiveFrameDropping: Boolean
    val lowLatencyPriority: Boolean
    val glWatermarkEnabled: Boolean
    val secondaryHardwarePreviewEnabled: Boolean
    val watermarkRefreshIntervalMs: Long
    val decoderRestartCooldownMs: Long
    val bitmapWatermarkFallback: Boolean
}
