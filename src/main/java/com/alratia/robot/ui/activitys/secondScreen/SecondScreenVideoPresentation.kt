/*
 * Shows the shared video surface on a secondary display as a Presentation that takes no focus or
 * touches, with an optional bitmap overlay on top. Surface callbacks, show, mode changes and
 * provider changes from SecondScreenSurfaceBridge all lead to attachSurfaceIfNeeded. That method
 * hands the SurfaceView to the bridge and retries every second until the bridge accepts it. The
 * overlay runs while OSD mode is on or while the bridge reports a mirror attach without OSD, and
 * each tick copies a fresh bitmap into the ImageView. safeDismiss sets dismissed, which stops
 * retries and ticks, then releases the bridge and views before dismissing.
 */
package com.alratia.robot.ui.activitys.secondScreen

import android.app.Presentation
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Display
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import com.alratia.R
import com.alratia.robot.model.SecondScreenSurfaceBridge
import com.alratia.robot.utils.watermark.LayerBitmapHelper

class SecondScreenVideoPresentation(
    context: Context,
    display: Display,
    private var osdOverlayEnabled: Boolean
) : Presentation(context, display) {

    companion object {
        private const val TAG = "SecondScreenVideo"
        private const val ATTACH_RETRY_MS = 1000L
        /**
         * 200 ms between overlay refreshes, about five bitmaps a second.
         */
        private const val OSD_OVERLAY_TICK_MS = 200L
    }

    private val mainHandler = Handler(Looper.getMainLooper())
    private var surfaceView: SurfaceView? = null
    private var currentHolder: SurfaceHolder? = null
    /**
     * The surface and view last accepted by the bridge; both are set only after a successful
     * attach and cleared together in detachAttachedSurface.
     */
    private var attachedSurface: Surface? = null
    private var attachedSurfaceView: SurfaceView? = null
    /**
     * True only while the bridge reports a mirror attach with OSD off; together with
     * osdOverlayEnabled it decides whether the overlay tick runs.
     */
    private var mirrorWatermarkOverlayEnabled = false
    private var dismissed = false
    private var watermarkView: ImageView? = null
    private var watermarkBitmap: Bitmap? = null
    /**
     * The bitmap replaced on the previous tick, recycled only on the next tick, one tick after the
     * ImageView stopped showing it.
     */
    private var pendingRecycleWatermark: Bitmap? = null

    private val attachRunnable = Runnable { attachSurfaceIfNeeded() }
    private val providerChangeListener = object : SecondScreenSurfaceBridge.ProviderChangeListener {
        override fun onProviderChanged() {
            mainHandler.post { forceReattachSurface() }
        }
    }
    private val osdOverlayRunnable = object : Runnable {
        override fun run() {
            // The loop reschedules itself and ends once neither overlay flag is set or the
            // presentation is dismissed; a tick queued after that returns without drawing.
            if (!shouldRenderOsdOverlay() || dismissed) return
            updateOsdOverlay()
            mainHandler.postDelayed(this, OSD_OVERLAY_TICK_MS)
        }
    }

    private val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            currentHolder = holder
            attachSurfaceIfNeeded()
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            currentHolder = holder
            attachSurfaceIfNeeded()
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            // With nothing recorded as attached, the bridge is still told to detach this holder's
            // surface; otherwise detachAttachedSurface does the detach.
            if (attachedSurface == null && attachedSurfaceView == null) {
                SecondScreenSurfaceBridge.detach(holder.surface)
            }
            // A callback for some other holder must not clear the one currently in use.
            if (currentHolder == holder) {
                currentHolder = null
            }
            detachAttachedSurface()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must run before content is added, so it precedes super.onCreate and
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window?.apply {
            clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setPassiveWindowFlags(this)
            decorView.setBackgroundColor(Color.TRANSPARENT)
            decorView.isFocusable = false
            decorView.isFocusableInTouchMode = false
            decorView.isClickable = false
        }
        setCanceledOnTouchOutside(false)
        setContentView(R.layout.presentation_second_video)
        // Registered here and removed in releasePlayback; each provider change forces a reattach.
        SecondScreenSurfaceBridge.addProviderChangeListener(providerChangeListener)
        surfaceView = findViewById<SurfaceView>(R.id.secondScreenTextureView).apply {
            isClickable = false
            isFocusable = false
            isFocusableInTouchMode = false
            setZOrderMediaOverlay(false)
            holder.addCallback(surfaceCallback)
        }

        watermarkView = findViewById<ImageView>(R.id.secondScreenWatermarkView).apply {
            isClickable = false
            isFocusable = false
            isFocusableInTouchMode = false
            visibility = View.GONE
        }
        // Starts the overlay tick right away if the constructor asked for OSD mode.
        setOsdOverlayEnabled(osdOverlayEnabled)
    }

    override fun show() {
        try {
            dismissed = false
            super.show()
            // Flags are applied again once the window is shown, and an attach is tried at once; an
            // invalid surface just schedules a retry.
            window?.let { setPassiveWindowFlags(it) }
            attachSurfaceIfNeeded()
        } catch (e: Exception) {
            Log.w(TAG, "show second screen presentation error", e)
            // Rethrown so the manager's catch clears its presentation and display id.
            throw e
        }
    }

    fun safeDismiss() {
        // Set before releasing, so any retry or tick that is still queued returns early.
        dismissed = true
        releasePlayback()
        try {
            if (isShowing) {
                dismiss()
            }
        } catch (e: Exception) {
            Log.w(TAG, "dismiss second screen presentation error", e)
        }
    }

    fun updateOsdMode(showOsdOverlay: Boolean) {
        if (osdOverlayEnabled == showOsdOverlay) return
        setOsdOverlayEnabled(showOsdOverlay)
        // The reattach is forced because the bridge's third argument depends on the OSD mode, even
        // when the surface itself has not changed.
        forceReattachSurface()
    }

    // Keeps the screen on and lets input pass through to the main display
    private fun setPassiveWindowFlags(window: Window) {
        val flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE or
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        window.setFlags(flags, flags)
    }

    private fun attachSurfaceIfNeeded(force: Boolean = false) {
        if (dismissed) return
        val targetSurfaceView = surfaceView ?: return
        // Prefers the holder recorded by the callbacks and falls back to the view's own holder.
        val holder = currentHolder ?: targetSurfaceView.holder ?: return
        val targetSurface = holder.surface
        if (targetSurface == null || !targetSurface.isValid) {
            scheduleAttachRetry()
            return
        }
        // Unless forced, nothing is done when the bridge already holds this exact surface and
        // view.
        if (!force && attachedSurface === targetSurface && attachedSurfaceView === targetSurfaceView) return

        detachAttachedSurface()
        val osdEnabled = osdOverlayEnabled
        // The third argument is true when OSD is off; the mirror status is asked for only after a
        // successful attach.
        val attached = SecondScreenSurfaceBridge.attach(
            targetSurfaceView,
            SecondScreenSurfaceBridge.Target.SECOND_SCREEN,
            !osdEnabled
        )
        val mirrorAttached = attached && SecondScreenSurfaceBridge.isSurfaceViewMirrorAttached(targetSurfaceView)
        Log.i(
            TAG,
            "attach shared surface: display=${display.displayId}, attached=$attached, mirror=$mirrorAttached"
        )
        if (attached) {
            attachedSurface = targetSurface
            attachedSurfaceView = targetSurfaceView
            // Example: OSD off and mirror attached turns the mirror overlay on; with OSD on it
            // stays off, and osdOverlayEnabled alone keeps the tick running.
            setMirrorWatermarkOverlayEnabled(!osdEnabled && mirrorAttached)
        } else {
            setMirrorWatermarkOverlayEnabled(false)
            // On failure the overlay is turned off and another attempt runs in one second.
            scheduleAttachRetry()
        }
    }

    private fun scheduleAttachRetry() {
        if (dismissed) return
        // Removing first means at most one retry is ever pending.
        mainHandler.removeCallbacks(attachRunnable)
        mainHandler.postDelayed(attachRunnable, ATTACH_RETRY_MS)
    }

    private fun forceReattachSurface() {
        if (dismissed) return
        Log.i(TAG, "provider changed, force reattach shared surface: display=${display.displayId}")
        detachAttachedSurface()
        attachSurfaceIfNeeded(force = true)
    }

    private fun detachAttachedSurface() {
        // Cancels any pending retry, so a new retry comes only from a later failed attach.
        mainHandler.removeCallbacks(attachRunnable)
        setMirrorWatermarkOverlayEnabled(false)
        val attachedSurfaceView = this.attachedSurfaceView
        // The view is preferred over the raw surface when telling the bridge to detach.
        if (attachedSurfaceView != null) {
            SecondScreenSurfaceBridge.detach(attachedSurfaceView)
        } else {
            attachedSurface?.let { SecondScreenSurfaceBridge.detach(it) }
        }
        this.attachedSurfaceView = null
        attachedSurface = null
    }

    private fun releasePlayback() {
        SecondScreenSurfaceBridge.removeProviderChangeListener(providerChangeListener)
        // Nothing recorded as attached: the bridge is still told to detach the view, or else the
        // holder's surface.
        if (attachedSurface == null && attachedSurfaceView == null) {
            val targetSurfaceView = surfaceView
            if (targetSurfaceView != null) {
                SecondScreenSurfaceBridge.detach(targetSurfaceView)
            } else {
                currentHolder?.surface?.let { SecondScreenSurfaceBridge.detach(it) }
            }
        }
        detachAttachedSurface()
        stopOsdOverlay()
        // Clearing surfaceView makes any later attachSurfaceIfNeeded return early.
        surfaceView?.holder?.removeCallback(surfaceCallback)
        currentHolder = null
        surfaceView = null
        watermarkView = null
    }

    private fun setOsdOverlayEnabled(enabled: Boolean) {
        osdOverlayEnabled = enabled
        syncOsdOverlayState()
    }

    private fun setMirrorWatermarkOverlayEnabled(enabled: Boolean) {
        if (mirrorWatermarkOverlayEnabled == enabled) return
        mirrorWatermarkOverlayEnabled = enabled
        syncOsdOverlayState()
    }

    private fun shouldRenderOsdOverlay(): Boolean {
        return osdOverlayEnabled || mirrorWatermarkOverlayEnabled
    }

    /**
     * Every change to either overlay flag comes here, so the tick starts or stops in step with the
     * flags.
     */
    private fun syncOsdOverlayState() {
        if (shouldRenderOsdOverlay()) {
            startOsdOverlay()
        } else {
            stopOsdOverlay()
        }
    }

    private fun startOsdOverlay() {
        // Removing before posting keeps a single tick loop even after repeated starts.
        mainHandler.removeCallbacks(osdOverlayRunnable)
        mainHandler.post(osdOverlayRunnable)
    }

    private fun stopOsdOverlay() {
        mainHandler.removeCallbacks(osdOverlayRunnable)
        watermarkView?.apply {
            setImageDrawable(null)
            visibility = View.GONE
        }
        // Both bitmaps are recycled and cleared, so a later start begins with no carried-over
        // bitmap.
        watermarkBitmap?.takeIf { !it.isRecycled }?.recycle()
        pendingRecycleWatermark?.takeIf { !it.isRecycled }?.recycle()
        watermarkBitmap = null
        pendingRecycleWatermark = null
    }

    private fun updateOsdOverlay() {
        val source = LayerBitmapHelper
            .getInstance()
            .createBitmap(LayerBitmapHelper.OverlayRenderMode.LIVE_VIEW)
            ?: return
        pendingRecycleWatermark?.takeIf { !it.isRecycled }?.recycle()
        pendingRecycleWatermark = watermarkBitmap
        // The view gets its own immutable ARGB_8888 copy instead of the helper's source bitmap.
        watermarkBitmap = source.copy(Bitmap.Config.ARGB_8888, false)
        watermarkView?.apply {
            setImageBitmap(watermarkBitmap)
            // Visibility is set only on the first shown frame after the overlay was hidden.
            if (visibility != View.VISIBLE) {
                visibility = View.VISIBLE
            }
        }
    }
}
