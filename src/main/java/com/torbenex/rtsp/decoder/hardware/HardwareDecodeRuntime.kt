/*
 * Keeps mutable per-session state for the hardware decode path on top of the shared queue state,
 * mostly the fields of a startup output gate. resetStartupOutputGate sets the gate up,
 * armStartupOutputGate then records the first input timestamp and start time, and onClearAll
 * clears everything with the gate turned off.
 */
package com.torbenex.rtsp.decoder.hardware

import com.torbenex.rtsp.decoder.common.DecoderRuntimeState

internal class HardwareDecodeRuntime(queueCapacity: Int) : DecoderRuntimeState(queueCapacity) {
    var inputTryAgainStartMs = 0L
    var startupOutputGateEnabled = false
    var startupInputPtsUs = Long.MIN_VALUE
    var startupGateStartMs = 0L
    var startupOutputFormatChanged = false
    var startupFirstFrameRendered = false
    var startupGateDroppedOutputs = 0
    var startupGateLastLogMs = 0L
    var startupPostGateOutputDropsInitial = 0
    var startupPostGateOutputDropsRemaining = 0
    var startupPostGateDroppedOutputs = 0
    var startupInputLogged = false
    var startupPtsDiscontinuityLogged = false

    fun resetStartupOutputGate(enabled: Boolean, postGateOutputDrops: Int = 0) {
        startupOutputGateEnabled = enabled
        startupInputPtsUs = Long.MIN_VALUE
        startupGateStartMs = 0L
        startupOutputFormatChanged = false
        startupFirstFrameRendered = false
        startupGateDroppedOutputs = 0
        startupGateLastLogMs = 0L
        // Negative counts are clamped, so -5 means no post-gate drops.
        startupPostGateOutputDropsInitial = postGateOutputDrops.coerceAtLeast(0)
        startupPostGateOutputDropsRemaining = startupPostGateOutputDropsInitial
        startupPostGateDroppedOutputs = 0
        startupInputLogged = false
        startupPtsDiscontinuityLogged = false
    }

    /**
     * Records only on the first call after a reset with the gate on, because Long.MIN_VALUE marks
     * the unarmed state; later inputs keep the first timestamp.
     */
    fun armStartupOutputGate(inputPtsUs: Long, nowMs: Long) {
        if (startupOutputGateEnabled && startupInputPtsUs == Long.MIN_VALUE) {
            startupInputPtsUs = inputPtsUs
            startupGateStartMs = nowMs
        }
    }

    override fun onClearAll() {
        inputTryAgainStartMs = 0L
        resetStartupOutputGate(enabled = false)
    }
}
