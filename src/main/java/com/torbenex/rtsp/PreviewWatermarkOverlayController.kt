/*
 * Keeps a watermark bitmap on the preview overlay up to date. Calls from any thread are moved to
 * the main thread, which keeps only the newest request and, paced by
 * PreviewWatermarkRefreshPolicy, gives one render at a time to a background HandlerThread. The
 * worker draws the frame into a reused or new back buffer and posts it back. The main thread shows
 * it only if its request is still the newest, and keeps the old front bitmap as the next back
 * buffer when the size matches. Only the two buffer fields are shared between threads, under
 * bitmapLock; all other state is touched on the main thread.
 */
package com.torbenex.rtsp

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.View
import java.util.concurrent.atomic.AtomicBoolean

class PreviewWatermarkOverlayController @JvmOverloads constructor(
    context: Context,
    private val overlayView: PreviewWatermarkOverlayView,
    private val onBitmapDisplayed: () -> Unit = {}
) {
    private val appContext = context.applicationContext
    private val mainHandler = Handler(Looper.getMainLooper())
    // Started at construction and stopped only by release().
    private val workerThread = HandlerThread("GarnelioPreviewWatermark").apply { start() }
    private val workerHandler = Handler(workerThread.looper)
    // Read on both threads; once it is true, queued renders return early and finished bitmaps are
    // recycled instead of shown.
    private val released = AtomicBoolean(false)
    // Guards frontBitmap and backBitmap, which the worker reads in acquireBackBitmap while the
    // main thread swaps and recycles them.
    private val bitmapLock = Any()

    // RenderRequest is a data class, so a finished render counts as current whenever its request
    // equals this one by value.
    private var latestRequest: RenderRequest? = null
    // True from dispatching a render until its result is handled on the main thread, so only one
    // render is started at a time.
    private var rendering = false
    // Zero means nothing has been rendered yet, so the policy lets the next start run at once.
    private var lastRefreshStartedAtMs = 0L
    private var scheduledRefresh: Runnable? = null

    private var frontBitmap: Bitmap? = null
    private var backBitmap: Bitmap? = null

    fun requestRefresh(
        spec: WatermarkSpec?,
        size: Pair<Int, Int>?,
        force: Boolean = false,
        highFrequency: Boolean = true,
        stressed: Boolean = false
    ) {
        // Reposts itself so that all non-buffer state is changed only on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post {
                requestRefresh(spec, size, force, highFrequency, stressed)
            }
            return
        }
        if (released.get()) return
        if (spec == null || !spec.hasVisibleOverlay() || size == null) {
            clear()
            return
        }
        // Width and height are clamped to at least 1; for example, a size of (0, 720) renders a
        // 1x720 bitmap.
        latestRequest = RenderRequest(
            spec = spec,
            width = size.first.coerceAtLeast(1),
            height = size.second.coerceAtLeast(1),
            highFrequency = highFrequency,
            stressed = stressed
        )
        // Set before the policy check, because the policy refuses to start while the view is not
        // VISIBLE, and an earlier null bitmap leaves it GONE.
        overlayView.visibility = View.VISIBLE
        maybeStartRefresh(force = force)
    }

    fun clear() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post { clear() }
            return
        }
        latestRequest = null
        scheduledRefresh?.let(mainHandler::removeCallbacks)
        scheduledRefresh = null
        // A render still on the worker is recycled when it finishes, because latestRequest is then
        // null or a different request.
        rendering = false
        lastRefreshStartedAtMs = 0L
        overlayView.setOverlayBitmap(null)
        // A buffer the worker is drawing into was already taken out of backBitmap, so it is not
        // recycled here.
        recycleBuffers()
    }

    fun release() {
        // compareAndSet makes the release steps run only once, even if several threads call
        // release().
        if (!released.compareAndSet(false, true)) return
        mainHandler.post {
            latestRequest = null
            scheduledRefresh?.let(mainHandler::removeCallbacks)
            scheduledRefresh = null
            overlayView.setOverlayBitmap(null)
            recycleBuffers()
        }
        // quitSafely still runs messages that are already due, and any queued renderOnWorker
        // returns at once because released is set.
        workerThread.quitSafely()
    }

    private fun maybeStartRefresh(force: Boolean) {
        val request = latestRequest ?: return
        val now = SystemClock.elapsedRealtime()
        val interval = PreviewWatermarkRefreshPolicy.resolveIntervalMs(
            highFrequency = request.highFrequency,
            stressed = request.stressed
        )
        // If a start is refused, a retry is scheduled; that does nothing while rendering, because
        // completion schedules the next refresh itself.
        if (!PreviewWatermarkRefreshPolicy.shouldStartRefresh(
                nowMs = now,
                lastRefreshStartedAtMs = lastRefreshStartedAtMs,
                intervalMs = interval,
                rendering = rendering,
                visible = overlayView.visibility == View.VISIBLE,
                force = force
            )
        ) {
            scheduleNextRefresh(interval)
            return
        }

        scheduledRefresh?.let(mainHandler::removeCallbacks)
        scheduledRefresh = null
        rendering = true
        // The interval is measured from start to start: with 300 ms and a render taking 120 ms,
        // the next one is due 180 ms after it finishes.
        lastRefreshStartedAtMs = now

        // The worker renders this snapshot even if latestRequest changes before it runs.
        workerHandler.post {
            renderOnWorker(request)
        }
    }

    private fun renderOnWorker(request: RenderRequest) {
        if (released.get()) return
        // runCatching catches any Throwable, so a failed allocation is logged and reported to the
        // main thread rather than killing the worker.
        val renderResult = runCatching {
            acquireBackBitmap(request.width, request.height)
        }
        renderResult.onSuccess { bitmap ->
            val canvas = Canvas(bitmap)
            // A reused buffer still holds the previous frame, so it is cleared to transparent
            // first.
            bitmap.eraseColor(Color.TRANSPARENT)
            // A failed draw is only logged, and the bitmap is still posted and shown.
            runCatching {
                WatermarkBitmapFactory.drawFullFrame(
                    appContext,
                    canvas,
                    request.width,
                    request.height,
                    request.spec,
                    true
                )
            }.onFailure { error ->
                Log.w(TAG, "preview watermark render failed: ${error.message}", error)
            }
            mainHandler.post {
                completeRender(request, bitmap)
            }
        }.onFailure { error ->
            Log.w(TAG, "preview watermark buffer allocate failed: ${request.width}x${request.height}", error)
            mainHandler.post {
                completeRenderFailure(request)
            }
        }
    }

    private fun completeRenderFailure(request: RenderRequest) {
        if (released.get()) return
        // Failure on the current request retries after a normal interval; if a newer request is
        // waiting, it starts at once.
        if (latestRequest == request) {
            rendering = false
            scheduleNextRefresh(PreviewWatermarkRefreshPolicy.resolveIntervalMs(request.highFrequency, request.stressed))
        } else {
            rendering = false
            maybeStartRefresh(force = true)
        }
    }

    private fun completeRender(request: RenderRequest, bitmap: Bitmap) {
        if (released.get()) {
            recycleSafely(bitmap)
            return
        }
        val latest = latestRequest
        if (latest == null) {
            rendering = false
            recycleSafely(bitmap)
            return
        }
        // A newer request arrived during the render, so the result is thrown away and the newer
        // request is forced to start now.
        if (latest != request) {
            rendering = false
            recycleSafely(bitmap)
            maybeStartRefresh(force = true)
            return
        }

        val oldFront: Bitmap?
        val nextBack: Bitmap?
        synchronized(bitmapLock) {
            oldFront = frontBitmap
            frontBitmap = bitmap
            // The old front bitmap becomes the next back buffer only if it is unrecycled and the
            // same size as this request.
            nextBack = if (oldFront != null &&
                !oldFront.isRecycled &&
                oldFront.width == request.width &&
                oldFront.height == request.height
            ) {
                oldFront
            } else {
                null
            }
            backBitmap = nextBack
        }

        overlayView.setOverlayBitmap(bitmap)
        onBitmapDisplayed()

        // An old front bitmap that is not reused is recycled after OLD_BITMAP_RECYCLE_DELAY_MS,
        // not at once.
        if (oldFront != null && oldFront !== nextBack) {
            delayedRecycle(oldFront)
        }
        // Cleared first, because scheduleNextRefresh returns early while rendering is true.
        rendering = false
        scheduleNextRefresh(PreviewWatermarkRefreshPolicy.resolveIntervalMs(request.highFrequency, request.stressed))
    }

    private fun scheduleNextRefresh(intervalMs: Long) {
        if (released.get() || rendering || latestRequest == null) return
        scheduledRefresh?.let(mainHandler::removeCallbacks)
        // The delay is the interval minus the time since the last start, floored at zero: with 500
        // ms and a start 200 ms ago the delay is 300 ms; with a start 700 ms ago it is 0.
        val delay = (intervalMs - (SystemClock.elapsedRealtime() - lastRefreshStartedAtMs))
            .coerceAtLeast(0L)
        val runnable = Runnable {
            scheduledRefresh = null
            maybeStartRefresh(force = false)
        }
        scheduledRefresh = runnable
        mainHandler.postDelayed(runnable, delay)
    }

    // Runs on the worker. A matching buffer is taken out of the slot so the main thread cannot
    // recycle it mid-draw; otherwise the slot is emptied without recycling and a new ARGB_8888
    // bitmap is allocated.
    private fun acquireBackBitmap(width: Int, height: Int): Bitmap {
        synchronized(bitmapLock) {
            val back = backBitmap
            if (back != null &&
                !back.isRecycled &&
                back.width == width &&
                back.height == height
            ) {
                backBitmap = null
                return back
            }
            backBitmap = null
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    }

    // Takes both buffers under the lock and recycles them outside it.
    private fun recycleBuffers() {
        val front: Bitmap?
        val back: Bitmap?
        synchronized(bitmapLock) {
            front = frontBitmap
            back = backBitmap
            frontBitmap = null
            backBitmap = null
        }
        listOfNotNull(front, back).forEach(::recycleSafely)
    }

    private fun delayedRecycle(bitmap: Bitmap) {
        mainHandler.postDelayed({ recycleSafely(bitmap) }, OLD_BITMAP_RECYCLE_DELAY_MS)
    }

    private fun recycleSafely(bitmap: Bitmap) {
        if (!bitmap.isRecycled) {
            bitmap.recycle()
        }
    }

    private data class RenderRequest(
        val spec: WatermarkSpec,
        val width: Int,
        val height: Int,
        val highFrequency: Boolean,
        val stressed: Boolean
    )

    private companion object {
        const val TAG = "PreviewWatermark"
        const val OLD_BITMAP_RECYCLE_DELAY_MS = 1000L
    }
}
