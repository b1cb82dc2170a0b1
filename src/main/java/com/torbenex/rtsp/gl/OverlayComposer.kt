/*
 * Holds an offscreen framebuffer with a texture colour attachment sized to the frame, plus a
 * private ARGB_8888 copy of the last composed bitmap. composeOffscreen rebuilds the framebuffer
 * when the size changes, clears it, logs any GL error and replaces the stored copy. latestBitmap
 * hands out a further copy, and release deletes the GL objects and the copy. Every GL call needs a
 * current context on the calling thread, and the fields have no synchronization.
 */
package com.torbenex.rtsp.gl

import android.graphics.Bitmap
import android.opengl.GLES20
import android.util.Log

class OverlayComposer(private val tag: String = "OverlayComposer") {
    private var fbo = 0
    private var texture = 0
    private var width = 0
    private var height = 0
    private var lastBitmap: Bitmap? = null

    /**
     * Returns the stored copy itself, which the next compose or release recycles; the input comes
     * back only if the copy is null.
     */
    fun composeOffscreen(bitmap: Bitmap, frameWidth: Int, frameHeight: Int): Bitmap {
        ensureFbo(frameWidth.coerceAtLeast(2), frameHeight.coerceAtLeast(2))
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo)
        GLES20.glViewport(0, 0, width, height)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) Log.w(tag, "gl.compose error=0x${Integer.toHexString(error)}")
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        lastBitmap?.recycle()
        lastBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false)
        return lastBitmap ?: bitmap
    }

    fun latestBitmap(): Bitmap? = lastBitmap?.copy(Bitmap.Config.ARGB_8888, false)

    fun release() {
        if (fbo != 0) GLES20.glDeleteFramebuffers(1, intArrayOf(fbo), 0)
        if (texture != 0) GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
        fbo = 0
        texture = 0
        lastBitmap?.recycle()
        lastBitmap = null
    }

    private fun ensureFbo(frameWidth: Int, frameHeight: Int) {
        // Reused while both handles exist and the size is unchanged; going from 1920x1080 to
        // 1280x720 rebuilds it.
        if (fbo != 0 && texture != 0 && width == frameWidth && height == frameHeight) return
        // Also recycles the stored bitmap copy, which the compose that triggered the rebuild
        // replaces right after.
        release()
        width = frameWidth
        height = frameHeight
        val fboOut = IntArray(1)
        val texOut = IntArray(1)
        GLES20.glGenFramebuffers(1, fboOut, 0)
        GLES20.glGenTextures(1, texOut, 0)
        fbo = fboOut[0]
        texture = texOut[0]
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
        // A null pixel pointer only allocates the texture storage; no data is uploaded.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo)
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0)
        val status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
        // Unbinds before the check so the default framebuffer is bound again even when the check
        // throws.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        check(status == GLES20.GL_FRAMEBUFFER_COMPLETE) {
            "Incomplete overlay FBO: 0x${Integer.toHexString(status)}"
        }
    }
}
