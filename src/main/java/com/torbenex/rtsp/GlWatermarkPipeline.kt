/*
 * All EGL and GL work runs on one HandlerThread. start creates that thread and calls initGl, which
 * builds the context, the OES texture behind inputSurface and the shader program; release runs
 * releaseGl there and then quits the thread. Public methods either post work to that thread or
 * post it and block the caller on a latch with a timeout, so the outputs map, the EGL surfaces and
 * the textures are only touched on the GL thread. Each decoder frame fires the SurfaceTexture
 * listener, which calls drawFrame: it latches the frame, uploads any pending watermark and renders
 * to each due output in insertion order. Volatile fields carry the watermark switch, the next
 * bitmap, a screenshot request and the swap timer across threads. start must come before outputs
 * are added, because post and callAndWait do nothing without a handler.
 */
package com.torbenex.rtsp

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLUtils
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import android.util.Log
import android.view.Surface
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Decoder output goes into [inputSurface] (an external OES texture); every frame is drawn on its
 * GL thread into each output surface (preview, encoder, shared display), with the watermark bitmap
 * blended on top for the outputs that want it. Each output has its own frame-rate limit.
 */
class GlWatermarkPipeline(
    private val inputWidth: Int,
    private val inputHeight: Int,
    private val visibleWidth: Int,
    private val visibleHeight: Int,
    private val rotationDegrees: Int,
    private val mirrorOutput: Boolean,
    private val watermarkWidth: Int,
    private val watermarkHeight: Int,
) {
    /** Outputs added without a frame rate get this one. */
    private var defaultFrameRate = 0

    /**
     * Convenience form: no rotation or mirroring, the watermark sized as the output, and fps as
     * the default rate for outputs added with 0. The body runs after the primary constructor, so
     * fps replaces the 0 set by the field's initializer.
     */
    constructor(inW: Int, inH: Int, outW: Int, outH: Int, fps: Int) :
        this(inW, inH, outW, outH, 0, false, outW, outH) {
        defaultFrameRate = fps
    }

    /**
     * Per-surface state, with the surface also used as its key in outputs. putOutput creates
     * eglSurface and dropOutput destroys it; sourceFrameDriven outputs have their swaps timed in
     * recordingSwapStartedMs.
     */
    private class Output(
        val surface: Surface,
        var frameRate: Int,
        var withWatermark: Boolean,
        var timeline: RecordingTimeline?,
        var onFrameRendered: (() -> Unit)?,
        val sourceFrameDriven: Boolean,
        val droppable: Boolean,
    ) {
        var eglSurface: EGLSurface = EGL14.EGL_NO_SURFACE
        /**
         * 0 until the first render, so the rate limit never holds back the first frame.
         */
        var lastRenderMs = 0L
        var swapStartedMs = 0L
    }

    private var thread: HandlerThread? = null
    private var handler: Handler? = null
    private var eglDisplay: EGLDisplay = EGL14.EGL_NO_DISPLAY
    private var eglContext: EGLContext = EGL14.EGL_NO_CONTEXT
    private var eglConfig: EGLConfig? = null
    private var pbuffer: EGLSurface = EGL14.EGL_NO_SURFACE
    private var surfaceTexture: SurfaceTexture? = null
    private var oesTexture = 0
    private var watermarkTexture = 0
    private var program = 0
    /**
     * Insertion-ordered, so outputs are drawn in the order they were first added; re-adding a
     * surface keeps its place.
     */
    private val outputs = LinkedHashMap<Surface, Output>()
    /**
     * Read on the GL thread for each frame. An output shows the mark only when both its
     * withWatermark and this flag are true.
     */
    @Volatile private var watermarkVisible = false
    /**
     * Passed from any thread to the GL thread, which uploads it on the next frame and clears it. A
     * newer bitmap set before then replaces the older one.
     */
    @Volatile private var pendingWatermark: Bitmap? = null
    @Volatile private var pendingScreenshot: ((Bitmap?) -> Unit)? = null
    /**
     * Nonzero only while a source-frame-driven output is inside eglSwapBuffers.
     */
    @Volatile private var recordingSwapStartedMs = 0L

    /**
     * Set at the end of initGl and cleared in releaseGl, both on the GL thread; null until GL has
     * been initialized.
     */
    @Volatile var inputSurface: Surface? = null
        private set

    fun start() {
        // A second start while running does nothing.
        if (thread != null) return
        val t = HandlerThread("gl-watermark-pipeline").also { it.start() }
        thread = t
        handler = Handler(t.looper)
        // Waits up to 2 s. After a timeout start returns anyway, and inputSurface may still be
        // null.
        runAndWait(2_000L) { initGl() }
    }

    fun stop(reason: String = "stop") {
        Log.i(TAG, "stop reason=$reason")
        // Same as release, with the reason logged.
        release()
    }

    fun release() {
        // Returns at once if never started or already released.
        val h = handler ?: return
        // GL teardown finishes, or times out after 1 s, before the thread is told to quit;
        // quitSafely still runs tasks that were already due.
        runAndWait(1_000L) { releaseGl() }
        handler = null
        thread?.quitSafely()
        thread = null
    }

    fun setWatermarkVisible(visible: Boolean) {
        // Takes effect on the next drawn frame.
        watermarkVisible = visible
    }

    fun updateWatermark(bitmap: Bitmap?) {
        // Only recorded here; drawFrame uploads it on the next decoder frame. Passing null cancels
        // a bitmap not yet uploaded but leaves the current watermark texture in place.
        pendingWatermark = bitmap
    }

    fun addOutputSurface(
        surface: Surface,
        frameRate: Int = 0,
        withWatermark: Boolean = true,
        timeline: RecordingTimeline? = null,
        onFrameRendered: (() -> Unit)? = null,
    ) {
        // Fire-and-forget: the caller never learns whether the surface was valid, and nothing
        // happens if the pipeline is not started.
        post { putOutput(Output(surface, frameRate, withWatermark, timeline, onFrameRendered, false, false)) }
    }

    /**
     * Blocks up to 1 s. Returns true once the output is added or updated, and false on timeout, on
     * an invalid surface or when no pipeline is running.
     */
    fun addOutputSurfaceAndWait(
        surface: Surface,
        frameRate: Int = 0,
        withWatermark: Boolean = true,
        onFrameRendered: (() -> Unit)? = null,
    ): Boolean = callAndWait { putOutput(Output(surface, frameRate, withWatermark, null, onFrameRendered, false, false)) }

    /**
     * fullFrame is stored as the output's withWatermark flag and renderFrameRate as its frame
     * rate, where 0 takes the default.
     */
    fun addOutputSurfaceAndWait(
        surface: Surface,
        renderFrameRate: Int,
        fullFrame: Boolean,
        timeline: RecordingTimeline?,
        onFrameRendered: (() -> Unit)?,
    ): Boolean = callAndWait { putOutput(Output(surface, renderFrameRate, fullFrame, timeline, onFrameRendered, false, false)) }

    /**
     * Posted without waiting; the output is source-frame-driven, so its swaps feed
     * recordingOutputSwapBlockedMs.
     */
    fun addSourceFrameDrivenOutputSurface(surface: Surface, renderFrameRate: Int, fullFrame: Boolean, onFrameRendered: (() -> Unit)? = null) {
        post { putOutput(Output(surface, renderFrameRate, fullFrame, null, onFrameRendered, true, false)) }
    }

    /**
     * Same as the method above, but the output is also marked droppable.
     */
    fun addDroppableSourceFrameDrivenOutputSurface(surface: Surface, renderFrameRate: Int, fullFrame: Boolean, onFrameRendered: (() -> Unit)? = null) {
        post { putOutput(Output(surface, renderFrameRate, fullFrame, null, onFrameRendered, true, true)) }
    }

    fun addSourceFrameDrivenOutputSurfaceAndWait(surface: Surface, renderFrameRate: Int, fullFrame: Boolean, onFrameRendered: (() -> Unit)? = null): Boolean =
        callAndWait { putOutput(Output(surface, renderFrameRate, fullFrame, null, onFrameRendered, true, false)) }

    fun addDroppableSourceFrameDrivenOutputSurfaceAndWait(surface: Surface, renderFrameRate: Int, fullFrame: Boolean, onFrameRendered: (() -> Unit)? = null): Boolean =
        callAndWait { putOutput(Output(surface, renderFrameRate, fullFrame, null, onFrameRendered, true, true)) }

    /**
     * Posted without waiting; use removeOutputSurfaceAndWait when the EGL surface must be gone
     * before the caller continues.
     */
    fun removeOutputSurface(surface: Surface) {
        post { dropOutput(surface) }
    }

    fun removeOutputSurfaceAndWait(surface: Surface, timeoutMs: Long = 1_000L): Boolean =
        callAndWait(timeoutMs) { dropOutput(surface); true }

    /** The next drawn frame is read back into a bitmap (null when nothing is drawn). */
    fun takeScreenshot(callback: (Bitmap?) -> Unit) {
        // Without a GL thread no frame will be drawn, so the callback gets null at once.
        if (handler == null) {
            callback(null)
            return
        }
        // Served by the next drawFrame that renders an output, or with null by releaseGl.
        pendingScreenshot = callback
    }

    /** How long an encoder output's eglSwapBuffers has been blocking, 0 when none is. */
    fun recordingOutputSwapBlockedMs(nowMs: Long): Long {
        // Example: a swap started at 10_000 with nowMs 10_250 gives 250. nowMs must come from
        // SystemClock.elapsedRealtime, the clock drawFrame uses for its stamps.
        val started = recordingSwapStartedMs
        return if (started > 0L) (nowMs - started).coerceAtLeast(0L) else 0L
    }

    private fun post(block: () -> Unit) {
        // Exceptions are logged instead of reaching the looper, so one failing task does not end
        // the GL thread.
        handler?.post { runCatching(block).onFailure { Log.w(TAG, "gl task failed", it) } }
    }

    private fun runAndWait(timeoutMs: Long, block: () -> Unit) {
        callAndWait(timeoutMs) { block(); true }
    }

    private fun callAndWait(timeoutMs: Long = 1_000L, block: () -> Boolean): Boolean {
        // With no thread, returns false without running the block.
        val h = handler ?: return false
        val latch = CountDownLatch(1)
        var result = false
        // result is written on the GL thread and read after latch.await, which orders the write
        // before the read.
        h.post {
            result = runCatching(block).onFailure { Log.w(TAG, "gl task failed", it) }.getOrDefault(false)
            latch.countDown()
        }
        // After a timeout the block may still run later, and its result is then lost.
        return latch.await(timeoutMs, TimeUnit.MILLISECONDS) && result
    }

    private fun initGl() {
        // Runs on the GL thread; the context made current here stays bound to that thread.
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1)
        // EGL_RECORDABLE_ANDROID lets window surfaces from this config serve as a video encoder's
        // input surface.
        val attribs = intArrayOf(
            EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGLExt.EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val count = IntArray(1)
        // Only the first matching config is taken.
        EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, count, 0)
        eglConfig = configs[0]
        eglContext = EGL14.eglCreateContext(
            eglDisplay, eglConfig, EGL14.EGL_NO_CONTEXT, intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE), 0
        )
        // A 1x1 pbuffer keeps the context current when no output surface exists, for texture setup
        // and updateTexImage.
        pbuffer = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE), 0)
        EGL14.eglMakeCurrent(eglDisplay, pbuffer, pbuffer, eglContext)
        val textures = IntArray(2)
        // The first texture receives decoder frames; the second holds the watermark.
        GLES20.glGenTextures(2, textures, 0)
        oesTexture = textures[0]
        watermarkTexture = textures[1]
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        program = buildProgram()
        val texture = SurfaceTexture(oesTexture)
        // Buffers arrive at the input size, clamped to at least 1x1.
        texture.setDefaultBufferSize(inputWidth.coerceAtLeast(1), inputHeight.coerceAtLeast(1))
        // The listener runs on the GL handler, so every frame is drawn on the GL thread.
        texture.setOnFrameAvailableListener({ drawFrame() }, handler)
        surfaceTexture = texture
        // Set last, so a caller that sees a non-null inputSurface knows GL setup has run.
        inputSurface = Surface(texture)
    }

    private fun putOutput(output: Output): Boolean {
        // A released surface cannot get an EGL surface, so it is refused.
        if (!output.surface.isValid) return false
        if (output.frameRate <= 0) output.frameRate = defaultFrameRate
        // Re-adding a known surface keeps its EGL surface, lastRenderMs, sourceFrameDriven and
        // droppable; only the four mutable settings are replaced.
        outputs[output.surface]?.let { existing ->
            // same surface: only its settings change
            existing.frameRate = output.frameRate
            existing.withWatermark = output.withWatermark
            existing.timeline = output.timeline
            existing.onFrameRendered = output.onFrameRendered
            return true
        }
        // Before initGl or after releaseGl no EGL surface is made; the output is stored with
        // EGL_NO_SURFACE and drawFrame skips it.
        if (eglDisplay !== EGL14.EGL_NO_DISPLAY) {
            output.eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, output.surface, intArrayOf(EGL14.EGL_NONE), 0)
                ?: EGL14.EGL_NO_SURFACE
        }
        outputs[output.surface] = output
        return true
    }

    private fun dropOutput(surface: Surface) {
        val output = outputs.remove(surface) ?: return
        if (output.eglSurface !== EGL14.EGL_NO_SURFACE) {
            // The context must be current on a surface other than the one being destroyed, so the
            // pbuffer is bound first.
            EGL14.eglMakeCurrent(eglDisplay, pbuffer, pbuffer, eglContext)
            EGL14.eglDestroySurface(eglDisplay, output.eglSurface)
        }
    }

    private fun drawFrame() {
        // Null after releaseGl, so late frame callbacks do nothing.
        val texture = surfaceTexture ?: return
        // updateTexImage needs the context current, and the pbuffer serves even when no output
        // exists.
        EGL14.eglMakeCurrent(eglDisplay, pbuffer, pbuffer, eglContext)
        // Latches the most recent decoder frame into the OES texture.
        texture.updateTexImage()
        // Consumed once: the bitmap is uploaded on this frame and the field cleared. A recycled
        // bitmap is dropped, and the old texture stays.
        pendingWatermark?.let { bitmap ->
            pendingWatermark = null
            if (!bitmap.isRecycled) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, watermarkTexture)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
            }
        }
        val now = SystemClock.elapsedRealtime()
        // Iterates a copy of the values.
        for (output in outputs.values.toList()) {
            // Rate limit: with frameRate 15 the minimum gap is 1000 / 15 = 66 ms, so a frame
            // arriving 50 ms after the last render is skipped; frameRate 0 draws every frame.
            if (output.frameRate > 0 && output.lastRenderMs > 0L && now - output.lastRenderMs < 1000L / output.frameRate) continue
            // Outputs without an EGL surface, or whose Surface was released, are skipped but not
            // removed.
            if (output.eglSurface === EGL14.EGL_NO_SURFACE || !output.surface.isValid) continue
            EGL14.eglMakeCurrent(eglDisplay, output.eglSurface, output.eglSurface, eglContext)
            drawQuad(output.withWatermark && watermarkVisible)
            // A screenshot is read from the first output drawn this frame, after its quad and
            // before its swap, so it shows the watermark only if that output does.
            pendingScreenshot?.let { callback ->
                pendingScreenshot = null
                callback(readPixels())
            }
            // The PTS comes from the output's timeline when it has one, otherwise from the
            // SurfaceTexture timestamp when positive, otherwise from System.nanoTime.
            val ptsNs = output.timeline?.nextFramePresentationTimeNs() ?: (texture.timestamp.takeIf { it > 0L } ?: System.nanoTime())
            // Attaches this timestamp to the buffer, which an encoder surface takes as the frame
            // time.
            EGLExt.eglPresentationTimeANDROID(eglDisplay, output.eglSurface, ptsNs)
            // Brackets the swap, which can block, so recordingOutputSwapBlockedMs can measure it.
            if (output.sourceFrameDriven) recordingSwapStartedMs = now
            EGL14.eglSwapBuffers(eglDisplay, output.eglSurface)
            if (output.sourceFrameDriven) recordingSwapStartedMs = 0L
            // The rate limit counts from this frame's start time, taken before any output was
            // drawn.
            output.lastRenderMs = now
            // Called on the GL thread right after the swap.
            output.onFrameRendered?.invoke()
        }
    }

    private fun drawQuad(watermark: Boolean) {
        // The viewport is the visible size, not the size of the output surface.
        GLES20.glViewport(0, 0, visibleWidth.coerceAtLeast(1), visibleHeight.coerceAtLeast(1))
        GLES20.glUseProgram(program)
        // Mirroring negates x after the rotation.
        val sx = if (mirrorOutput) -1f else 1f
        val angle = Math.toRadians(rotationDegrees.toDouble())
        val cos = Math.cos(angle).toFloat()
        val sin = Math.sin(angle).toFloat()
        // Column-major, giving x' = sx·(cos·x − sin·y) and y' = sin·x + cos·y. At 90° without
        // mirroring, the corner (1, −1) moves to (1, 1), turning the picture a quarter turn
        // counterclockwise.
        GLES20.glUniformMatrix4fv(
            GLES20.glGetUniformLocation(program, "uPos"), 1, false,
            floatArrayOf(sx * cos, sin, 0f, 0f, -sx * sin, cos, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f), 0
        )
        val position = GLES20.glGetAttribLocation(program, "aPos")
        GLES20.glEnableVertexAttribArray(position)
        // QUAD holds four tightly packed 2-component vertices (stride 0).
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, QUAD)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, watermarkTexture)
        // The frame is on texture unit 0 and the watermark on unit 1.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uFrame"), 0)
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uMark"), 1)
        // 0 zeroes the watermark sample, alpha included, so the mix leaves the frame color
        // unchanged.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uMarkOn"), if (watermark) 1f else 0f)
        // Four vertices as a strip form the two triangles of the full quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
    }

    private fun readPixels(): Bitmap? = runCatching {
        val w = visibleWidth.coerceAtLeast(1)
        val h = visibleHeight.coerceAtLeast(1)
        // 4 bytes per pixel: 1920x1080 needs 8_294_400 bytes.
        val buffer = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder())
        // Reads the current output's back buffer before it is swapped, as RGBA bytes in the layout
        // copyPixelsFromBuffer takes for ARGB_8888.
        GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer)
        // GL rows come bottom-up: flipped so the bitmap's first row is the top of the frame.
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).also { it.copyPixelsFromBuffer(buffer.rewind()) }
            .let { Bitmap.createBitmap(it, 0, 0, w, h, Matrix().apply { postScale(1f, -1f) }, false) }
    }.getOrNull()

    /**
     * Compiles VERTEX and FRAGMENT and links them into the single program drawQuad uses.
     */
    private fun buildProgram(): Int {
        fun shader(type: Int, source: String): Int = GLES20.glCreateShader(type).also {
            GLES20.glShaderSource(it, source)
            GLES20.glCompileShader(it)
        }
        return GLES20.glCreateProgram().also {
            GLES20.glAttachShader(it, shader(GLES20.GL_VERTEX_SHADER, VERTEX))
            GLES20.glAttachShader(it, shader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT))
            GLES20.glLinkProgram(it)
        }
    }

    private fun releaseGl() {
        // Outputs go first, while the context still exists, because dropOutput makes the pbuffer
        // current to destroy each EGL surface.
        outputs.keys.toList().forEach { dropOutput(it) }
        inputSurface?.release()
        inputSurface = null
        surfaceTexture?.release()
        surfaceTexture = null
        // A screenshot still waiting is answered with null.
        pendingScreenshot?.invoke(null)
        pendingScreenshot = null
        if (eglDisplay !== EGL14.EGL_NO_DISPLAY) {
            // The context is unbound from the thread before it and the pbuffer are destroyed.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroySurface(eglDisplay, pbuffer)
            EGL14.eglDestroyContext(eglDisplay, eglContext)
            EGL14.eglTerminate(eglDisplay)
        }
        // Reset so putOutput no longer creates EGL surfaces.
        eglDisplay = EGL14.EGL_NO_DISPLAY
    }

    companion object {
        private const val TAG = "GlWatermarkPipeline"
        /**
         * A full clip-space square in strip order (bottom-left, bottom-right, top-left,
         * top-right), in a direct native-order buffer as GL requires.
         */
        private val QUAD: FloatBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer()
            .apply { put(floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)).position(0) }
        /**
         * Texture coordinates come from the unrotated position: aPos·0.5 + 0.5 maps −1..1 to 0..1,
         * so the image turns with the quad.
         */
        private const val VERTEX = "attribute vec2 aPos; uniform mat4 uPos; varying vec2 vTex;" +
            "void main() { vTex = aPos * 0.5 + 0.5; gl_Position = uPos * vec4(aPos, 0.0, 1.0); }"
        /**
         * The watermark's y is flipped (1 − y) so the bitmap's first row lands at the top. The
         * mark blends over the frame by its own alpha, and the output is opaque.
         */
        private const val FRAGMENT = "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float; varying vec2 vTex; uniform samplerExternalOES uFrame; uniform sampler2D uMark;" +
            "uniform float uMarkOn; void main() { vec4 c = texture2D(uFrame, vTex);" +
            "vec4 m = texture2D(uMark, vec2(vTex.x, 1.0 - vTex.y)) * uMarkOn; gl_FragColor = vec4(mix(c.rgb, m.rgb, m.a), 1.0); }"
    }
}
