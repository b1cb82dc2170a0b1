/*
 * Where a shutdown request came from; the coordinator uses it only in its logs.
 */
package com.alratia.robot.utils

enum class Drc300ShutdownSource {
    CABLE_POWER_BUTTON,
    SCREEN_COMMAND
}
