/*
 * Holds whether render timing is on and its initial lead in milliseconds.
 */
package com.torbenex.rtsp.decoder.hardware

data class HardwareRenderTimingPolicy(
    val enabled: Boolean = false,
    val initialLeadMs: Long = 2L
)
