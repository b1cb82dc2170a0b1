/*
 * The tightest tuning of the three, chosen for any Rockchip token match yet always named RK3588:
 * four decoder input buffers, a 60 ms latency target, 500 ms stall and zero-fps recovery, a 1500
 * ms restart cooldown, and secondary preview off.
 */
package com.torbenex.rtsp.device

object RKProfile : DeviceProfile {
    override val name = "RK3588"
    override val decoderInputBufferCount = 4
    override val compressedQueueSize = 2
    override val healthIntervalMs = 350L
    override val frameStallMs = 500L
    override val fpsZeroRecoveryMs = 500L
    override val previewLatencyTargetMs = 60L
    override val aggressiveFrameDropping = true
    override val lowLatencyPriority = true
    override val glWatermarkEnabled = true
    override val secondaryHardwarePreviewEnabled = false
    override val watermarkRefreshIntervalMs = 250L
    override val decoderRestartCooldownMs = 1500L
    override val bitmapWatermarkFallback = false
}
