/*
 * Provides a GLSurfaceView-like view on top of a TextureView in which every EGL and renderer call
 * runs on one HandlerThread. Texture callbacks on the UI thread post work to that thread. When the
 * texture becomes available, it builds the display, config, context and window surface and calls
 * onSurfaceCreated and onSurfaceChanged. View-size or video-size changes rebuild only the window
 * surface, while texture destruction and detach block the caller until teardown finishes.
 * requestRender merges draws into one pending message, and continuous mode posts the next draw
 * after each swap.
 */
package com.alratia.easyplayer

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.opengl.GLSurfaceView
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import java.util.concurrent.CountDownLatch

/**
 * [GLSurfaceView] 风格渲染：[TextureView] 承载可见区域，独立 HandlerThread + EGL 驱动 [GLSurfaceView.Renderer]；
 * 仅使用 android.opengl，无第三方 GL 库。
 */
open class GLTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : TextureView(context, attrs), TextureView.SurfaceTextureListener {

    companion object {
        const val RENDERMODE_WHEN_DIRTY = 0
        const val RENDERMODE_CONTINUOUSLY = 1

        /**
         * Used as the attribute key in the context attribute list built in initGl.
         */
        private const val EGL_CONTEXT_CLIENT_VERSION = 0x3098

        /** Sentinel meaning no presentation time was set for the next frame. */
        private const val NO_PRESENTATION_TIME_NS = Long.MIN_VALUE
        /**
         * Renderable-type bit requested in the config attributes in initGl.
         */
        private const val EGL_OPENGL_ES2_BIT = 0x4
    }

    /**
     * The EGL handles start as the EGL14 "no" sentinels; the init and destroy methods compare
     * against those sentinels to decide what to create or free.
     */
    private var eglDisplay: EGLDisplay = EGL14.EGL_NO_DISPLAY
    private var eglContext: EGLContext = EGL14.EGL_NO_CONTEXT
    private var eglSurface: EGLSurface = EGL14.EGL_NO_SURFACE
    private var eglConfig: EGLConfig? = null

    /**
     * Created by ensureThread and cleared on detach; calls that post through glHandler do nothing
     * while it is null.
     */
    private var glThread: HandlerThread? = null
    private var glHandler: Handler? = null

    private var renderer: GLSurfaceView.Renderer? = null
    /**
     * Read on the GL thread after each swap; RENDERMODE_CONTINUOUSLY makes drawFrame request the
     * next frame itself.
     */
    var renderMode: Int = RENDERMODE_WHEN_DIRTY
    /**
     * Only affects a context created after it is set.
     */
    private var eglClientVersion: Int = 2

    /**
     * Wraps the SurfaceTexture for eglCreateWindowSurface; it is released and replaced each time a
     * window surface is created.
     */
    private var windowSurface: Surface? = null

    /**
     * Written in the UI-thread texture callbacks and read on the GL thread in setVideoResolution.
     */
    @Volatile
    private var currentSurfaceTexture: SurfaceTexture? = null
    /**
     * Keeps onSurfaceCreated to once per EGL context; it is reset whenever a context is created or
     * destroyed.
     */
    private var surfaceCreatedCalled = false

    /**
     * drawFrame checks this, so a paused view skips draws but keeps its EGL objects.
     */
    @Volatile
    private var paused = false

    /**
     * When true, the EGL context is kept when the surface texture is destroyed, so the renderer's GL state
     * survives without a new [GLSurfaceView.Renderer.onSurfaceCreated].
     */
    @Volatile
    var preserveEGLContextOnPause: Boolean = false

    /** [glHandler] 上合并 [renderRunnable]，保证同一时刻至多一个未执行的 draw 消息。 */
    @Volatile
    private var renderPosted = false

    /**
     * Clears the flag before drawing, so a requestRender issued during onDrawFrame can post the
     * next frame.
     */
    private val renderRunnable = Runnable {
        renderPosted = false
        drawFrame()
    }

    /** Video size set via [setVideoResolution]; view size from the surface texture callbacks. */
    private var videoW = 0
    private var videoH = 0
    private var viewW = 0
    private var viewH = 0

    /**
     * When [Build.VERSION.SDK_INT]≥30, hint [android.view.Surface.setFrameRate] so compositing tolerances match the stream fps.
     */
    private var sourceFrameRate: Float = 0f

