/*
 * Shows an RTSP stream in a TextureView, first by handing the view's Surface to
 * SecondScreenSurfaceBridge and otherwise by running its own TorbeNex channel on it. State lives
 * in remembered one-element arrays, so the texture listener and the player callbacks read the
 * latest values through the same objects on every recomposition. When a surface becomes available,
 * startPreview either attaches it to the shared bridge, with a first-frame timeout, or starts an
 * independent channel. Frame and size callbacks are posted to the main looper, and
 * notifyFrameReady fires onConnected once per start. Surface destruction and disposal both stop
 * the preview.
 */
package com.alratia.robot.ui.compose

import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Surface
import android.view.TextureView
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import com.alratia.robot.model.SecondScreenSurfaceBridge
import com.torbenex.rtsp.TorbeNex
import com.torbenex.rtsp.DecoderMode

private const val TAG = "GarnelioRtspPreview"

@Composable
fun GarnelioRtspPreview(
    url: String,
    modifier: Modifier = Modifier,
    channelId: String = TAG,
    preferSharedSurface: Boolean = true,
    target: SecondScreenSurfaceBridge.Target = SecondScreenSurfaceBridge.Target.GENERIC,
    sharedPreviewWithWatermark: Boolean = target.defaultWithWatermark,
    allowIndependentFallback: Boolean = true,
    sharedFirstFrameTimeoutMs: Long = 5000L,
    onConnected: () -> Unit = {},
    onVideoSize: (Int, Int) -> Unit = { _, _ -> },
    onFailed: (String?) -> Unit = {},
) {
    val appContext = LocalContext.current.applicationContext
    val mainHandler = remember { Handler(Looper.getMainLooper()) }
    val player = remember { TorbeNex.create() }
    // Holds the Surface built from the TextureView's texture; only releaseSurface releases it,
    // while stopPreview leaves it alone.
    val currentSurface = remember { arrayOfNulls<Surface>(1) }
    val currentChannel = remember { arrayOfNulls<TorbeNex.Channel>(1) }
    val sharedSurfaceAttached = remember { arrayOfNulls<Surface>(1) }
    val urlRef = remember { arrayOf<String?>(null) }
    // Reset by startPreview and set by notifyFrameReady, so onConnected fires once for each start.
    val hasRenderedFrame = remember { booleanArrayOf(false) }
    val allowIndependentFallbackRef = remember { booleanArrayOf(allowIndependentFallback) }
    val sharedPreviewTargetRef = remember { arrayOf(target) }
    val sharedPreviewWithWatermarkRef = remember { booleanArrayOf(sharedPreviewWithWatermark) }
    val sharedFirstFrameTimeoutRef = remember { longArrayOf(sharedFirstFrameTimeoutMs) }
    val sharedFirstFrameTimeoutRunnable = remember { arrayOfNulls<Runnable>(1) }
    val onConnectedState = rememberUpdatedState(onConnected)
    val onVideoSizeState = rememberUpdatedState(onVideoSize)
    val onFailedState = rememberUpdatedState(onFailed)
    // Refreshed on every recomposition so that listeners and the timeout runnable, created
    // earlier, read the current arguments rather than the ones they captured.
    urlRef[0] = url
    allowIndependentFallbackRef[0] = allowIndependentFallback
    sharedPreviewTargetRef[0] = target
    sharedPreviewWithWatermarkRef[0] = sharedPreviewWithWatermark
    sharedFirstFrameTimeoutRef[0] = sharedFirstFrameTimeoutMs

    // Removes any pending first-frame timeout from the main handler and forgets it, so a later
    // start cannot be hijacked by an old runnable.
    fun cancelSharedFirstFrameTimeout() {
        sharedFirstFrameTimeoutRunnable[0]?.let(mainHandler::removeCallbacks)
        sharedFirstFrameTimeoutRunnable[0] = null
    }

    // Only the first call after a start does anything. A decoder status of 1920x1080 reports that
    // size, then onConnected; later calls return at once. Texture updates pass 0x0, so they skip
    // the size callback.
    fun notifyFrameReady(width: Int = 0, height: Int = 0) {
        if (hasRenderedFrame[0]) return
        cancelSharedFirstFrameTimeout()
        hasRenderedFrame[0] = true
        if (width > 0 && height > 0) {
            onVideoSizeState.value(width, height)
        }
        onConnectedState.value()
    }

    // The reference is cleared before stop is called, so a stop that throws is only logged and
    // still leaves no stale channel behind.
    fun stopChannel() {
        val channel = currentChannel[0]
        currentChannel[0] = null
        runCatching { channel?.stop() }
            .onFailure { Log.w(TAG, "stop garnelio rtsp preview error", it) }
    }

    // The timeout is cancelled even when no surface is attached, because it only matters while a
    // shared attach is pending.
    fun detachSharedSurface() {
        cancelSharedFirstFrameTimeout()
        val surface = sharedSurfaceAttached[0] ?: return
        sharedSurfaceAttached[0] = null
        runCatching { SecondScreenSurfaceBridge.detach(surface) }
            .onFailure { Log.w(TAG, "detach shared rtsp preview surface error", it) }
    }

    fun stopPreview() {
        detachSharedSurface()
        stopChannel()
    }

    // Tears down any shared attachment and old channel before creating a new one. Nothing starts
    // for a blank url or an invalid surface.
    fun startIndependentChannel(targetSurface: Surface) {
        val source = urlRef[0]
        if (source.isNullOrBlank() || !targetSurface.isValid) return
        detachSharedSurface()
        stopChannel()
        runCatching {
            val channel = player.createChannel(
                channelId = channelId,
                url = source,
                surface = targetSurface,
                decoderMode = DecoderMode.AUTO,
                appContext = appContext,
            )
            // Each listener posts to mainHandler, so the Compose callbacks and the remembered
            // arrays are touched on the main thread.
            channel.setOnStreamInfoChanged { width, height, _, _ ->
                mainHandler.post {
                    onVideoSizeState.value(width, height)
                }
            }
            channel.setOnDecoderStatusChanged { status ->
                if (status.renderedFrames > 0) {
                    mainHandler.post {
                        notifyFrameReady(status.width, status.height)
                    }
                }
            }
            // Non-empty reconnect messages are reported through onFailed, but the channel is kept
            // running.
            channel.setOnReconnecting { message ->
                if (message.isNotEmpty()) {
                    mainHandler.post {
                        onFailedState.value(message)
                    }
                }
            }
            channel.start()
            // Stored only after start returns. If creation or start throws, nothing is kept and
            // the error message goes to onFailed.
            currentChannel[0] = channel
        }.onFailure { error ->
            Log.w(TAG, "start garnelio rtsp preview failed", error)
            mainHandler.post {
                onFailedState.value(error.message)
            }
        }
    }

    fun startPreview(targetSurface: Surface) {
        if (!targetSurface.isValid) return
        // Cleared before anything else, so frames from the new attempt count as first frames.
        hasRenderedFrame[0] = false
        stopPreview()
        if (preferSharedSurface) {
            val attached = runCatching {
                SecondScreenSurfaceBridge.attach(
                    surface = targetSurface,
                    target = sharedPreviewTargetRef[0],
                    withWatermark = sharedPreviewWithWatermarkRef[0],
                )
            }.onFailure { error ->
                Log.w(TAG, "attach shared rtsp preview surface error", error)
            }.getOrDefault(false)
            if (attached) {
                sharedSurfaceAttached[0] = targetSurface
                // A size the bridge already knows is reported at once instead of waiting for a
                // decoder callback.
                SecondScreenSurfaceBridge.currentVideoSize()?.let { size ->
                    mainHandler.post { onVideoSizeState.value(size.width, size.height) }
                }
                Log.i(TAG, "start shared rtsp preview: channelId=$channelId")
                // A timeout of zero or less disables the fallback check, and the shared attachment
                // then waits indefinitely.
                val timeoutMs = sharedFirstFrameTimeoutRef[0]
                if (timeoutMs > 0L) {
                    // Falls back to an independent channel if the shared surface shows no frame in time.
                    val runnable = Runnable {
                        // Acts only if this same surface is still attached, no frame has arrived
                        // and the surface is still valid. Otherwise a restart or teardown has
                        // superseded this runnable, and it only clears itself.
                        if (sharedSurfaceAttached[0] == targetSurface &&
                            !hasRenderedFrame[0] &&
                            targetSurface.isValid
                        ) {
                            sharedFirstFrameTimeoutRunnable[0] = null
                            Log.w(TAG, "shared rtsp preview first frame timeout: channelId=$channelId")
                            detachSharedSurface()
                            if (allowIndependentFallbackRef[0]) {
                                startIndependentChannel(targetSurface)
                            } else {
                                onFailedState.value("shared preview first frame timeout")
                            }
                        } else {
                            sharedFirstFrameTimeoutRunnable[0] = null
                        }
                    }
                    sharedFirstFrameTimeoutRunnable[0] = runnable
                    mainHandler.postDelayed(runnable, timeoutMs)
                }
                return
            }
            // The attach returned false or threw. The surface is still detached from the bridge,
            // with any error only logged, before the fallback decision.
            runCatching {
                SecondScreenSurfaceBridge.detach(targetSurface)
            }.onFailure { error ->
                Log.w(TAG, "forget shared rtsp preview surface error", error)
            }
        }
        // Reached when the shared path is disabled or fails to attach. Without fallback, the
        // caller gets onFailed instead.
        if (allowIndependentFallbackRef[0]) {
            startIndependentChannel(targetSurface)
        } else {
            onFailedState.value("shared preview attach failed")
        }
    }

    fun releaseSurface() {
        val surface = currentSurface[0]
        currentSurface[0] = null
        runCatching { surface?.release() }
            .onFailure { Log.w(TAG, "release garnelio rtsp preview surface error", it) }
    }

    AndroidView(
        modifier = modifier,
        factory = { context ->
            TextureView(context).apply {
                keepScreenOn = true
                isOpaque = true
                surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
                        // The wrapper is kept in currentSurface so later url changes can restart
                        // on the same texture.
                        val surface = Surface(surfaceTexture)
                        currentSurface[0] = surface
                        startPreview(surface)
                    }

                    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) = Unit

                    // Returning true lets the TextureView release the SurfaceTexture itself. The
                    // wrapping Surface is released here, after the preview stops using it.
                    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
                        stopPreview()
                        releaseSurface()
                        return true
                    }

                    // Posted for every rendered texture frame, but notifyFrameReady ignores
                    // everything after the first.
                    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
                        mainHandler.post {
                            notifyFrameReady()
                        }
                    }
                }
            }
        },
    )

    // Keyed on url: a change first runs the old onDispose, which stops the preview, and then
    // restarts on the existing surface if it is still valid. On first composition there is usually
    // no surface yet, so the texture listener performs the start.
    DisposableEffect(url) {
        currentSurface[0]?.takeIf { it.isValid }?.let { surface ->
            startPreview(surface)
        }
        onDispose {
            stopPreview()
        }
    }
}
