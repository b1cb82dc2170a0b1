/*
 * Adapts a possibly null EasyRtspPlayerFragment to PlayerEngineRuntime, so every call becomes a
 * no-op or a false result when no player exists. If asked at construction, it also exposes the
 * player's second-screen surface attach, detach and video size through SecondScreenSurfaceBridge.
 * A flag ensures that registering and unregistering each happen at most once. release unregisters
 * from the bridge before releasing the player. Recording passes a per-file segment size from
 * RecordingSegmentPolicy.
 */
package com.alratia.robot.ui.fragments.playFragment

import android.graphics.Bitmap
import android.util.Size
import android.view.Surface
import androidx.fragment.app.Fragment
import com.alratia.easyplayer.EasyRtspPlayerFragment
import com.alratia.robot.model.SecondScreenSurfaceBridge
import com.alratia.robot.utils.storage.RecordingSegmentPolicy
import java.io.File

class EasyPlayerRuntime(
    private val player: EasyRtspPlayerFragment?,
    private val registerSecondScreenProvider: Boolean = false
) : PlayerEngineRuntime {
    /**
     * Lets release skip unregistering a provider that was never registered, and makes a repeat
     * registration a no-op.
     */
    private var secondScreenProviderRegistered = false

    /**
     * Forwards bridge calls to the player. With a null player, attach reports false and the size
     * is null.
     */
    private val secondScreenSurfaceProvider = object : SecondScreenSurfaceBridge.Provider {
        override fun attachSecondScreenSurface(surface: Surface): Boolean {
            // Comparing with true turns a null player into false.
            return player?.attachSecondScreenSurface(surface) == true
        }

        override fun detachSecondScreenSurface(surface: Surface) {
            player?.detachSecondScreenSurface(surface)
        }

        override fun currentVideoSize(): Size? = player?.currentVideoSize()
    }

    override val capabilities: PlayerCapabilities = PlayerCapabilities.EASY

    /**
     * Property initializers and init run in source order, so secondScreenSurfaceProvider is
     * already built when it gets registered here.
     */
    init {
        if (registerSecondScreenProvider) {
            registerProvider()
        }
    }

    override fun getFragment(): Fragment? = player

    override fun recordAction(path: String?): Boolean {
        // A null path stops the current recording.
        if (path == null) return player?.stopRecord() ?: false
        val file = File(path)
        // The size limit comes from the target file and is passed to startRecord as the maximum
        // file size.
        val maxFileSizeBytes = RecordingSegmentPolicy.segmentSizeBytesFor(file)
        return player?.startRecord(path, maxFileSizeBytes) ?: false
    }

    override fun recordPause() {
        player?.pauseRecord()
    }

    override fun recordResume() {
        player?.resumeRecord()
    }

    override fun stopRecord() {
        player?.stopRecord()
    }

    override fun isRecording(): Boolean = player?.isRecording() ?: false

    override fun isRecordPause(): Boolean = player?.isRecordPaused() ?: false

    override fun takePicture(path: String): Boolean {
        val currentPlayer = player ?: return false
        // The result of capture is not read, so true only means that a player existed.
        currentPlayer.capture(path)
        return true
    }

    override fun captureCurrentBitmap(callback: (Bitmap?) -> Unit): Boolean {
        val currentPlayer = player ?: run {
            // The callback still gets null, so callers waiting on it always hear back, as the
            // interface default does.
            callback(null)
            return false
        }
        return currentPlayer.captureCurrentBitmap(callback)
    }

    override fun release() {
        // Unregisters first, so the bridge stops routing surfaces to a player that is being
        // released.
        unregisterProvider()
        player?.release()
    }

    private fun registerProvider() {
        // With no player there is nothing to provide, and the flag makes a second call do nothing.
        if (player == null || secondScreenProviderRegistered) return
        SecondScreenSurfaceBridge.registerProvider(secondScreenSurfaceProvider)
        secondScreenProviderRegistered = true
        // Listeners are notified only after the provider is registered and the flag is set.
        SecondScreenSurfaceBridge.notifyProviderChanged()
    }

    private fun unregisterProvider() {
        if (!secondScreenProviderRegistered) return
        SecondScreenSurfaceBridge.unregisterProvider(secondScreenSurfaceProvider)
        secondScreenProviderRegistered = false
    }
}
