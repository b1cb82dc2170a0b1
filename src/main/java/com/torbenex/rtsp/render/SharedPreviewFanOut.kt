/*
 * Copies frames from a primary decoder surface into one shared ARGB bitmap with PixelCopy on a
 * per-channel handler thread, then draws that bitmap letterboxed onto every registered target
 * surface, with an optional cached watermark overlay. Callers register targets, report the stream
 * format, and signal each rendered primary frame. That signal starts a copy, throttled to the
 * fastest requested target rate and capped by the stream fps. An atomic flag allows only one copy
 * in flight, and the copy and overlay bitmaps are reused until the size or watermark changes.
 * Status snapshots go to the optional callback after most state changes.
 */
package com.torbenex.rtsp.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Log
import android.view.PixelCopy
import com.torbenex.rtsp.SharedPreviewStatus
import com.torbenex.rtsp.WatermarkBitmapFactory
import com.torbenex.rtsp.WatermarkSpec
import com.torbenex.rtsp.device.DeviceProfile
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Shared preview path.
 *
 * One primary decoder frame is copied once into an ARGB bitmap, then all preview/display
 * Surfaces receive bitmap draws.
 */
internal class SharedPreviewFanOut(
    context: Context?,
    private val channelId: String,
    private val surfaceManager: SurfaceManager,
    private val sourceLeaseProvider: () -> SurfaceLease?,
    private val profile: DeviceProfile,
    private val onStatusChanged: ((SharedPreviewStatus) -> Unit)? = null
) {
    /**
     * Only the application context is kept; when it is null, obtainOverlayBitmap returns null and
     * no watermark is drawn.
     */
    private val appContext = context?.applicationContext

    /**
     * Keyed by lease generation, so adding a lease whose generation is already present replaces
     * that target.
     */
    private val targets = ConcurrentHashMap<Long, Target>()
    /**
     * Set by requestCopy's compareAndSet and cleared on every early exit of the posted task, in
     * the PixelCopy callback, on request failure and in stop.
     */
    private val copyInFlight = AtomicBoolean(false)
    /**
     * Counts fan-out passes in which at least one target drew, not individual target draws; reset
     * when the last target is removed.
     */
    private val globalRenderedFrames = AtomicLong(0L)
    private val globalLastRenderedAtMs = AtomicLong(0L)

    @Volatile private var workerThread: HandlerThread? = null
    @Volatile private var workerHandler: Handler? = null
    /**
     * Written on the worker just before PixelCopy.request, so skipped attempts do not push back
     * the next allowed copy.
     */
    @Volatile private var lastCopyRequestAtMs: Long = 0L
    @Volatile private var lastFailureLogAtMs: Long = 0L
    /**
     * Gate for requestCopy: set by onPrimaryTrustedFrameRendered and cleared by updateFormat, stop
     * and an unhealthy report, so a new primary frame must arrive before copying resumes.
     */
    @Volatile private var primaryTrustedFrameRendered: Boolean = false

    @Volatile private var copyBitmap: Bitmap? = null
    @Volatile private var overlayBitmap: Bitmap? = null
    /**
     * Holds the size and spec hash the current overlay was built for; empty whenever no overlay is
     * held.
     */
    @Volatile private var overlayKey: String = ""

    private val drawPaint = Paint(Paint.FILTER_BITMAP_FLAG or Paint.ANTI_ALIAS_FLAG)

    /**
     * Defaults used until updateFormat supplies the real size.
     */
    @Volatile private var frameWidth: Int = 1280
    @Volatile private var frameHeight: Int = 720
    /**
     * Zero means unknown; the fps helpers then skip the source cap.
     */
    @Volatile private var streamFps: Float = 0f
    @Volatile private var watermarkSpec: WatermarkSpec = WatermarkSpec.NONE
    @Volatile private var primaryOutputHealthy: Boolean = true

    fun start() {
        ensureWorker()
        publishStatus("Shared bitmap fan-out ready")
    }

    /**
     * Fields are cleared before recycling so new calls see no handler. The recycle is posted to
     * the old handler, so it runs after copy tasks already queued, and quitSafely still runs
     * messages that are already due.
     */
    fun stop() {
        val handler = workerHandler
        val thread = workerThread
        workerHandler = null
        workerThread = null
        val oldCopy = copyBitmap
        val oldOverlay = overlayBitmap
        copyBitmap = null
        overlayBitmap = null
        overlayKey = ""
        targets.clear()
        globalRenderedFrames.set(0L)
        globalLastRenderedAtMs.set(0L)
        primaryTrustedFrameRendered = false
        handler?.post {
            oldCopy?.takeIf { !it.isRecycled }?.recycle()
            oldOverlay?.takeIf { !it.isRecycled }?.recycle()
        }
        thread?.quitSafely()
        copyInFlight.set(false)
    }

    /**
     * Sizes below 16 are raised to 16, and a zero, negative, infinite or NaN fps keeps the
     * previous rate. The trusted-frame flag is cleared, so copies wait for a frame in the new
     * format.
     */
    fun updateFormat(width: Int, height: Int, fps: Float) {
        frameWidth = width.coerceAtLeast(16)
        frameHeight = height.coerceAtLeast(16)
        if (fps > 0f && !fps.isInfinite() && !fps.isNaN()) streamFps = fps
        primaryTrustedFrameRendered = false
        primaryOutputHealthy = true
        workerHandler?.post {
            val (w, h) = captureSize()
            if (copyBitmap?.width != w || copyBitmap?.height != h) {
                // The copy bitmap is kept while a copy is pending; obtainCopyBitmap replaces it on
                // the next copy because the size no longer matches.
                if (!copyInFlight.get()) recycleCopyBitmap()
                recycleOverlayBitmap()
            }
        }
    }

    /**
     * Only the overlay is dropped; the next watermarked draw rebuilds it from the new spec.
     */
    fun updateWatermarkSpec(spec: WatermarkSpec) {
        watermarkSpec = spec
        workerHandler?.post {
            recycleOverlayBitmap()
        }
    }

    /**
     * Returns false without registering when the surface manager rejects the lease; otherwise the
     * requested rate is normalized and the worker is started if needed.
     */
    fun addTarget(lease: SurfaceLease, frameRate: Int, withWatermark: Boolean): Boolean {
        if (!surfaceManager.validate(lease)) {
            publishStatus("Shared bitmap target rejected: invalid surface", lease.surface.isValid)
            return false
        }
        ensureWorker()
        targets[lease.generation] = Target(
            lease = lease,
            requestedFps = normalizeRequestedFps(frameRate),
            withWatermark = withWatermark
        )
        publishStatus("Shared bitmap target attached")
        return true
    }

    /**
     * Only drops the entry; the lease is not released here.
     */
    fun removeTarget(lease: SurfaceLease) {
        targets.remove(lease.generation)
        if (targets.isEmpty()) {
            globalRenderedFrames.set(0L)
            globalLastRenderedAtMs.set(0L)
        }
        publishStatus("Shared bitmap target detached")
    }

    fun hasTargets(): Boolean = targets.isNotEmpty()

    /**
     * Example: one target at 10 fps with streamFps 25 gives an interval of ceil(1000/10) = 100 ms,
     * so primary frames arriving within 100 ms of the last copy start do not trigger a copy.
     */
    fun onPrimaryTrustedFrameRendered() {
        if (targets.isEmpty()) return
        primaryOutputHealthy = true
        primaryTrustedFrameRendered = true
        val nowMs = SystemClock.elapsedRealtime()
        if (nowMs - lastCopyRequestAtMs < targetIntervalMs()) return
        requestCopy("primary trusted frame")
    }

    /**
     * Acts only on a change of state. Going unhealthy also clears the trusted-frame flag, so
     * recovery needs a fresh trusted frame before copies resume.
     */
    fun setPrimaryOutputHealthy(healthy: Boolean, reason: String) {
        if (primaryOutputHealthy == healthy) return
        primaryOutputHealthy = healthy
        if (!healthy) {
            primaryTrustedFrameRendered = false
            publishStatus("Shared bitmap paused: $reason")
            return
        }
        publishStatus("Shared bitmap primary healthy")
    }

    /**
     * surfaceValid overrides the source lease check. The last field is true only after a trusted
     * primary frame and at least one rendered fan-out pass.
     */
    fun publishStatus(message: String, surfaceValid: Boolean? = null) {
        val (w, h) = captureSize()
        val status = SharedPreviewStatus(
            targets.isNotEmpty(),
            globalRenderedFrames.get(),
            globalLastRenderedAtMs.get(),
            surfaceValid ?: (sourceLeaseProvider()?.isValid == true),
            w,
            h,
            message,
            primaryTrustedFrameRendered && globalRenderedFrames.get() > 0L
        )
        onStatusChanged?.invoke(status)
    }

    /**
     * Checks run in this order, and the compareAndSet comes last so a rejected request never
     * leaves the flag set. The PixelCopy callback is delivered on the same handler, so rendering
     * happens on the worker thread.
     */
    private fun requestCopy(reason: String) {
        if (targets.isEmpty()) return
        if (!primaryTrustedFrameRendered) {
            publishStatus("Shared bitmap copy skipped: waiting primary trusted frame")
            return
        }
        if (!primaryOutputHealthy) {
            publishStatus("Shared bitmap copy skipped: primary output unhealthy")
            return
        }
        if (!copyInFlight.compareAndSet(false, true)) return

        val handler = ensureWorker()
        handler.post {
            val lease = sourceLeaseProvider()
            // The lease is read when the task runs, not when it is queued, because the primary
            // surface can change in between.
            if (lease == null || !lease.isValid || !surfaceManager.validate(lease)) {
                copyInFlight.set(false)
                publishStatus("Shared bitmap copy skipped: primary surface invalid", lease?.surface?.isValid)
                return@post
            }
            val bitmap = obtainCopyBitmap()
            if (bitmap == null) {
                copyInFlight.set(false)
                publishStatus("Shared bitmap copy skipped: bitmap allocation failed")
                return@post
            }
            lastCopyRequestAtMs = SystemClock.elapsedRealtime()
            runCatching {
                PixelCopy.request(lease.surface, bitmap, { result ->
                    if (result == PixelCopy.SUCCESS && primaryOutputHealthy) {
                        renderToTargets(bitmap)
                    } else if (result == PixelCopy.SUCCESS) {
                        publishStatus("Shared bitmap copy skipped: primary output unhealthy")
                    } else {
                        logCopyFailure(result, reason)
                        publishStatus("Shared bitmap copy failed: result=$result")
                    }
                    copyInFlight.set(false)
                }, handler)
            }.onFailure { error ->
                copyInFlight.set(false)
                Log.w(TAG, "[$channelId] shared bitmap copy request failed: ${error.message}", error)
                publishStatus("Shared bitmap copy request failed: ${error.message}")
            }
        }
    }

    /**
     * Iterates over a snapshot list so invalid targets can be removed and released during the
     * loop. The global counter rises by one per pass in which any target drew.
     */
    private fun renderToTargets(frame: Bitmap) {
        var rendered = false
        targets.values.toList().forEach { target ->
            if (!surfaceManager.validate(target.lease) || !target.lease.surface.isValid) {
                targets.remove(target.lease.generation)
                surfaceManager.release(target.lease, "shared bitmap target invalid")
                return@forEach
            }
            val ok = drawFrame(target, frame)
            if (ok) {
                target.renderedFrames += 1L
                target.lastRenderedAtMs = SystemClock.elapsedRealtime()
                rendered = true
            }
        }
        if (rendered) {
            globalRenderedFrames.incrementAndGet()
            globalLastRenderedAtMs.set(SystemClock.elapsedRealtime())
            publishStatus("Shared bitmap frame rendered")
        } else if (targets.isEmpty()) {
            publishStatus("Shared bitmap targets detached")
        }
    }

    /**
     * Returns false only when lockCanvas fails. Once the canvas is locked, unlockCanvasAndPost
     * runs in finally, even if a draw throws.
     */
    private fun drawFrame(target: Target, frame: Bitmap): Boolean {
        val canvas = runCatching { target.lease.surface.lockCanvas(null) }
            .onFailure {
                Log.w(TAG, "[$channelId] shared target lockCanvas failed gen=${target.lease.generation}: ${it.message}")
            }
            .getOrNull() ?: return false

        try {
            // Black fills the letterbox bars left outside the fitted rectangle.
            canvas.drawColor(Color.BLACK)
            val dst = fitCenter(frame.width, frame.height, canvas.width, canvas.height)
            canvas.drawBitmap(frame, null, dst, drawPaint)
            if (target.withWatermark) {
                obtainOverlayBitmap(frame.width, frame.height)?.takeIf { !it.isRecycled }?.let {
                    // The overlay uses the same destination rectangle, so it scales and aligns
                    // with the frame.
                    canvas.drawBitmap(it, null, dst, drawPaint)
                }
            }
            return true
        } finally {
            runCatching { target.lease.surface.unlockCanvasAndPost(canvas) }
                .onFailure {
                    Log.w(TAG, "[$channelId] shared target unlockCanvas failed gen=${target.lease.generation}: ${it.message}")
                }
        }
    }

    /**
     * Example: a 1280x720 source on a 1080x1920 canvas gives scale min(0.84375, 2.667) = 0.84375,
     * a 1080x607.5 rectangle, left 0 and top 656.25.
     */
    private fun fitCenter(srcWidth: Int, srcHeight: Int, dstWidth: Int, dstHeight: Int): RectF {
        val dstW = dstWidth.coerceAtLeast(1)
        val dstH = dstHeight.coerceAtLeast(1)
        val scale = min(
            dstW.toFloat() / srcWidth.coerceAtLeast(1).toFloat(),
            dstH.toFloat() / srcHeight.coerceAtLeast(1).toFloat()
        )
        val width = srcWidth * scale
        val height = srcHeight * scale
        val left = (dstW - width) * 0.5f
        val top = (dstH - height) * 0.5f
        return RectF(left, top, left + width, top + height)
    }

    /**
     * The existing bitmap is reused while it is unrecycled and matches captureSize; otherwise it
     * is recycled and a new one is allocated, and null is returned if allocation throws.
     */
    private fun obtainCopyBitmap(): Bitmap? {
        val target = captureSize()
        val current = copyBitmap?.takeIf { !it.isRecycled && it.width == target.first && it.height == target.second }
        if (current != null) return current

        recycleCopyBitmap()
        return runCatching {
            Bitmap.createBitmap(target.first, target.second, Bitmap.Config.ARGB_8888)
        }.onFailure { error ->
            Log.w(TAG, "[$channelId] shared bitmap allocation failed ${target.first}x${target.second}", error)
        }.getOrNull()?.also {
            copyBitmap = it
            Log.i(
                TAG,
                "[$channelId] shared bitmap capture size=${target.first}x${target.second} source=${frameWidth}x${frameHeight} fps=${effectiveCopyFps(maxRequestedFps())}"
            )
            publishStatus("Shared bitmap capture size ${target.first}x${target.second}")
        }
    }

    private fun obtainOverlayBitmap(width: Int, height: Int): Bitmap? {
        val ctx = appContext ?: return null
        if (!watermarkSpec.hasVisibleOverlay()) return null
        // Built from the frame size and the spec's hashCode, so specs that compare equal reuse the
        // cached overlay.
        val key = "${width}x$height:${watermarkSpec.hashCode()}"
        val current = overlayBitmap?.takeIf { !it.isRecycled && overlayKey == key }
        if (current != null) return current

        recycleOverlayBitmap()
        return runCatching {
            WatermarkBitmapFactory.createFullFrame(ctx, width, height, watermarkSpec)
        }.onFailure { error ->
            Log.w(TAG, "[$channelId] shared watermark overlay allocation failed", error)
        }.getOrNull()?.also {
            overlayBitmap = it
            overlayKey = key
        }
    }

    /**
     * Keeps the aspect ratio while limiting the long edge. Example: 1920x1080 with a Samsung
     * profile (limit 960) gives scale 0.5, so 960x540; with an RK profile (limit 1920) it stays
     * 1920x1080.
     */
    private fun captureSize(): Pair<Int, Int> {
        val srcW = frameWidth.coerceAtLeast(16)
        val srcH = frameHeight.coerceAtLeast(16)
        val maxLong = sharedPreviewMaxLongEdge()
        val longEdge = maxOf(srcW, srcH)
        if (longEdge <= maxLong) return srcW to srcH

        val scale = maxLong.toFloat() / longEdge.toFloat()
        val w = (srcW * scale).roundToInt().coerceAtLeast(16)
        val h = (srcH * scale).roundToInt().coerceAtLeast(16)
        return w to h
    }

    /**
     * The 40 ms floor limits copies to at most 25 per second, which matches
     * MAX_SHARED_PREVIEW_FPS.
     */
    private fun targetIntervalMs(): Long {
        val fps = effectiveCopyFps(maxRequestedFps())
        return ceil(1000.0 / fps.toDouble()).toLong().coerceAtLeast(MIN_COPY_INTERVAL_MS)
    }

    /**
     * With no targets, the device default rate is used.
     */
    private fun maxRequestedFps(): Int {
        return targets.values.maxOfOrNull { it.requestedFps } ?: defaultTargetFps()
    }

    private fun normalizeRequestedFps(frameRate: Int): Int {
        val base = if (frameRate > 0) frameRate else defaultTargetFps()
        return base.coerceIn(MIN_SHARED_PREVIEW_FPS, MAX_SHARED_PREVIEW_FPS)
    }

    /**
     * Clamps to the range 1 to min(25, rounded stream fps). Example: streamFps 12.4 caps at 12, so
     * a request of 25 becomes 12; streamFps 0.3 rounds to 0 and is raised to 1.
     */
    private fun effectiveCopyFps(requestedFps: Int): Int {
        val sourceCap = streamFps.takeIf { it > 0f && !it.isInfinite() && !it.isNaN() }?.roundToInt()?.coerceAtLeast(1)
        return requestedFps.coerceIn(MIN_SHARED_PREVIEW_FPS, minOf(MAX_SHARED_PREVIEW_FPS, sourceCap ?: MAX_SHARED_PREVIEW_FPS).coerceAtLeast(1))
    }

    /**
     * The profile name is matched by substring, with RK checked before Samsung. In the generic
     * case a 30 fps stream gives 15, an unknown stream gives 10, and a 0.3 fps stream rounds to 0
     * and is raised to 8.
     */
    private fun defaultTargetFps(): Int {
        val devType = profile.name
        if (devType.contains("RK", ignoreCase = true)) return MAX_SHARED_PREVIEW_FPS
        if (devType.contains("Samsung", ignoreCase = true)) return 8
        val sourceCap = streamFps.takeIf { it > 0f }?.roundToInt()
        return if (sourceCap != null) sourceCap.coerceIn(8, GENERIC_MAX_SHARED_PREVIEW_FPS) else 10
    }

    /**
     * Samsung is checked first here, so a name containing both Samsung and RK gets the 960 edge
     * but the RK default rate.
     */
    private fun sharedPreviewMaxLongEdge(): Int {
        val devType = profile.name
        return when {
            devType.contains("Samsung", ignoreCase = true) -> SAMSUNG_MAX_SHARED_PREVIEW_LONG_EDGE
            devType.contains("RK", ignoreCase = true) -> RK_MAX_SHARED_PREVIEW_LONG_EDGE
            else -> GENERIC_MAX_SHARED_PREVIEW_LONG_EDGE
        }
    }

    /**
     * Double-checked creation: the volatile read skips the lock once a handler exists, and the
     * second read inside the lock stops two callers from each starting a thread.
     */
    private fun ensureWorker(): Handler {
        workerHandler?.let { return it }
        synchronized(this) {
            workerHandler?.let { return it }
            val thread = HandlerThread("garnelio-shared-preview-$channelId").also { it.start() }
            workerThread = thread
            val handler = Handler(thread.looper)
            workerHandler = handler
            return handler
        }
    }

    private fun recycleBitmaps() {
        recycleCopyBitmap()
        recycleOverlayBitmap()
    }

    private fun recycleCopyBitmap() {
        copyBitmap?.takeIf { !it.isRecycled }?.recycle()
        copyBitmap = null
    }

    private fun recycleOverlayBitmap() {
        overlayBitmap?.takeIf { !it.isRecycled }?.recycle()
        overlayBitmap = null
        overlayKey = ""
    }

    private fun logCopyFailure(result: Int, reason: String) {
        val now = SystemClock.elapsedRealtime()
        // Logging is limited to once per 2 s, but a status is still published for every failure.
        if (now - lastFailureLogAtMs < COPY_FAILURE_LOG_INTERVAL_MS) return
        lastFailureLogAtMs = now
        Log.w(TAG, "[$channelId] shared bitmap copy failed result=$result reason=$reason")
    }

    /**
     * Per-target counters are updated only in renderToTargets.
     */
    private data class Target(
        val lease: SurfaceLease,
        val requestedFps: Int,
        val withWatermark: Boolean,
        var renderedFrames: Long = 0L,
        var lastRenderedAtMs: Long = 0L
    )

    private companion object {
        private const val TAG = "SharedPreviewFanOut"
        private const val MIN_COPY_INTERVAL_MS = 40L
        private const val COPY_FAILURE_LOG_INTERVAL_MS = 2000L
        private const val MIN_SHARED_PREVIEW_FPS = 1
        private const val MAX_SHARED_PREVIEW_FPS = 25
        private const val RK_MAX_SHARED_PREVIEW_LONG_EDGE = 1920
        private const val SAMSUNG_MAX_SHARED_PREVIEW_LONG_EDGE = 960
        private const val GENERIC_MAX_SHARED_PREVIEW_LONG_EDGE = 1280
        private const val GENERIC_MAX_SHARED_PREVIEW_FPS = 15
    }
}
