/*
 * Pairs an encoded frame with its epoch and receipt time in elapsed-realtime milliseconds.
 */
package com.torbenex.rtsp.decoder

import android.os.SystemClock
import com.torbenex.rtsp.EncodedVideoFrame

data class EpochFrame(
    val frame: EncodedVideoFrame,
    val epoch: Long,
    val receivedAtMs: Long = SystemClock.elapsedRealtime(),
)
