/*
 * Pushes each encoded frame into the jitter buffer. Only a frame the buffer returns is reported to
 * the callback and then dispatched to the distributor. Clearing empties both the buffer and the
 * distributor, while resync touches only the buffer.
 */
package com.torbenex.rtsp.core

import com.torbenex.rtsp.EncodedVideoFrame
import com.torbenex.rtsp.VideoCodec
import com.torbenex.rtsp.rtsp.JitterBuffer

import java.io.IOException

internal class StreamEngineCore(
    private val distributor: FrameDistributor,
    private val jitterBuffer: JitterBuffer,
    private val onFrameAccepted: (EncodedVideoFrame) -> Unit
) {
    @Throws(IOException::class)
    fun onEncodedFrame(
        data: ByteArray,
        ptsUs: Long,
        keyFrame: Boolean,
        codec: VideoCodec
    ) {
        val frame = EncodedVideoFrame(
            data = data,
            ptsUs = ptsUs,
            keyFrame = keyFrame,
            codec = codec
        )
        // On a null result nothing downstream runs.
        val accepted = jitterBuffer.push(frame) ?: return
        // The callback sees each accepted frame before the distributor does.
        onFrameAccepted(accepted)
        distributor.dispatch(accepted)
    }

    fun resync() {
        jitterBuffer.resync()
    }

    fun clear() {
        jitterBuffer.clear()
        distributor.clear()
    }
}
