/*
 * Adapts handleUnhealthyPlayback into a Function1, so a HealthSnapshot can be reported straight to
 * the bound PlayerEngine.
 */
package com.torbenex.rtsp.core

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

private class HealthMonitorUnhealthyPlaybackRef(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    PlayerEngine::class.java,
    "handleUnhealthyPlayback",
    "handleUnhealthyPlayback(Lcom/torbenex/rtsp/core/HealthSnapshot;)V",
    0
), Function1<HealthSnapshot, Any?> {
    /**
     * The receiver must be the PlayerEngine given at construction; the call returns Unit.
     */
    override fun invoke(p1: HealthSnapshot) {
        (this.receiver as PlayerEngine).handleUnhealthyPlayback(p1)
    }
}
