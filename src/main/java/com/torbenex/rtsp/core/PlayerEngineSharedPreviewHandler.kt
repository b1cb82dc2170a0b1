/*
 * Adapts a shared-preview status callback by forwarding every status unchanged to
 * PlayerEngine.handleSharedPreviewStatus.
 */
package com.torbenex.rtsp.core

import com.torbenex.rtsp.SharedPreviewStatus

private class PlayerEngineSharedPreviewHandler(
    private val engine: PlayerEngine,
) : (SharedPreviewStatus) -> Unit {
    override fun invoke(status: SharedPreviewStatus) {
        engine.handleSharedPreviewStatus(status)
    }
}
