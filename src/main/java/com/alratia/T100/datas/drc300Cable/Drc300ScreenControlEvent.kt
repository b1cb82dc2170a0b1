/*
 * Holds one screen-control event plus its connection stamps, with a one-shot claim flag.
 */
package com.alratia.T100.datas.drc300Cable

import java.util.concurrent.atomic.AtomicBoolean

class Drc300ScreenControlEvent(
    val sequence: Long,
    val type: Drc300ScreenControlEventType,
    val value: Int,
    val connectTime: Long,
    val connectionGeneration: Long,
    val receivedAtMs: Long,
) {
    // 保证同一事件只被处理一次
    private val consumed = AtomicBoolean(false)

    /**
     * True only for the first caller across threads; every later call gets false.
     */
    fun consume(): Boolean = consumed.compareAndSet(false, true)
}
