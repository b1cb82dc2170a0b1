/*
 * Adapts handleSharedPreviewStatus into a Function1 bound to one PlayerEngine, with the method
 * name and JVM signature the reference reports.
 */
package com.torbenex.rtsp.core

import com.torbenex.rtsp.SharedPreviewStatus
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class SharedPreviewStatusHandlerRef(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    PlayerEngine::class.java,
    "handleSharedPreviewStatus",
    "handleSharedPreviewStatus(Lcom/torbenex/rtsp/SharedPreviewStatus;)V",
    0
), Function1<SharedPreviewStatus, Any?> {
    /**
     * Forwards each SharedPreviewStatus to that engine; a receiver of another type fails the cast
     * with ClassCastException.
     */
    override fun invoke(p1: SharedPreviewStatus) {
        (this.receiver as PlayerEngine).handleSharedPreviewStatus(p1)
    }
}
