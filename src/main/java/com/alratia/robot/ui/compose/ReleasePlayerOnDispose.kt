/*
 * Acts as the cleanup of a disposable effect: on dispose it saves the player's current playback
 * position into the shared long state, then releases the player.
 */
package com.alratia.robot.ui.compose

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableLongState
import androidx.media3.exoplayer.ExoPlayer

class ReleasePlayerOnDispose(private val player: ExoPlayer, private val positionState: MutableLongState) :
    DisposableEffectResult {
    override fun dispose() {
        // Keep the playback position before the player is released
        positionState.longValue = player.currentPosition
        player.release()
    }
}
