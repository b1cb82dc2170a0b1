/*
 * Result of a starvation check: whether to restart, and milliseconds waited.
 */
package com.torbenex.rtsp.decoder.hardware

data class HardwareStarvationDecision(
    val restart: Boolean,
    val waitedMs: Long
)
