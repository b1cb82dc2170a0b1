/*
 * Chosen whenever a build identifier contains samsung: ten decoder input buffers, a 150 ms latency
 * target, and the longest restart cooldown at 2500 ms, with GL watermarking and secondary preview
 * off and bitmap watermark fallback on.
 */
package com.torbenex.rtsp.device

object SamsungProfile : DeviceProfile {
    override val name = "Samsung"
    override val decoderInputBufferCount = 10
    override val compressedQueueSize = 2
    override val healthIntervalMs = 400L
    override val frameStallMs = 700L
    override val fpsZeroRecoveryMs = 650L
    override val previewLatencyTargetMs = 150L
    override val aggressiveFrameDropping = true
    override val lowLatencyPriority = true
    override val glWatermarkEnabled = false
    override val secondaryHardwarePreviewEnabled = false
    override val watermarkRefreshIntervalMs = 500L
    override val decoderRestartCooldownMs = 2500L
    override val bitmapWatermarkFallback = true
}
