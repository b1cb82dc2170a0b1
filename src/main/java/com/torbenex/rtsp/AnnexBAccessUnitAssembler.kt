/*
 * Merges consecutive encoded video fragments that share one presentation timestamp into a single
 * frame. push appends each fragment to a buffer, and when a fragment with a new timestamp arrives
 * it first returns the buffered bytes as one frame. The key-frame flag is ORed across fragments;
 * flush emits what remains and reset drops it.
 */
package com.torbenex.rtsp

import java.io.ByteArrayOutputStream

internal class AnnexBAccessUnitAssembler(private val codec: VideoCodec) {
    private var pending = ByteArrayOutputStream()
    private var pendingPtsUs = Long.MIN_VALUE
    private var pendingKeyFrame = false

    fun reset() {
        pending = ByteArrayOutputStream()
        pendingPtsUs = Long.MIN_VALUE
        pendingKeyFrame = false
    }

    fun push(frame: EncodedVideoFrame): EncodedVideoFrame? {
        // Long.MIN_VALUE means the buffer is empty; with timestamps 100, 100, 133, the third push
        // returns the joined 100 frame and starts buffering 133.
        val flushed = if (pendingPtsUs != Long.MIN_VALUE && frame.ptsUs != pendingPtsUs) {
            flush()
        } else {
            null
        }
        if (pendingPtsUs == Long.MIN_VALUE) {
            pendingPtsUs = frame.ptsUs
            pendingKeyFrame = false
        }
        pending.write(frame.data)
        pendingKeyFrame = pendingKeyFrame || frame.keyFrame || frame.hasKeyFrameNal
        return flushed
    }

    fun flush(): EncodedVideoFrame? {
        if (pendingPtsUs == Long.MIN_VALUE || pending.size() == 0) {
            return null
        }
        val frame = EncodedVideoFrame(pending.toByteArray(), pendingPtsUs, pendingKeyFrame, codec)
        pending = ByteArrayOutputStream()
        pendingPtsUs = Long.MIN_VALUE
        pendingKeyFrame = false
        return frame
    }
}
