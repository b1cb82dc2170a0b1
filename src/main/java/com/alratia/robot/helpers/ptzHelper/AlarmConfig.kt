/*
 * Day-and-night alarm settings, holding only the action type as text.
 */
package com.alratia.robot.helpers.ptzHelper

data class AlarmConfig(val actionType: String)
