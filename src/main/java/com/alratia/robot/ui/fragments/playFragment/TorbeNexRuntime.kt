/*
 * Adapts an optional GarnelioOsdPlayerFragment to PlayerEngineRuntime by forwarding recording,
 * snapshot, release and z-order calls to it. With no player, calls are skipped and boolean results
 * are false. The one exception is captureCurrentBitmap, which still reports through its callback.
 */
package com.alratia.robot.ui.fragments.playFragment

import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import java.io.File

class TorbeNexRuntime(
    private val player: GarnelioOsdPlayerFragment?,
) : PlayerEngineRuntime {
    /**
     * The last z-order sent, so repeated identical requests are dropped. It starts null, so the
     * first setZTop is always forwarded.
     */
    private var lastZTop: Boolean? = null

    override fun getFragment(): Fragment? = player
    override val capabilities: PlayerCapabilities = PlayerCapabilities.GARNELIO

    override fun recordAction(path: String?): Boolean {
        // A null path means stop. Otherwise the lowercased suffix picks the format, so "clip.AVI"
        // records AVI and any other path records MP4.
        if (path == null) return player?.let { it.stopRecord()  } ?: false
        val file = File(path)
        return if (path.lowercase().endsWith(".avi")) {
            player?.startWatermarkAvi(file)
        } else {
            player?.startWatermarkMp4(file)
        } ?: false
    }

    override fun recordPause() {
        player?.pauseRecord()
    }

    override fun recordResume() {
        player?.resumeRecord()
    }

    /**
     * Unlike recordAction, this always records AVI whatever the path's extension.
     */
    override fun recordByAvi(path: String?) {
        if (path == null) {
            player?.stopRecord()
        } else {
            player?.startWatermarkAvi(File(path))
        }
    }

    override fun recordPauseByAvi() {
        player?.pauseRecord()
    }

    override fun recordResumeByAvi() {
        player?.resumeRecord()
    }

    override fun stopRecord() {
        player?.stopRecord()
    }

    override fun isRecording(): Boolean {
        return player?.isRecording ?: false
    }

    override fun isRecordPause(): Boolean {
        return player?.isPauseRecording ?: false
    }

    override fun takePicture(path: String): Boolean {
        return  player?.takePicture(path) ?: false
    }
    override fun captureCurrentBitmap(callback: (Bitmap?) -> Unit): Boolean {
        val currentPlayer = player
        // The callback gets null right away here, so a caller waiting on it hears back even
        // without a player.
        if (currentPlayer == null) {
            callback(null)
            return false
        }
        return currentPlayer.captureCurrentBitmap(callback)
    }

    override fun release() {
        player?.release()
    }

    override fun setZTop(isTop: Boolean) {
        // The cache is updated even when player is null, so a later identical call is skipped.
        if (lastZTop == isTop) return
        lastZTop = isTop
        player?.setZTop(isTop)
    }
}
