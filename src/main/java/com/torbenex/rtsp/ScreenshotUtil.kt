/*
 * Saves a still image of what a SurfaceView shows, either plain or with a full-frame watermark
 * drawn over it. Both capture methods first check the surface, then copy its pixels at view size
 * through PixelCopy, retrying some failures. They then scale or compose the copy to the requested
 * size, encode it as JPEG or PNG into the output file and report through the callback. Copy
 * results, retries and the callback all run on one shared background handler thread.
 */
package com.torbenex.rtsp

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Handler
import android.os.HandlerThread
import android.view.PixelCopy
import android.view.SurfaceView

import com.torbenex.nativebridge.RtspPackageGuard

import java.io.File
import java.io.FileOutputStream

object ScreenshotUtil {
    /**
     * This count includes the first request, so there are at most four retries, 300 ms apart,
     * adding up to about 1.2 s of waiting.
     */
    private const val PIXEL_COPY_MAX_ATTEMPTS = 5
    private const val PIXEL_COPY_RETRY_DELAY_MS = 300L

    /**
     * Created on first use; the thread is not quit here, so one worker serves every capture.
     */
    private val screenshotHandler: Handler by lazy {
        val thread = HandlerThread("GarnelioScreenshotWorker").apply { start() }
        Handler(thread.looper)
    }

    enum class Format { JPG, PNG }

    /**
     * The callback gets true and null on success, or false and the cause, and it runs on the
     * screenshot worker thread rather than the caller's.
     */
    fun captureSurfaceView(
        activity: Activity,
        surfaceView: SurfaceView,
        output: File,
        format: Format,
        videoWidth: Int = surfaceView.width,
        videoHeight: Int = surfaceView.height,
        callback: (Boolean, Throwable?) -> Unit
    ) {
        RtspPackageGuard.ensureAuthorized(activity)
        // An invalid surface fails at once, before any bitmap is allocated.
        if (!surfaceView.holder.surface.isValid) {
            callback(false, IllegalStateException("Surface is not ready"))
            return
        }
        // Coercing to 1 stops createBitmap from rejecting a zero size when the view has not been
        // laid out yet.
        val viewWidth = surfaceView.width.coerceAtLeast(1)
        val viewHeight = surfaceView.height.coerceAtLeast(1)
        // Non-positive video sizes fall back to the view size; for example, videoWidth 0 on a
        // 1080-wide view gives a targetW of 1080.
        val targetW = if (videoWidth > 0) videoWidth else viewWidth
        val targetH = if (videoHeight > 0) videoHeight else viewHeight
        val bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
        // The same bitmap is refilled on each retry, and every result path below recycles it once.
        requestPixelCopy(surfaceView, bitmap) { result ->
            if (result == PixelCopy.SUCCESS) {
                runCatching {
                    val scaled = scaleIfNeeded(bitmap, targetW, targetH)
                    output.parentFile?.mkdirs()
                    // JPEG uses quality 95, while PNG is lossless and ignores it; if compress
                    // returns false, the check below turns that into a failure.
                    val written = FileOutputStream(output).use { out ->
                        scaled.compress(if (format == Format.JPG) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG, 95, out)
                    }
                    // This is an identity check, because scaleIfNeeded may return the original
                    // bitmap, which the outer handler recycles later.
                    if (scaled !== bitmap) {
                        scaled.recycle()
                    }
                    // check throws IllegalStateException, which runCatching sends to onFailure.
                    check(written) { "Image encoding failed" }
                }.onSuccess {
                    bitmap.recycle()
                    callback(true, null)
                }.onFailure {
                    bitmap.recycle()
                    callback(false, it)
                }
            } else {
                bitmap.recycle()
                callback(false, IllegalStateException("PixelCopy failed: $result"))
            }
        }
    }

