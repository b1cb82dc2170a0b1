/*
 * Pairs a screen control event type with the integer value reported for it.
 */
package com.alratia.T100.control.protocolForDrc300CableScreen

import com.alratia.T100.datas.drc300Cable.Drc300ScreenControlEventType

data class Drc300ScreenControlEventValue(
    val type: Drc300ScreenControlEventType,
    val value: Int,
)
