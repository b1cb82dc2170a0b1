/*
 * Keeps one channel's watermark overlay current by building a full-frame watermark bitmap on a
 * dedicated GL thread and painting it onto an optional overlay Surface. start is gated by
 * profile.glWatermarkEnabled and the running flag; it launches the thread and forces a first
 * compose, and resize and updateSpec store new values and force another compose. tickNonBlocking
 * is the periodic entry point: it throttles by refresh interval and frame epoch, then posts a task
 * that builds the bitmap, hands it to OverlayComposer, paints the Surface and recycles it. capture
 * encodes the composer's latest copy as PNG on the same thread, and stop queues the composer
 * release before stopping the thread.
 */
package com.torbenex.rtsp.gl

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import com.torbenex.rtsp.WatermarkBitmapFactory
import com.torbenex.rtsp.WatermarkSpec
import com.torbenex.rtsp.decoder.FrameEpoch
import com.torbenex.rtsp.device.DeviceProfile
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.atomic.AtomicBoolean

class GLWatermarkEngine(
    private val context: Context,
    private val profile: DeviceProfile,
    private val frameEpoch: FrameEpoch,
    private val channelId: String
) {
    private val glThread = GLThread("gl-watermark-$channelId")
    /**
     * Only touched inside tasks posted to glThread, which is where its GL calls and unsynchronized
     * fields are used.
     */
    private val composer = OverlayComposer()
    /**
     * Makes repeated start or stop calls no-ops and makes ticks return early while stopped.
     */
    private val running = AtomicBoolean(false)
    /**
     * Width, height and spec are volatile because compose and capture tasks read them on the GL
     * thread at run time, so the newest values win.
     */
    @Volatile private var width: Int = 1920
    @Volatile private var height: Int = 1080
    @Volatile private var spec: WatermarkSpec = WatermarkSpec.NONE
    @Volatile private var overlaySurface: Surface? = null
    /**
     * Starts at the construction-time epoch, so a non-forced tick with no new frame is still held
     * back by the interval.
     */
    @Volatile private var lastEpoch: Long = frameEpoch.current
    @Volatile private var lastComposeMs: Long = 0L
    /**
     * Earliest time a non-forced tick may post; it moves forward on every post and further after a
     * dropped post.
     */
    @Volatile private var nextTickAllowedMs: Long = 0L
    @Volatile private var lastDropLogMs: Long = 0L
    private val overlayPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)

    /**
     * True once glThread reports any dropped task; nothing here resets that count.
     */
    val isOverloaded: Boolean get() = glThread.droppedTasks > 0

    fun start(width: Int, height: Int, spec: WatermarkSpec) {
        this.width = width.coerceAtLeast(2)
        this.height = height.coerceAtLeast(2)
        this.spec = spec
        // Size and spec are still recorded when the profile disables GL, but no thread starts and
        // every later tick returns at once.
        if (!profile.glWatermarkEnabled) {
            Log.i(TAG, "[$channelId] gl.watermark disabled by profile=${profile.name}; bitmap fallback active")
            return
        }
        // A repeated start keeps the values stored above but returns before the forced recompose.
        if (!running.compareAndSet(false, true)) return
        // Clears throttle times left from an earlier run so the first ticks are not held back.
        nextTickAllowedMs = 0L
        lastDropLogMs = 0L
        glThread.start(this.width, this.height)
        updateSpec(spec)
        Log.i(TAG, "[$channelId] gl.watermark.start profile=${profile.name}")
    }

    fun resize(width: Int, height: Int) {
        this.width = width.coerceAtLeast(2)
        this.height = height.coerceAtLeast(2)
        // Forcing a recompose with the unchanged spec makes the overlay pick up the new size.
        updateSpec(spec)
    }

    fun setOverlaySurface(surface: Surface?) {
        // An invalid surface is stored as null, so drawing is skipped until a valid one is set.
        overlaySurface = surface?.takeIf { it.isValid }
    }

    fun updateSpec(spec: WatermarkSpec) {
        this.spec = spec
        tickNonBlocking(force = true)
    }

    /**
     * force skips both throttles; otherwise, with a 500 ms interval, same epoch, last compose at
     * 1000 and now 1300, the tick returns, while a new epoch posts once now reaches
     * nextTickAllowedMs.
     */
    fun tickNonBlocking(force: Boolean = false, minIntervalMs: Long = 0L) {
        if (!profile.glWatermarkEnabled || !running.get()) return
        val nowMs = SystemClock.elapsedRealtime()
        val epoch = frameEpoch.current
        val interval = maxOf(profile.watermarkRefreshIntervalMs, minIntervalMs)
        if (!force && nowMs < nextTickAllowedMs) return
        if (!force && epoch == lastEpoch && nowMs - lastComposeMs < interval) return
        // Set before posting, so callers arriving before the task runs are throttled too.
        nextTickAllowedMs = nowMs + interval
        val queued = glThread.postNonBlocking {
            // Recorded when the task actually runs, not when it was requested.
            lastEpoch = epoch
            lastComposeMs = SystemClock.elapsedRealtime()
            val overlay = WatermarkBitmapFactory.createFullFrame(context, width, height, spec, true)
            try {
                runCatching {
                    composer.composeOffscreen(overlay, width, height)
                    drawOverlayCanvas(overlay)
                }.onFailure {
                    Log.w(TAG, "[$channelId] gl.watermark.compose failed: ${it.message}", it)
                }
            } finally {
                // The composer keeps its own copy, so this bitmap is recycled whether compose
                // succeeded or failed.
                if (!overlay.isRecycled) overlay.recycle()
            }
        }
        if (!queued) {
            // GL thread is saturated: back off before the next attempt and rate-limit the warning.
            nextTickAllowedMs = nowMs + maxOf(interval, OVERLOAD_RETRY_BACKOFF_MS)
            if (nowMs - lastDropLogMs >= OVERLOAD_LOG_INTERVAL_MS) {
                lastDropLogMs = nowMs
                Log.w(TAG, "[$channelId] gl.watermark.drop_overloaded dropped=${glThread.droppedTasks}")
            }
        }
    }

    /**
     * onResult runs on the GL thread when the task is queued, but on the caller's thread when GL
     * is disabled or the post is refused.
     */
    fun capture(outputFile: File, onResult: (Boolean, String?) -> Unit) {
        if (!profile.glWatermarkEnabled) {
            onResult(false, "GL watermark disabled by device profile")
            return
        }
        val queued = glThread.postNonBlocking {
            // latestBitmap returns a copy, so recycling it below leaves the composer's stored
            // bitmap intact; without one, a fresh bitmap is built from the current spec.
            val bitmap = composer.latestBitmap() ?: WatermarkBitmapFactory.createFullFrame(context, width, height, spec, true)
            runCatching {
                outputFile.parentFile?.mkdirs()
                val written = FileOutputStream(outputFile).use { out -> bitmap.compress(Bitmap.CompressFormat.PNG, 100, out) }
                // Turns a false return from compress into an exception so onFailure reports it.
                check(written) { "PNG encoding failed" }
                bitmap.recycle()
            }.onSuccess { onResult(true, null) }
                .onFailure { bitmap.recycle(); onResult(false, it.message ?: it.javaClass.simpleName) }
        }
        if (!queued) onResult(false, "GL watermark thread is busy")
    }

    fun stop() {
        if (!running.compareAndSet(true, false)) return
        // Queued before glThread.stop() so the GL objects are deleted by a task on the GL thread,
        // not on the caller's thread.
        glThread.post { composer.release() }
        glThread.stop()
        overlaySurface = null
        nextTickAllowedMs = 0L
        Log.i(TAG, "[$channelId] gl.watermark.stop")
    }

    private fun drawOverlayCanvas(overlay: Bitmap) {
        val surface = overlaySurface ?: return
        if (!surface.isValid) return
        var canvas: Canvas? = null
        try {
            // When lockCanvas yields null, canvas stays null, so the finally block posts nothing.
            canvas = surface.lockCanvas(null) ?: return
            // Clears old pixels, which would otherwise remain in the letterbox bands left by
            // fitCenter.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            canvas.drawBitmap(overlay, null, fitCenter(overlay.width, overlay.height, canvas.width, canvas.height), overlayPaint)
        } catch (throwable: Throwable) {
            Log.w(TAG, "[$channelId] overlay canvas draw failed: ${throwable.message}")
        } finally {
            // Local copy allows the smart cast of the var for the unlock call.
            val bufferedCanvas = canvas
            if (bufferedCanvas != null) {
                runCatching { surface.unlockCanvasAndPost(bufferedCanvas) }
                    .onFailure { Log.w(TAG, "[$channelId] overlay canvas unlock failed: ${it.message}") }
            }
        }
    }

    /**
     * Source 1920x1080 into 1080x1920 gives scale min(0.5625, 1.78) = 0.5625, size 1080x607.5, and
     * rect (0, 656.25, 1080, 1263.75).
     */
    private fun fitCenter(srcW: Int, srcH: Int, dstW: Int, dstH: Int): RectF {
        // Sizes are coerced to at least 1 so the scale division never divides by zero.
        val safeSrcW = srcW.coerceAtLeast(1)
        val safeSrcH = srcH.coerceAtLeast(1)
        val safeDstW = dstW.coerceAtLeast(1).toFloat()
        val safeDstH = dstH.coerceAtLeast(1).toFloat()
        val scale = minOf(safeDstW / safeSrcW, safeDstH / safeSrcH)
        val outW = safeSrcW * scale
        val outH = safeSrcH * scale
        val left = (safeDstW - outW) * 0.5f
        val top = (safeDstH - outH) * 0.5f
        return RectF(left, top, left + outW, top + outH)
    }

    companion object {
        private const val TAG = "GLWatermarkEngine"
        private const val OVERLOAD_RETRY_BACKOFF_MS = 1_000L
        private const val OVERLOAD_LOG_INTERVAL_MS = 2_000L
    }
}
