/*
 * Holds the current crawler and cable values as plain fields with no logic.
 */
package com.alratia.T100.control.protocolForDrc300CableScreen

data class Drc300ScreenRuntimeState(
    val crawlerConnected: Boolean,
    val autoCableOpen: Boolean,
    val cableSpeed: Int,
    val cableTorque: Int,
    val hasAlarmMessage: Boolean,
)