    /**
     * Presentation time for the next buffer swap. [drawFrame] resets it to [NO_PRESENTATION_TIME_NS] before
     * [GLSurfaceView.Renderer.onDrawFrame] and passes it to [EGLExt.eglPresentationTimeANDROID] before
     * [EGL14.eglSwapBuffers] if it was set via [setNextFramePresentationTimeNs].
     */
    private var nextPresentationTimeNs: Long = NO_PRESENTATION_TIME_NS

    /**
     * Registers the view as its own listener so the texture lifecycle drives GL setup; non-opaque
     * lets pixels behind the view show through the renderer's alpha.
     */
    init {
        surfaceTextureListener = this
        isOpaque = false
    }

    fun setEGLContextClientVersion(version: Int) {
        eglClientVersion = version
    }

    fun setEGLConfigChooser(
        redSize: Int,
        greenSize: Int,
        blueSize: Int,
        alphaSize: Int,
        depthSize: Int,
        stencilSize: Int,
    ) {
        // The config is fixed to RGBA8888 in initGl; the requested sizes are ignored.
    }

    /**
     * Starting the thread here lets queueEvent and requestRender post before the texture is
     * available; drawing still waits for a window surface.
     */
    fun setRenderer(r: GLSurfaceView.Renderer) {
        renderer = r
        ensureThread()
    }

    /**
     * Dropped while no GL thread exists, that is, before setRenderer or texture availability and
     * after detach.
     */
    fun queueEvent(r: Runnable) {
        glHandler?.post(r)
    }

    /**
     * If post fails, the flag is reset so later requests are not blocked for good.
     */
    fun requestRender() {
        val h = glHandler ?: return
        if (renderPosted) return
        renderPosted = true
        if (!h.post(renderRunnable)) renderPosted = false
    }

    /**
     * Draws requested while paused returned early in drawFrame, so a fresh draw is requested here.
     */
    fun onResume() {
        paused = false
        requestRender()
    }

    /**
     * Only stops drawing; the surface and context stay until the texture is destroyed.
     */
    fun onPause() {
        paused = true
    }

    fun setVideoResolution(w: Int, h: Int) {
        glHandler?.post {
            // Invalid or unchanged sizes are ignored; without a texture or context the size is
            // only stored and takes effect when the surface is next built.
            if (w <= 0 || h <= 0) return@post
            if (w == videoW && h == videoH) return@post
            videoW = w
            videoH = h
            val st = currentSurfaceTexture ?: return@post
            if (eglContext == EGL14.EGL_NO_CONTEXT) return@post
            rebuildSurface(st)
        }
    }

    /**
     * Applied in the GL message queue. Updates the wrapping [android.view.Surface]
     * when [Build.VERSION.SDK_INT]≥30. Pass 0 to clear and rely on [android.view.Display] behavior.
     */
    fun setSourceFrameRate(frameRate: Int) {
        // Negative rates clamp to 0, which clears the hint.
        val rate = frameRate.coerceAtLeast(0).toFloat()
        glHandler?.post {
            if (sourceFrameRate == rate) return@post
            sourceFrameRate = rate
            applySurfaceFrameRate()
        }
    }

    /**
     * Sets the presentation time (nanoseconds) that the following buffer swap passes to
     * [EGLExt.eglPresentationTimeANDROID]; non-positive values clear it.
     */
    internal fun setNextFramePresentationTimeNs(presentationTimeNs: Long) {
        nextPresentationTimeNs = presentationTimeNs.takeIf { it > 0L } ?: NO_PRESENTATION_TIME_NS
    }

    /**
     * Does nothing if a thread exists; after detach glThread is null, so the next call starts a
     * fresh thread.
     */
    private fun ensureThread() {
        if (glThread != null) return
        val t = HandlerThread("GLTextureView-GL").apply { start() }
        glThread = t
        glHandler = Handler(t.looper)
    }

    /**
     * [GLES20.glViewport] 使用的缓冲区大小。有视频分辨率时取 `max(surfaceH, videoH)` 作为高度，
     * 并按 View 宽高比用 `int64` 计算宽度，避免仅用 View 尺寸导致的糊/锯齿。
     */
    private fun computeBufferSize(vw: Int, vh: Int): Pair<Int, Int> {
        if (vw <= 0 || vh <= 0) return vw to vh
        if (videoW <= 0 || videoH <= 0) return vw to vh
        // With a 1080x608 view and 1920x1080 video, the height becomes 1080 and the width
        // 1080*1080/608 = 1918 after truncation. The Long product avoids Int overflow.
        val bufH = maxOf(vh, videoH)
        val bufWLong = (bufH.toLong() * vw) / vh.toLong()
        val bufW = bufWLong.toInt().coerceAtLeast(1)
        return bufW to bufH
    }

