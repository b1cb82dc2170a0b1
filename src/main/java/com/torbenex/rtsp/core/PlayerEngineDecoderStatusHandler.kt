/*
 * Adapts a decoder status callback by forwarding each status to PlayerEngine.handleDecoderStatus.
 */
package com.torbenex.rtsp.core

import com.torbenex.rtsp.DecoderStatus

private class PlayerEngineDecoderStatusHandler(
    private val engine: PlayerEngine,
) : (DecoderStatus) -> Unit {
    override fun invoke(status: DecoderStatus) {
        engine.handleDecoderStatus(status)
    }
}
