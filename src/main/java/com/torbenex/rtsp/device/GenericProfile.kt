/*
 * Fallback tuning for any device that matches neither Samsung nor Rockchip: a 120 ms preview
 * latency target, six decoder input buffers, GL watermarking and secondary hardware preview both
 * on, and bitmap watermark fallback off.
 */
package com.torbenex.rtsp.device

object GenericProfile : DeviceProfile {
    override val name = "Generic"
    override val decoderInputBufferCount = 6
    override val compressedQueueSize = 2
    override val healthIntervalMs = 400L
    override val frameStallMs = 700L
    override val fpsZeroRecoveryMs = 650L
    override val previewLatencyTargetMs = 120L
    override val aggressiveFrameDropping = true
    override val lowLatencyPriority = true
    override val glWatermarkEnabled = true
    override val secondaryHardwarePreviewEnabled = true
    override val watermarkRefreshIntervalMs = 350L
    override val decoderRestartCooldownMs = 2000L
    override val bitmapWatermarkFallback = false
}
