package com.alratia.robot.utils

/**
 * Turns the L2 crawler's scaled readings (raw * 0.1) into amperes and volts. The board sends them
 * already in those units, so each reading is taken as it comes, never below zero.
 */
object DeviceValueUtil {
    private fun reading(value: Float): Float = if (value < 0f) 0f else value

    fun getCrawlElectric36Iadc(value: Float): Float = reading(value)
    fun getCrawlLeftRightElectric(value: Float): Float = reading(value)
    fun getCrawl12VElectric(value: Float): Float = reading(value)
    fun getCrawl36VVoltage(value: Float): Float = reading(value)
    fun getCrawl36VVoltageWuShua(value: Float): Float = reading(value)
    fun getLiftWorkElectric(value: Float): Float = reading(value)
    fun getLiftMotorElectric(value: Float): Float = reading(value)
    fun getPtz12VElectric(value: Float): Float = reading(value)
    fun getPtzPitchElectric(value: Float): Float = reading(value)
    fun getPtzRollElectric(value: Float): Float = reading(value)
    fun getPtzLightElectric(value: Float): Float = reading(value)
    fun getPtzPEHeaterElectric(value: Float): Float = reading(value)
    fun getLightBackElectric(value: Float): Float = reading(value)
    fun getLightBottomElectric(value: Float): Float = reading(value)
    fun getLightTopElectric(value: Float): Float = reading(value)
}