    override fun onSurfaceTextureAvailable(st: SurfaceTexture, width: Int, height: Int) {
        ensureThread()
        currentSurfaceTexture = st
        // The texture is recorded before posting so GL-thread code can see it, while EGL setup
        // happens later on that thread.
        glHandler?.post {
            initGl(st, width, height)
        }
    }

    override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, width: Int, height: Int) {
        glHandler?.post {
            if (width != viewW || height != viewH) {
                viewW = width
                viewH = height
                // Without a context, only the size is stored; initGl then overwrites it with its
                // own width and height.
                if (eglContext != EGL14.EGL_NO_CONTEXT) {
                    rebuildSurface(st)
                }
            }
        }
    }

    override fun onSurfaceTextureUpdated(st: SurfaceTexture) {}

    /**
     * Blocks until the EGL surface and window surface are released; returning true lets the
     * TextureView release the SurfaceTexture itself.
     */
    override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean {
        runOnGlBlocking {
            destroyEglSurface()
        }
        currentSurfaceTexture = null
        return true
    }

    /**
     * Tears down all EGL state synchronously before quitting the thread; quitSafely still runs
     * messages already due. Clearing the handler makes later posts no-ops until setRenderer or a
     * new texture starts a thread.
     */
    override fun onDetachedFromWindow() {
        runOnGlBlocking {
            destroyAll()
        }
        glThread?.quitSafely()
        glThread = null
        glHandler = null
        currentSurfaceTexture = null
        super.onDetachedFromWindow()
    }

    /**
     * Posts the action and waits on a latch counted down in finally, so an exception in the action
     * still releases the caller. Without a handler it returns at once, and an interrupt ends the
     * wait and restores the interrupt flag. Calling it on the GL thread would wait forever,
     * because the posted action cannot run while that thread waits.
     */
    private fun runOnGlBlocking(action: () -> Unit) {
        val h = glHandler ?: return
        val latch = CountDownLatch(1)
        h.post {
            try {
                action()
            } finally {
                latch.countDown()
            }
        }
        try {
            latch.await()
        } catch (_: InterruptedException) {
            Thread.currentThread().interrupt()
        }
    }

    /**
     * Creates only what is missing, so with a preserved context it reuses display, config and
     * context and builds just a new window surface. onSurfaceCreated fires only for a fresh
     * context, followed by onSurfaceChanged with the computed buffer size and one immediate frame.
     */
    private fun initGl(st: SurfaceTexture, width: Int, height: Int) {
        viewW = width
        viewH = height

        if (eglDisplay == EGL14.EGL_NO_DISPLAY) {
            eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            val version = IntArray(2)
            EGL14.eglInitialize(eglDisplay, version, 0, version, 1)
        }
        if (eglConfig == null) {
            val configAttribs = intArrayOf(
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL14.EGL_NONE,
            )
            val configs = arrayOfNulls<EGLConfig>(1)
            val numConfigs = IntArray(1)
            // Takes the first matching config; if none matches, configs[0] stays null.
            EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, 1, numConfigs, 0)
            eglConfig = configs[0]
        }

        if (eglContext == EGL14.EGL_NO_CONTEXT) {
            val contextAttribs = intArrayOf(
                EGL_CONTEXT_CLIENT_VERSION, eglClientVersion,
                EGL14.EGL_NONE,
            )
            eglContext = EGL14.eglCreateContext(
                eglDisplay,
                eglConfig,
                EGL14.EGL_NO_CONTEXT,
                contextAttribs,
                0,
            )
            // A new context has no GL state, so the renderer has to get onSurfaceCreated again.
            surfaceCreatedCalled = false
        }

        // If the surface cannot be made current, the renderer callbacks and the first draw are
        // skipped; the helper logs the error.
        if (!createWindowSurfaceAndMakeCurrent(st)) return
        if (!surfaceCreatedCalled) {
            renderer?.onSurfaceCreated(null, null)
            surfaceCreatedCalled = true
        }
        val (bw, bh) = computeBufferSize(viewW, viewH)
        renderer?.onSurfaceChanged(null, bw, bh)
        drawFrame()
    }

    /**
     * Unbinds and destroys the old window surface but keeps the context, then builds the surface
     * again at the new buffer size, calls onSurfaceChanged and draws once.
     */
    private fun rebuildSurface(st: SurfaceTexture) {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroySurface(eglDisplay, eglSurface)
            eglSurface = EGL14.EGL_NO_SURFACE
        }
        if (!createWindowSurfaceAndMakeCurrent(st)) return
        val (bw, bh) = computeBufferSize(viewW, viewH)
        renderer?.onSurfaceChanged(null, bw, bh)
        drawFrame()
    }

    private fun createWindowSurfaceAndMakeCurrent(st: SurfaceTexture): Boolean {
        // The producer buffer size is set to the computed size, e.g. 1918x1080 rather than the
        // view's 1080x608, so it matches the viewport.
        val (bw, bh) = computeBufferSize(viewW, viewH)
        if (bw > 0 && bh > 0) {
            st.setDefaultBufferSize(bw, bh)
        }
        windowSurface?.release()
        windowSurface = Surface(st)
        eglSurface = EGL14.eglCreateWindowSurface(
            eglDisplay,
            eglConfig,
            windowSurface,
            intArrayOf(EGL14.EGL_NONE),
            0,
        )
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            EasyLog.e("GLTextureView eglMakeCurrent failed: ${EGL14.eglGetError()}")
            return false
        }
        // The frame-rate hint belongs to the Surface, so it is applied again to each new one.
        applySurfaceFrameRate()
        return true
    }

    /**
     * Uses fixed-source compatibility for a known rate, and default compatibility with rate 0 to
     * clear the hint; exceptions from setFrameRate are logged, not thrown.
     */
    private fun applySurfaceFrameRate() {
        if (Build.VERSION.SDK_INT < 30) return
        val s = windowSurface ?: return
        try {
            s.setFrameRate(
                sourceFrameRate,
                if (sourceFrameRate > 0f) Surface.FRAME_RATE_COMPATIBILITY_FIXED_SOURCE else Surface.FRAME_RATE_COMPATIBILITY_DEFAULT,
            )
        } catch (e: RuntimeException) {
            EasyLog.w("GLTextureView setFrameRate failed: fps=$sourceFrameRate, $e")
        }
    }

    /**
     * Continuous mode posts the next draw only after a completed swap, so pausing or a failed
     * eglMakeCurrent stops the loop until the next requestRender.
     */
    private fun drawFrame() {
        if (paused) return
        if (eglSurface == EGL14.EGL_NO_SURFACE || eglDisplay == EGL14.EGL_NO_DISPLAY) return
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) return
        // Reset so a time set for an earlier frame is never reused; onDrawFrame can set a new one.
        nextPresentationTimeNs = NO_PRESENTATION_TIME_NS
        renderer?.onDrawFrame(null)
        if (nextPresentationTimeNs != NO_PRESENTATION_TIME_NS) {
            EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, nextPresentationTimeNs)
        }
        EGL14.eglSwapBuffers(eglDisplay, eglSurface)
        if (renderMode == RENDERMODE_CONTINUOUSLY) requestRender()
    }

    /**
     * The display and config always survive; the context survives when preserveEGLContextOnPause
     * is true, so initGl can reuse it.
     */
    private fun destroyEglSurface() {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        }
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface)
            eglSurface = EGL14.EGL_NO_SURFACE
        }
        windowSurface?.release()
        windowSurface = null
        // Drop the EGL context unless it should be preserved across surface loss.
        if (!preserveEGLContextOnPause && eglContext != EGL14.EGL_NO_CONTEXT) {
            EGL14.eglDestroyContext(eglDisplay, eglContext)
            eglContext = EGL14.EGL_NO_CONTEXT
            surfaceCreatedCalled = false
        }
    }

    /**
     * Full teardown including eglTerminate; clearing the config and surfaceCreatedCalled makes the
     * next initGl rebuild everything and call onSurfaceCreated.
     */
    private fun destroyAll() {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        }
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface)
            eglSurface = EGL14.EGL_NO_SURFACE
        }
        windowSurface?.release()
        windowSurface = null
        if (eglContext != EGL14.EGL_NO_CONTEXT) {
            EGL14.eglDestroyContext(eglDisplay, eglContext)
            eglContext = EGL14.EGL_NO_CONTEXT
        }
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglTerminate(eglDisplay)
            eglDisplay = EGL14.EGL_NO_DISPLAY
        }
        eglConfig = null
        surfaceCreatedCalled = false
    }
}
