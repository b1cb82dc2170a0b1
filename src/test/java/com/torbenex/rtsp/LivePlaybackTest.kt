/*
 * Runs the native RTSP client against StandInCamera once over TCP and once over UDP. Frames,
 * states and stream info from the native callback are forwarded into a PlayerEngine. The engine's
 * encoded-frame listener fills a queue that the test thread drains. After the session stops, the
 * test checks the reported size and codec, the first frame's parameter sets and SPS size, and
 * whether the frames decode through BehindPackageCheck.
 */
package com.torbenex.rtsp

import android.graphics.SurfaceTexture
import android.view.Surface
import com.torbenex.nativebridge.RtspNativeBridge.Callback
import com.torbenex.nativebridge.RtspNativeBridge.Transport
import com.torbenex.rtsp.core.PlayerEngine
import com.torbenex.testutil.BehindPackageCheck
import com.torbenex.testutil.NativeBridgeRunner
import com.torbenex.testutil.StandInCamera
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.SECONDS

@RunWith(NativeBridgeRunner::class)
@Config(application = android.app.Application::class)
class LivePlaybackTest {
    /**
     * Gives StandInCamera a fresh directory that JUnit deletes after the test.
     */
    @get:Rule val tmp = TemporaryFolder()

    /**
     * The native RTSP client pulls the stand-in camera over TCP and over UDP; the player engine
     * learns size and codec and passes the Annex-B frames on, and the FFmpeg decoder decodes them.
     */
    @Test
    fun playerEngineReceivesStreamInfoAndFramesOverTcpAndUdp() {
        // use closes the camera after both transports have run, even when an assertion fails.
        StandInCamera(tmp.root).use { camera ->
            for (transport in listOf(Transport.TCP, Transport.UDP)) {
                // The transport is mapped to this package's RtspNativeBridge.Transport by its
                // name. The 1920x1080 passed here is replaced by the stream info, as the 320x240
                // assertion shows.
                val engine = PlayerEngine("cam", camera.url, null, RtspNativeBridge.Transport.valueOf(transport.name),
                    VideoCodec.H264, 1920, 1080, DecoderMode.AUTO, null)
                // A blocking queue hands frames from the listener's thread to the test thread.
                val frames = LinkedBlockingQueue<EncodedVideoFrame>()
                engine.addEncodedFrameListener { _, frame -> frames.add(frame) }
                val states = LinkedBlockingQueue<String>()
                // Each callback passes straight to the engine. The state callback also records
                // "code message" so the first state can be checked after stopping.
                val handle = BehindPackageCheck.startSession(camera.url, transport, object : Callback {
                    override fun onFrame(handle: Long, data: ByteArray, ptsUs: Long, keyFrame: Boolean, h265: Boolean) =
                        engine.onRtspFrame(handle, data, ptsUs, keyFrame, h265)
                    override fun onState(handle: Long, code: Int, message: String) {
                        states.add("$code $message")
                        engine.onRtspState(code, message)
                    }
                    override fun onStreamInfo(handle: Long, width: Int, height: Int, bitrateKbps: Int, fps: Float) =
                        engine.onRtspStreamInfo(width, height, bitrateKbps, fps)
                })
                val received = ArrayList<EncodedVideoFrame>()
                // Waits up to 10 s for each frame and breaks out on a timeout instead of hanging,
                // so a stalled stream ends with fewer than 20 frames and the count assertion
                // fails.
                while (received.size < 20) received += frames.poll(10, SECONDS) ?: break
                // The session is stopped before the assertions, so each transport's session is
                // closed before the next one starts.
                BehindPackageCheck.stopSession(handle)

                // The first state the client reports must be code 0 with "PLAY OK".
                assertEquals("0 PLAY OK", states.poll(1, SECONDS))
                assertTrue(engine.streamInfoReady)
                assertEquals(320 to 240, engine.streamWidth to engine.streamHeight)
                assertEquals(VideoCodec.H264, engine.streamCodec)
                assertEquals("$transport frames", 20, received.size)
                val first = received.first()
                assertTrue(first.hasKeyFrameNal && first.hasRequiredCodecConfig)
                // types and nals are parallel lists, so the index of type 7 (the SPS) in types
                // selects its unit in nals.
                val sps = first.nalInfo.nals[first.nalInfo.types.indexOf(7)]
                assertEquals(NalUtil.VideoSize(320, 240), NalUtil.parseH264SpsSize(first.data, sps))
                val pictures = BehindPackageCheck.decode(received.map { it.data }, Surface(SurfaceTexture(0)))
                // At least 15 of the 20 frames must come out as decoded pictures.
                assertTrue("decoded $pictures", pictures >= 15)
            }
        }
    }
}
