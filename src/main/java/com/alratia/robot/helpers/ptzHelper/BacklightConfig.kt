/*
 * Backlight settings; custom is null when the JSON lacks a "custom" object.
 */
package com.alratia.robot.helpers.ptzHelper

data class BacklightConfig(val enable: Boolean, val mode: String, val custom: BacklightCustomConfig?)
