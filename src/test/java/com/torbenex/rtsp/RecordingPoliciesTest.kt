/*
 * Covers the recording policy helpers, which take no device or stream: how an encoder frame rate
 * is chosen from a mode and a source rate, and how the source rate is resolved from metadata or
 * decoder measurements. It also covers segment sizes and file names and the start decision for a
 * second recorder. Each assertion is one input traced to one output.
 */
package com.torbenex.rtsp

import com.torbenex.rtsp.core.DecoderFrameRateEvidence
import com.torbenex.rtsp.core.RecordingStartPolicy
import com.torbenex.rtsp.core.SourceFrameRateOrigin
import com.torbenex.rtsp.core.SourceFrameRateResolver
import com.torbenex.rtsp.device.GenericProfile
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

class RecordingPoliciesTest {
    /** Fixed rates stay; source rates are rounded into 1..60, unknown ones become 25. */
    @Test
    fun recordingFrameRates() {
        // A fixed 30 fps mode ignores the source's 60.
        assertEquals(30, RecordingFrameRateMode.FPS_30.resolveEncoderFrameRate(60f))
        // In SOURCE mode 29.97 rounds to 30, 120 is clamped to 60, and NaN falls back to 25.
        assertEquals(30, RecordingFrameRateMode.SOURCE.resolveEncoderFrameRate(29.97f))
        assertEquals(60, RecordingFrameRateMode.SOURCE.resolveEncoderFrameRate(120f))
        assertEquals(25, RecordingFrameRateMode.SOURCE.resolveEncoderFrameRate(Float.NaN))
        assertTrue(RecordingFrameRateMode.SOURCE_FRAME_DRIVEN.isSourceAdaptive && RecordingFrameRateMode.SOURCE_FRAME_DRIVEN.isSourceFrameDriven)
        assertFalse(RecordingFrameRateMode.FPS_25.isSourceAdaptive)

        // Metadata wins and snaps to a standard rate; decoder measurements count only when stable.
        val metadata = SourceFrameRateResolver.resolve(29.97f, null)
        assertEquals(30f to SourceFrameRateOrigin.RTSP_METADATA, metadata.fps to metadata.origin)
        val stable = DecoderFrameRateEvidence(24.6f, true, false, false, 10)
        // Metadata of 0 is treated as missing, so the stable decoder measurement is used.
        assertEquals(SourceFrameRateOrigin.DECODER_MEASURED, SourceFrameRateResolver.resolve(0f, stable).origin)
        // The measured 24.6 snaps to the standard rate 25.
        assertEquals(25f, SourceFrameRateResolver.resolve(0f, stable).fps)
        // While the decoder output is warming up, the measurement is rejected and no rate is
        // available.
        assertEquals(SourceFrameRateOrigin.UNAVAILABLE, SourceFrameRateResolver.resolve(0f, stable.copy(outputWarmingUp = true)).origin)
    }

    /** Segment sizes and names, part files, and the start gate for a second recorder. */
    @Test
    fun segmentsAndStartPolicy() {
        // Sizes are in units of 1024³ bytes: 1.5 × 1,073,741,824 = 1,610,612,736.
        assertEquals(1_610_612_736L, RecordingFileUtil.segmentSizeBytes(1.5))
        // A negative size is clamped to 0, while a tiny positive one is rounded up to at least 1
        // byte.
        assertEquals(0L, RecordingFileUtil.segmentSizeBytes(-1.0))
        assertEquals(1L, RecordingFileUtil.segmentSizeBytes(1e-12))
        val output = File("/rec/pipe.mp4")
        // Segment 1 keeps the output's own name. Later segments get an underscore and a six-digit
        // zero-padded number before the extension.
        assertEquals(output, RecordingFileUtil.segmentFileFor(output, 1))
        assertEquals(File("/rec/pipe_000002.mp4"), RecordingFileUtil.segmentFileFor(output, 2))
        // Mapping a part file back to its final file gives the original name again.
        assertEquals(File("/rec/pipe.avi"), RecordingFileUtil.finalFileForPart(RecordingFileUtil.partFileFor(File("/rec/pipe.avi"), "avi")))

        val profile = GenericProfile
        // While a previous recorder is active or stopping, the answer is to wait, even with a
        // known size and rate.
        assertEquals(RecordingStartPolicy.Decision.WAIT_FOR_PREVIOUS_RECORDER,
            RecordingStartPolicy.resolve(profile, true, 1920, 1080, 25f, previousRecorderActiveOrStopping = true))
        // With no previous recorder and no stream details, starting is allowed.
        assertEquals(RecordingStartPolicy.Decision.ALLOW,
            RecordingStartPolicy.resolve(profile, false, 0, 0, 0f, previousRecorderActiveOrStopping = false))
    }
}
