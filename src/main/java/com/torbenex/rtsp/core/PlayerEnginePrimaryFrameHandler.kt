/*
 * Forwards each primary-frame render event, presentation time and frame id, to
 * PlayerEngine.handlePrimaryFrameRendered.
 */
package com.torbenex.rtsp.core

private class PlayerEnginePrimaryFrameHandler(
    private val engine: PlayerEngine,
) : (Long, Long) -> Unit {
    override fun invoke(presentationNs: Long, frameId: Long) {
        engine.handlePrimaryFrameRendered(presentationNs, frameId)
    }
}
