/*
 * Proportional-integral controller. Each call adds the raw error to the shared running sum and
 * combines it with Kp and Ki, then clamps the result to outputMin..outputMax. No derivative term
 * or time step is used.
 */
package com.alratia.T100.control.wireAuto

class PIDController(var p: Double, var i: Double, var d: Double, var min: Double, var max: Double) : PIDBaseImpl(p, i, d, min, max) {
    private var lastTime = 0L


    override fun CalculateByKpi(target: Double, feedback: Double): Double {
        val error = target - feedback
        totalIntegralError += error

        var dlPID = (Kp * error + Ki * totalIntegralError)
        if (System.currentTimeMillis() - lastTime >= 1000) {
            lastTime = System.currentTimeMillis()
        }

        if (dlPID > outputMax) {
            return outputMax
        } else if (dlPID < outputMin) {
            return outputMin
        }
        return dlPID
    }


}
