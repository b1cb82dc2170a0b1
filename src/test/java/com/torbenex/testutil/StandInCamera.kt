package com.torbenex.testutil

import com.torbenex.nativebridge.RtspNativeBridge
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.TimeUnit

/**
 * Stand-in RTSP camera on loopback: FFmpeg makes a short 320x240 H.264 clip, Debian's GStreamer
 * RTSP server (standin_camera.py) serves it at [url] over UDP and TCP until [close].
 */
class StandInCamera(dir: File) : AutoCloseable {
    val clip = File(dir, "clip.mp4")
    private val port = ServerSocket(0).use { it.localPort }
    val url = "rtsp://127.0.0.1:$port/cam"
    private val process: Process

    init {
        run("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25", "-t", "3",
            "-c:v", "libx264", "-g", "25", "-pix_fmt", "yuv420p", clip.path)
        val script = File(dir, "standin_camera.py")
        javaClass.getResourceAsStream("/com/torbenex/rtsp/standin_camera.py")!!.use { input -> script.outputStream().use { input.copyTo(it) } }
        process = ProcessBuilder("/usr/bin/python3", script.path, port.toString(), clip.path).redirectErrorStream(true).start()
        check(process.inputStream.bufferedReader().readLine() == "ready") { "stand-in camera did not start" }
    }

    override fun close() {
        process.destroy()
        process.waitFor(5, TimeUnit.SECONDS)
    }

    companion object {
        fun run(vararg command: String): String {
            val p = ProcessBuilder(*command).redirectErrorStream(true).start()
            val out = p.inputStream.bufferedReader().readText()
            check(p.waitFor(60, TimeUnit.SECONDS) && p.exitValue() == 0) { "${command.first()} failed: $out" }
            return out
        }

        /** ffprobe's "key=value" lines for the first video stream of [file]. */
        fun probe(file: File): Map<String, String> =
            run("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v:0",
                "-show_entries", "stream=codec_name,width,height,nb_read_frames", "-of", "default=nw=1", file.path)
                .lines().filter { '=' in it }.associate { it.substringBefore('=') to it.substringAfter('=') }
    }
}

/**
 * Calls the JNI stand-in directly, behind the package check (which always refuses): the tests of
 * the jobs begin where an authorized app would be after RtspPackageGuard.
 */
object BehindPackageCheck {
    private fun method(name: String, vararg types: Class<*>) =
        RtspNativeBridge::class.java.getDeclaredMethod(name, *types).apply { isAccessible = true }

    /** Starts a native RTSP session whose events go to [callback]; returns its handle. */
    fun startSession(url: String, transport: RtspNativeBridge.Transport, callback: RtspNativeBridge.Callback): Long {
        val handle = method("nativeCreateSession", String::class.java, Int::class.javaPrimitiveType!!)
            .invoke(RtspNativeBridge, url, transport.nativeValue) as Long
        @Suppress("UNCHECKED_CAST")
        val callbacks = RtspNativeBridge::class.java.getDeclaredField("callbacks").apply { isAccessible = true }
            .get(RtspNativeBridge) as MutableMap<Long, RtspNativeBridge.Callback>
        callbacks[handle] = callback
        method("nativeStart", Long::class.javaPrimitiveType!!).invoke(RtspNativeBridge, handle)
        return handle
    }

    fun stopSession(handle: Long) = RtspNativeBridge.stop(handle)

    /** The first [count] frames of the camera at [url], pulled over TCP. */
    fun collectFrames(url: String, count: Int): List<com.torbenex.rtsp.EncodedVideoFrame> {
        val queue = java.util.concurrent.LinkedBlockingQueue<com.torbenex.rtsp.EncodedVideoFrame>()
        val handle = startSession(url, RtspNativeBridge.Transport.TCP, object : RtspNativeBridge.Callback {
            override fun onFrame(handle: Long, data: ByteArray, ptsUs: Long, keyFrame: Boolean, h265: Boolean) {
                queue.add(com.torbenex.rtsp.EncodedVideoFrame(data, ptsUs, keyFrame, com.torbenex.rtsp.VideoCodec.H264))
            }
            override fun onState(handle: Long, code: Int, message: String) = Unit
        })
        val frames = ArrayList<com.torbenex.rtsp.EncodedVideoFrame>()
        while (frames.size < count) frames += queue.poll(10, TimeUnit.SECONDS) ?: break
        stopSession(handle)
        check(frames.size == count) { "camera sent ${frames.size} frames" }
        return frames
    }

    /** Decodes the frames with the native FFmpeg decoder; returns the number of decoded pictures. */
    fun decode(frames: List<ByteArray>, surface: android.view.Surface): Int {
        val long = Long::class.javaPrimitiveType!!
        val bool = Boolean::class.javaPrimitiveType!!
        val int = Int::class.javaPrimitiveType!!
        val handle = method("nativeCreateFfmpegSoftwareDecoder", android.view.Surface::class.java, bool, int, int,
            Float::class.javaPrimitiveType!!, bool, int, bool, bool)
            .invoke(RtspNativeBridge, surface, false, 320, 240, 25f, true, 1, false, false) as Long
        val decode = method("nativeDecodeFfmpegSoftwareFrame", long, ByteArray::class.java, long, bool)
        var pictures = 0
        frames.forEachIndexed { i, frame -> pictures += maxOf(0, decode.invoke(RtspNativeBridge, handle, frame, i * 40_000L, true) as Int) }
        RtspNativeBridge.releaseFfmpegSoftwareDecoder(handle)
        return pictures
    }
}
