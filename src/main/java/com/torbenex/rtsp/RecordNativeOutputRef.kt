/*
 * Adapts a decoder's recordNativeOutput to a (timestamp, index) function value.
 */
package com.torbenex.rtsp

internal class RecordNativeOutputRef(private val receiver: LowLatencyDecoder) : (Long, Int) -> Unit {
    override fun invoke(timestamp: Long, index: Int) = receiver.recordNativeOutput(timestamp, index)
}