    fun captureWithWatermark(
        activity: Activity,
        surfaceView: SurfaceView,
        watermarkSpec: WatermarkSpec,
        output: File,
        format: Format,
        videoWidth: Int = surfaceView.width,
        videoHeight: Int = surfaceView.height,
        callback: (Boolean, Throwable?) -> Unit
    ) {
        RtspPackageGuard.ensureAuthorized(activity)
        if (!surfaceView.holder.surface.isValid) {
            callback(false, IllegalStateException("Surface is not ready"))
            return
        }
        val viewWidth = surfaceView.width.coerceAtLeast(1)
        val viewHeight = surfaceView.height.coerceAtLeast(1)
        val targetW = if (videoWidth > 0) videoWidth else viewWidth
        val targetH = if (videoHeight > 0) videoHeight else viewHeight
        val bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888)
        requestPixelCopy(surfaceView, bitmap) { result ->
            if (result == PixelCopy.SUCCESS) {
                runCatching {
                    // The watermark is built at the target size, so drawing it at 0,0 covers the
                    // whole output.
                    val watermark = WatermarkBitmapFactory.createFullFrame(activity, targetW, targetH, watermarkSpec, true)
                    val out = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(out)
                    // A null source rect stretches the whole copied frame to the target size.
                    canvas.drawBitmap(bitmap, null, Rect(0, 0, targetW, targetH), null)
                    canvas.drawBitmap(watermark, 0f, 0f, null)
                    output.parentFile?.mkdirs()
                    val written = FileOutputStream(output).use { fo ->
                        out.compress(if (format == Format.JPG) Bitmap.CompressFormat.JPEG else Bitmap.CompressFormat.PNG, 95, fo)
                    }
                    // Both derived bitmaps are recycled before the encode result is checked, and
                    // the copy bitmap is recycled in the handlers below.
                    watermark.recycle()
                    out.recycle()
                    check(written) { "Image encoding failed" }
                }.onSuccess {
                    bitmap.recycle()
                    callback(true, null)
                }.onFailure {
                    bitmap.recycle()
                    callback(false, it)
                }
            } else {
                bitmap.recycle()
                callback(false, IllegalStateException("PixelCopy failed: $result"))
            }
        }
    }

    private fun requestPixelCopy(
        surfaceView: SurfaceView,
        bitmap: Bitmap,
        attempt: Int = 1,
        onResult: (Int) -> Unit
    ) {
        // The listener runs on screenshotHandler, so retries and the final onResult stay on the
        // worker thread.
        PixelCopy.request(surfaceView, bitmap, { result ->
            // Transient failures are retried while the surface stays valid.
            val retryable = result == PixelCopy.ERROR_SOURCE_NO_DATA ||
                result == PixelCopy.ERROR_TIMEOUT ||
                result == PixelCopy.ERROR_UNKNOWN
            // For example, a timeout on attempt 5, or any result after the surface has become
            // invalid, stops the retries and reports that last code.
            if (result != PixelCopy.SUCCESS && retryable && attempt < PIXEL_COPY_MAX_ATTEMPTS && surfaceView.holder.surface.isValid) {
                screenshotHandler.postDelayed({
                    requestPixelCopy(surfaceView, bitmap, attempt + 1, onResult)
                }, PIXEL_COPY_RETRY_DELAY_MS)
            } else {
                onResult(result)
            }
        }, screenshotHandler)
    }

    /**
     * Returns the source itself when the sizes match; otherwise it returns a new bitmap for the
     * caller to recycle, so a 1080x1920 copy with a 720x1280 target is redrawn smaller.
     */
    private fun scaleIfNeeded(source: Bitmap, targetW: Int, targetH: Int): Bitmap {
        if (source.width == targetW && source.height == targetH) return source
        val scaled = Bitmap.createBitmap(targetW, targetH, Bitmap.Config.ARGB_8888)
        android.graphics.Canvas(scaled).drawBitmap(source, null, Rect(0, 0, targetW, targetH), null)
        return scaled
    }
}
