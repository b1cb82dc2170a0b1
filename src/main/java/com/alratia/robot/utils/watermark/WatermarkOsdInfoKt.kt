/*
 * Declares one shared marker string constant, exposed to Java as WatermarkOsdInfoKt.
 */
@file:JvmName("WatermarkOsdInfoKt")

package com.alratia.robot.utils.watermark

const val WATERMARK_TIME_CODE = "<TIME>"
