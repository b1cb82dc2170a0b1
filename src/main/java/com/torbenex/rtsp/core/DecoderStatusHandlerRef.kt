/*
 * Adapts a PlayerEngine's handleDecoderStatus into a Function1, so decoder status producers can
 * call back into the one engine bound as receiver.
 */
package com.torbenex.rtsp.core

import com.torbenex.rtsp.DecoderStatus
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class DecoderStatusHandlerRef(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    PlayerEngine::class.java,
    "handleDecoderStatus",
    "handleDecoderStatus(Lcom/torbenex/rtsp/DecoderStatus;)V",
    0
), Function1<DecoderStatus, Any?> {
    /**
     * Casts the bound receiver, so a receiver that is not a PlayerEngine throws ClassCastException
     * here.
     */
    override fun invoke(p1: DecoderStatus) {
        (this.receiver as PlayerEngine).handleDecoderStatus(p1)
    }
}
