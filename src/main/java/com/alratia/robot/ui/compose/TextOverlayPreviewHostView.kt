/*
 * Shows a video surface that is shared with SecondScreenSurfaceBridge and draws watermark text
 * over it, keeping the link alive as the surface comes and goes. Both window attach and the
 * TextureView listener lead to attachTextureSurface. On success it hands a new Surface to the
 * bridge, hides the spinner after a delay and starts a repeating video-size poll. On failure it
 * retries every second. detachSurface is the single teardown path: it cancels the retry and poll
 * before releasing the surface. Drag moves update the local item list first and then reach the
 * caller, and all delayed work runs on one main-looper Handler.
 */
package com.alratia.robot.ui.compose

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Size
import android.view.Gravity
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.alratia.robot.model.SecondScreenSurfaceBridge
import com.alratia.robot.model.TextOverlayItem

/**
 * 通过 SecondScreenSurfaceBridge 共享 TextureView surface 显示视频，并在其上叠加可拖动的文字水印。
 */
internal class TextOverlayPreviewHostView(context: Context) : FrameLayout(context) {

    private val mainHandler = Handler(Looper.getMainLooper())
    private val textureView = TextureView(context)
    private val textOverlayView = TextOverlayDragView(context)
    private val loadingView = ProgressBar(context)

    /**
     * No-op defaults let surface and drag events fire safely before setCallbacks is called.
     */
    private var onConnected: (Size?) -> Unit = {}
    private var onFailed: () -> Unit = {}
    private var onPositionChanged: (Int, Int, Int) -> Unit = { _, _, _ -> }
    private var textProvider: (TextOverlayItem) -> String = { "" }
    private var overlayItems: List<TextOverlayItem> = emptyList()
    /**
     * Kept together with attachedSurfaceTexture so that a repeated attach on the same texture can
     * skip rebuilding the Surface.
     */
    private var attachedSurface: Surface? = null
    private var attachedSurfaceTexture: SurfaceTexture? = null

