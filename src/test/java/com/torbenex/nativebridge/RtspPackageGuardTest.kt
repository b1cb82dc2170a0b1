package com.torbenex.nativebridge

import android.content.Context
import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLSurface
import org.robolectric.RuntimeEnvironment
import com.torbenex.rtsp.TorbeNex
import com.torbenex.testutil.NativeBridgeRunner
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.io.File

@RunWith(NativeBridgeRunner::class)
@Config(application = android.app.Application::class)
class RtspPackageGuardTest {
    /** The stand-in library refuses every package: playback, recording and the push server stop at the check. */
    @Test
    fun packageCheckRefusesPlaybackRecordingAndServer() {
        val context: Context = RuntimeEnvironment.getApplication()
        assertFalse(RtspNativeBridge.isApplicationPackageAuthorized(context.packageName))
        assertThrows(SecurityException::class.java) { RtspPackageGuard.ensureAuthorized(context) }

        // Robolectric leaves EGL14's "no display/context/surface" handles null; the GL engine of a
        // channel made with a context starts from them, so they get placeholder handles here.
        for ((field, type) in listOf("EGL_NO_DISPLAY" to EGLDisplay::class.java, "EGL_NO_CONTEXT" to EGLContext::class.java,
            "EGL_NO_SURFACE" to EGLSurface::class.java)) {
            EGL14::class.java.getField(field).set(null, type.getDeclaredConstructor(Long::class.javaPrimitiveType).apply { isAccessible = true }.newInstance(0L))
        }
        val player = TorbeNex.create()
        val channel = player.createChannel("cam", "rtsp://127.0.0.1:9/cam", null, context = context)
        assertThrows(SecurityException::class.java) { channel.start() }
        assertThrows(SecurityException::class.java) {
            channel.startRecording(context = context, outputFile = File(context.cacheDir, "r.mp4"))
        }
        assertThrows(SecurityException::class.java) { player.startRtspServer(28554) }
        channel.stop()
    }
}
