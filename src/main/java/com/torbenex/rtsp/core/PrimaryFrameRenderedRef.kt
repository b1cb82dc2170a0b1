/*
 * Exposes handlePrimaryFrameRendered as a two-argument function on two longs, matching the (JJ)V
 * signature given to the reference.
 */
package com.torbenex.rtsp.core

import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.FunctionReferenceImpl

private class PrimaryFrameRenderedRef(receiver: Any?) : FunctionReferenceImpl(
    2,
    receiver,
    PlayerEngine::class.java,
    "handlePrimaryFrameRendered",
    "handlePrimaryFrameRendered(JJ)V",
    0
), Function2<Long, Long, Any?> {
    /**
     * Both longs pass through unchanged and in order to the bound engine.
     */
    override fun invoke(p1: Long, p2: Long) {
        (this.receiver as PlayerEngine).handlePrimaryFrameRendered(p1, p2)
    }
}
