/*
 * Runs GL work on one background looper thread whose EGL context is bound to a small pbuffer
 * surface. start creates the thread and blocks until EGL is set up there. After that, callers
 * queue work through post or postNonBlocking. postNonBlocking lets only one task wait or run at a
 * time and counts the calls it rejects. stop clears the handler first, so any later post does
 * nothing. It then releases EGL on the thread and ends the looper.
 */
package com.torbenex.rtsp.gl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import android.opengl.GLES20
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/**
 * A dedicated HandlerThread that owns one EGL display, context and pbuffer surface.
 *
 * All GL/EGL work runs on the internal handler looper.
 */
internal class GLThread(
    private val name: String,
    private val tag: String = "GLThread"
) {

    private var thread: HandlerThread? = null
    private var handler: Handler? = null

    private var eglDisplay: EGLDisplay = EGL14.EGL_NO_DISPLAY
    private var eglContext: EGLContext = EGL14.EGL_NO_CONTEXT
    private var eglSurface: EGLSurface = EGL14.EGL_NO_SURFACE
    private var eglConfig: EGLConfig? = null

    /**
     * Set to true when postNonBlocking queues a task. The task clears it when it finishes, even if
     * it throws. post does not touch it.
     */
    private val pending = AtomicBoolean(false)
    private val dropped = AtomicLong(0)

    val droppedTasks: Long get() = dropped.get()

    /** Starts the thread and initialises EGL on it. Blocks up to [START_TIMEOUT_MS]. */
    fun start(width: Int, height: Int): Boolean {
        // A repeat call returns true and ignores the new width and height.
        if (handler != null) return true
        val ht = HandlerThread(name, android.os.Process.THREAD_PRIORITY_DISPLAY).apply { start() }
        val h = Handler(ht.looper)
        thread = ht
        handler = h
        val latch = CountDownLatch(1)
        // Written on the GL thread and read here only after the latch. countDown and await order
        // the write before the read.
        var ok = false
        h.post {
            try {
                // Sizes are clamped, so a 0x0 request gives a 2x2 pbuffer.
                initEgl(width.coerceAtLeast(2), height.coerceAtLeast(2))
                ok = true
            } catch (t: Throwable) {
                Log.w(tag, "gl.init failed: ${t.message}", t)
            } finally {
                latch.countDown()
            }
        }
        // On a timeout or an init error, stop releases any partial EGL state and ends the thread.
        if (!latch.await(START_TIMEOUT_MS, TimeUnit.MILLISECONDS) || !ok) {
            stop()
            return false
        }
        return true
    }

    /**
     * Posts [block] to the GL thread, coalescing: if a previously posted task
     * has not finished yet, this submission is dropped.
     */
    fun postNonBlocking(block: () -> Unit): Boolean {
        val h = handler ?: return false
        // If two calls come back to back, the first sets the flag and posts. The second finds it
        // set, adds one to dropped and returns false.
        if (!pending.compareAndSet(false, true)) {
            dropped.incrementAndGet()
            return false
        }
        val posted = h.post {
            try {
                block()
            } finally {
                pending.set(false)
            }
        }
        // Handler.post returns false once the looper is quitting. The flag is reset so it does not
        // stay stuck at true.
        if (!posted) {
            pending.set(false)
            dropped.incrementAndGet()
            return false
        }
        return true
    }

    /** Posts [block] without coalescing. */
    fun post(block: () -> Unit) {
        // This call does nothing if start has not succeeded or stop has already run.
        handler?.post { block() }
    }

    /** Releases EGL on the GL thread and stops the looper. Safe to call twice. */
    fun stop() {
        val h = handler
        val t = thread
        // Clearing the fields first makes any later post do nothing. A second stop call finds a
        // null handler and only resets pending.
        handler = null
        thread = null
        if (h != null) {
            val latch = CountDownLatch(1)
            h.post {
                releaseEgl()
                latch.countDown()
            }
            // The wait is bounded. If the release task has not run within 1.5 s, stop goes on to
            // quit the looper anyway.
            latch.await(RELEASE_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        }
        t?.quitSafely()
        pending.set(false)
    }

    // -- EGL plumbing --------------------------------------------------------

    private fun initEgl(width: Int, height: Int) {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        val version = IntArray(2)
        // The major version is written at index 0 and the minor at index 1 of the same array.
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            throw IllegalStateException("eglInitialize failed")
        }
        val attribs = intArrayOf(
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_NONE
        )
        val configs = arrayOfNulls<EGLConfig>(1)
        val num = IntArray(1)
        EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, num, 0)
        // Only one matching config is asked for. If none matches, the slot stays null and init
        // throws.
        eglConfig = configs[0] ?: throw IllegalStateException("No EGL config")

        val ctxAttribs = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE)
        eglContext = EGL14.eglCreateContext(eglDisplay, eglConfig, EGL14.EGL_NO_CONTEXT, ctxAttribs, 0)

        val surfaceAttribs = intArrayOf(
            EGL14.EGL_WIDTH, width,
            EGL14.EGL_HEIGHT, height,
            EGL14.EGL_NONE
        )
        eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, eglConfig, surfaceAttribs, 0)

        // Binds the context to the handler thread, so every later GLES20 call must run through
        // post or postNonBlocking.
        if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw IllegalStateException("eglMakeCurrent failed")
        }
        GLES20.glClearColor(0f, 0f, 0f, 0f)
    }

    private fun releaseEgl() {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinds the context and surface first, so the destroy calls below act on objects
            // that are no longer current.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        }
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface)
            eglSurface = EGL14.EGL_NO_SURFACE
        }
        if (eglContext != EGL14.EGL_NO_CONTEXT) {
            EGL14.eglDestroyContext(eglDisplay, eglContext)
            eglContext = EGL14.EGL_NO_CONTEXT
        }
        // Frees the EGL state held for this thread before the display is terminated.
        EGL14.eglReleaseThread()
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglTerminate(eglDisplay)
            eglDisplay = EGL14.EGL_NO_DISPLAY
        }
        eglConfig = null
    }

    companion object {
        private const val START_TIMEOUT_MS = 2_000L
        private const val RELEASE_TIMEOUT_MS = 1_500L
    }
}
