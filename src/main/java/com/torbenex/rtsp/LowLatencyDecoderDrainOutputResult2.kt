/*
 * Forwards each decoder output callback, with its buffer info and zero-copy flag, unchanged to the
 * decoder's recordOutput.
 */
package com.torbenex.rtsp

import android.media.MediaCodec

internal class LowLatencyDecoderDrainOutputResult2(
    private val decoder: LowLatencyDecoder
) : (MediaCodec.BufferInfo, Boolean) -> Unit {
    override fun invoke(info: MediaCodec.BufferInfo, isZeroCopy: Boolean): Unit =
        decoder.recordOutput(info, isZeroCopy)
}
