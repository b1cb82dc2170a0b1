/*
 * Adapts a health-monitor callback, passing each snapshot to PlayerEngine.handleUnhealthyPlayback.
 */
package com.torbenex.rtsp.core

private class PlayerEngineHealthMonitorHandler(
    private val engine: PlayerEngine,
) : (HealthSnapshot) -> Unit {
    override fun invoke(snapshot: HealthSnapshot) {
        engine.handleUnhealthyPlayback(snapshot)
    }
}