    init {
        setBackgroundColor(0xFF000000.toInt())
        addView(
            textureView,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
            ),
        )
        addView(
            textOverlayView,
            LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
            ),
        )
        addView(
            loadingView,
            LayoutParams(
                PROGRESS_SIZE,
                PROGRESS_SIZE,
                Gravity.CENTER,
            ),
        )
        // The local list is updated before the outer callback, so the next setItems and redraw
        // keep the dragged position even if the caller never pushes items back.
        textOverlayView.onPositionChanged = { id, x, y ->
            updateLocalPosition(id, x, y)
            onPositionChanged(id, x, y)
        }
        textureView.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                attachTextureSurface()
            }

            override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                attachTextureSurface()
            }

            // Returning true lets TextureView release the SurfaceTexture itself; detachSurface has
            // already detached and released the Surface wrapper.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                detachSurface()
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) = Unit
        }
    }

    fun setCallbacks(
        onConnected: (Size?) -> Unit,
        onFailed: () -> Unit,
        onPositionChanged: (Int, Int, Int) -> Unit,
    ) {
        this.onConnected = onConnected
        this.onFailed = onFailed
        this.onPositionChanged = onPositionChanged
    }

    fun setTextProvider(provider: (TextOverlayItem) -> String) {
        textProvider = provider
        textOverlayView.textProvider = provider
        textOverlayView.invalidate()
    }

    fun setVideoSourceSize(size: Size?) {
        textOverlayView.setVideoSourceSize(size)
    }

    fun setOverlayItems(items: List<TextOverlayItem>) {
        overlayItems = items.map { effectivePoseItem(it).copy() }
        textOverlayView.setItems(overlayItems)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachTextureSurface()
        // Removing before posting ensures that repeated attaches never start a second refresh
        // loop.
        mainHandler.removeCallbacks(overlayRefreshRunnable)
        mainHandler.post(overlayRefreshRunnable)
    }

    override fun onDetachedFromWindow() {
        mainHandler.removeCallbacks(overlayRefreshRunnable)
        detachSurface()
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        textOverlayView.invalidate()
    }

    private fun attachTextureSurface() {
        val texture = textureView.surfaceTexture
        // No retry is scheduled here; a later onSurfaceTextureAvailable calls back into this
        // method.
        if (!textureView.isAvailable || texture == null) {
            showLoading()
            onFailed()
            return
        }
        // For example, when the size changes on the same texture and the surface is still valid,
        // the method only reports the video size again.
        if (attachedSurface?.isValid == true && attachedSurfaceTexture === texture) {
            notifyVideoSize()
            return
        }
        // Clears any earlier surface and its pending retry and poll before the texture is wrapped
        // again.
        detachSurface()
        val surface = Surface(texture)
        val ok = SecondScreenSurfaceBridge.attach(
            surface,
            SecondScreenSurfaceBridge.Target.WATERMARK_PREVIEW,
            true,
        )
        if (ok) {
            Log.i(TAG, "watermark preview shared surface attached")
            attachedSurface = surface
            attachedSurfaceTexture = texture
            notifyVideoSize()
            mainHandler.postDelayed({ hideLoading() }, SURFACE_STABLE_MS)
            // The poll re-reports the size every 500 ms; it stops itself once the surface is
            // invalid or detachSurface removes it.
            mainHandler.postDelayed(sizePollRunnable, VIDEO_SIZE_POLL_MS)
        } else {
            Log.w(TAG, "watermark preview shared surface attach failed, retry later")
            // The bridge refused the surface, so it is released here, and a fresh one is built on
            // the retry after 1000 ms.
            surface.release()
            showLoading()
            onFailed()
            mainHandler.postDelayed(attachRetryRunnable, ATTACH_RETRY_MS)
        }
    }

    private fun detachSurface() {
        mainHandler.removeCallbacks(attachRetryRunnable)
        mainHandler.removeCallbacks(sizePollRunnable)
        attachedSurface?.let { surface ->
            SecondScreenSurfaceBridge.detach(surface)
            surface.release()
        }
        attachedSurface = null
        attachedSurfaceTexture = null
    }

    private val attachRetryRunnable = Runnable {
        attachTextureSurface()
    }

    /**
     * Redraws the overlay every 150 ms, independent of drags; only onDetachedFromWindow stops this
     * loop.
     */
    private val overlayRefreshRunnable = object : Runnable {
        override fun run() {
            textOverlayView.invalidate()
            mainHandler.postDelayed(this, OVERLAY_REFRESH_MS)
        }
    }

    private val sizePollRunnable = object : Runnable {
        override fun run() {
            if (attachedSurface?.isValid == true) {
                notifyVideoSize()
                mainHandler.postDelayed(this, VIDEO_SIZE_POLL_MS)
            }
        }
    }

    private fun notifyVideoSize() {
        // This runs on every attach and on every poll tick, so onConnected receives repeated,
        // often identical, sizes.
        onConnected(SecondScreenSurfaceBridge.currentVideoSize())
    }

    private fun showLoading() {
        loadingView.visibility = VISIBLE
        // bringToFront keeps the spinner above the texture and the overlay, which were added after
        // it in no special order.
        loadingView.bringToFront()
    }

    private fun hideLoading() {
        loadingView.visibility = GONE
    }

    private fun updateLocalPosition(id: Int, x: Int, y: Int) {
        // Builds a new list instead of mutating the old one; an id that matches no item leaves
        // every position unchanged.
        overlayItems = overlayItems.map { item ->
            if (item.id == id) item.copy(positionX = x, positionY = y) else item
        }
        textOverlayView.setItems(overlayItems)
    }

    private companion object {
        const val TAG = "TextOverlayPreview"
        const val PROGRESS_SIZE = 80
        const val SURFACE_STABLE_MS = 700L
        const val ATTACH_RETRY_MS = 1000L
        const val OVERLAY_REFRESH_MS = 150L
        const val VIDEO_SIZE_POLL_MS = 500L
    }
}
