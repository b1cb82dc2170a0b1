/*
 * Pairs an output count with a count of pending warmup output drops.
 */
package com.torbenex.rtsp.decoder.hardware

internal data class HardwareDrainResult(
    val outputCount: Int,
    val pendingWarmupOutputDrops: Int,
)
