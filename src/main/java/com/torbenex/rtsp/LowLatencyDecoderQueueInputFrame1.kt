/*
 * Forwards a native output callback's source presentation time and engine token index unchanged to
 * the decoder's recordNativeOutput.
 */
package com.torbenex.rtsp

internal class LowLatencyDecoderQueueInputFrame1(
    private val decoder: LowLatencyDecoder
) : (Long, Int) -> Unit {
    override fun invoke(sourcePresentationTimeUs: Long, engineTokenIndex: Int): Unit =
        decoder.recordNativeOutput(sourcePresentationTimeUs, engineTokenIndex)
}
