/*
 * Decides when the cable screen's data stream has gone silent, and turns successive received
 * snapshots into control events by comparing each field with the previous snapshot. Callers keep
 * the last snapshot and the last receive time themselves and pass them in.
 */
package com.alratia.T100.control.protocolForDrc300CableScreen

import com.alratia.T100.datas.drc300Cable.Drc300ScreenControlEventType
import com.alratia.T100.datas.drc300Cable.Drc300ScreenRecvData

internal object Drc300ScreenProtocolPolicy {
    const val RECEIVE_TIMEOUT_MS: Long = 2000L
    const val RECEIVE_TIMEOUT_CHECK_INTERVAL_MS: Long = 500L

    /**
     * Returns false before the first receive (lastReceiveTimeMs 0) and when the clock reads
     * earlier than that receive; for example, last 1000 and now 3000 give a gap of 2000, which
     * counts as timed out.
     */
    fun isReceiveTimedOut(lastReceiveTimeMs: Long, nowMs: Long): Boolean {
        return lastReceiveTimeMs > 0L &&
            nowMs >= lastReceiveTimeMs &&
            nowMs - lastReceiveTimeMs >= RECEIVE_TIMEOUT_MS
    }

    fun detectControlEvents(
        previous: Drc300ScreenRecvData?,
        current: Drc300ScreenRecvData,
    ): List<Drc300ScreenControlEventValue> {
        // An offline screen, or one with no connect time, yields no events, whatever else changed.
        if (!current.online || current.connectTime <= 0L) return emptyList()
        // A new connection (or no previous data) only reports the current power-close state.
        if (previous == null || previous.connectTime != current.connectTime) {
            return listOf(
                Drc300ScreenControlEventValue(
                    Drc300ScreenControlEventType.POWER_CLOSE_CHANGED,
                    if (current.powerClose) 1 else 0,
                ),
            )
        }

        // Adds one event per changed field, always in the order power-close, crawler power, then
        // dialog, so an unchanged snapshot yields an empty list.
        return buildList {
            if (previous.powerClose != current.powerClose) {
                add(
                    Drc300ScreenControlEventValue(
                        Drc300ScreenControlEventType.POWER_CLOSE_CHANGED,
                        if (current.powerClose) 1 else 0,
                    ),
                )
            }
            if (previous.crawlerPowerControl != current.crawlerPowerControl) {
                add(
                    Drc300ScreenControlEventValue(
                        Drc300ScreenControlEventType.CRAWLER_POWER_REQUEST,
                        current.crawlerPowerControl,
                    ),
                )
            }
            if (previous.powerOffDialogState != current.powerOffDialogState) {
                add(
                    Drc300ScreenControlEventValue(
                        Drc300ScreenControlEventType.POWER_DIALOG_CHANGED,
                        current.powerOffDialogState,
                    ),
                )
            }
        }
    }
}
