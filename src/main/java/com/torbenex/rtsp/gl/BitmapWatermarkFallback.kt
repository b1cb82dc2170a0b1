/*
 * Keeps one cached full-frame watermark bitmap, replaced by update, and lets capture save it as a
 * PNG file, with the result reported through a callback. The lock guards the cached bitmap, so
 * update can recycle the old one while capture copies it on another thread.
 */
package com.torbenex.rtsp.gl

import android.content.Context
import android.graphics.Bitmap
import com.torbenex.rtsp.WatermarkBitmapFactory
import com.torbenex.rtsp.WatermarkSpec
import java.io.File
import java.io.FileOutputStream

internal class BitmapWatermarkFallback(
    private val context: Context
) {

    private val lock = Any()

    @Volatile
    private var bitmap: Bitmap? = null

    fun update(width: Int, height: Int, spec: WatermarkSpec) {
        val created = WatermarkBitmapFactory.createFullFrame(
            context,
            width.coerceAtLeast(2),
            height.coerceAtLeast(2),
            spec,
            true
        )
        // The old bitmap is recycled and swapped under the same lock that capture copies under, so
        // a copy never reads a recycled bitmap.
        synchronized(lock) {
            bitmap?.recycle()
            bitmap = created
        }
    }

    fun capture(
        width: Int,
        height: Int,
        spec: WatermarkSpec,
        outputFile: File,
        onResult: (Boolean, String?) -> Unit
    ) {
        val current = synchronized(lock) {
            // The copy belongs to this call, so recycling it at the end leaves the cached bitmap
            // intact; with no usable cache a new frame is built instead.
            bitmap?.takeIf { !it.isRecycled }?.copy(Bitmap.Config.ARGB_8888, false)
        }
        val bitmapToSave = current ?: WatermarkBitmapFactory.createFullFrame(
            context,
            width.coerceAtLeast(2),
            height.coerceAtLeast(2),
            spec,
            true
        )
        runCatching {
            outputFile.parentFile?.mkdirs()
            val written = FileOutputStream(outputFile).use { stream ->
                bitmapToSave.compress(Bitmap.CompressFormat.PNG, 100, stream)
            }
            // compress returning false becomes an exception here, so the callback gets false with
            // this message.
            check(written) { "PNG encoding failed" }
        }.onSuccess {
            onResult(true, null)
        }.onFailure { throwable ->
            onResult(false, throwable.message ?: throwable.javaClass.simpleName)
        }
        // Runs on success and on failure, since runCatching catches the error.
        if (!bitmapToSave.isRecycled) {
            bitmapToSave.recycle()
        }
    }
}
