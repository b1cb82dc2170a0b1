/*
 * Adapts a decoder's recordOutput to a function value taking MediaCodec buffer info and a boolean
 * flag.
 */
package com.torbenex.rtsp

import android.media.MediaCodec

internal class RecordOutputRef(private val receiver: LowLatencyDecoder) : (MediaCodec.BufferInfo, Boolean) -> Unit {
    override fun invoke(info: MediaCodec.BufferInfo, flag: Boolean) = receiver.recordOutput(info, flag)
}
