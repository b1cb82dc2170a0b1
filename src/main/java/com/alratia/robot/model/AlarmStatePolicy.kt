/*
 * Decides alarm conditions from pressure, roll and emergency-stop readings; pressure and roll
 * alarms also need warnings enabled and the source online, and a NaN reading never alarms.
 */
package com.alratia.robot.model

/**
 * 统一管理告警状态判定规则。
 */
object AlarmStatePolicy {
    const val MIN_PRESSURE = 0.1f
    const val MAX_PRESSURE = 2.5f

    /**
     * Bounds are exclusive, so 0.1 and 2.5 are normal; infinities and NaN never count as abnormal.
     */
    private fun isAbnormalPressure(pressure: Float) =
        pressure.isFinite() &&
            (pressure < MIN_PRESSURE || pressure > MAX_PRESSURE)

    /**
     * Checks pressure1 first; (1.0, 3.0) returns 3.0, and null comes back if neither is abnormal.
     */
    fun getAbnormalPressure(pressure1: Float, pressure2: Float): Float? =
        listOf(pressure1, pressure2).firstOrNull(::isAbnormalPressure)

    fun isPressureAlarm(
        pressure: Float,
        warningEnabled: Boolean,
        deviceOnline: Boolean,
        protocolSupported: Boolean,
    ) = warningEnabled &&
        deviceOnline &&
        protocolSupported &&
        isAbnormalPressure(pressure)

    fun isRollAlarm(
        angle: Float,
        maxAbsAngle: Float,
        warningEnabled: Boolean,
        crawlerOnline: Boolean,
    ) = warningEnabled &&
        crawlerOnline &&
        !angle.isNaN() &&
        (angle < -maxAbsAngle || angle > maxAbsAngle)

    fun isEmergencyAlarm(emergencyStopState: Int, cableOnline: Boolean) =
        cableOnline && emergencyStopState == 1
}
