/*
 * Custom backlight region as integers, empty when "rect" is missing.
 */
package com.alratia.robot.helpers.ptzHelper

data class BacklightCustomConfig(val rect: List<Int>)
