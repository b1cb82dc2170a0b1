/*
 * Time-scaled PID controller. The integral grows by error times deltaTime, and the derivative
 * divides the change in error by deltaTime, so deltaTime must be non-zero. The result is negated
 * and not clamped, and every call logs its inputs and output.
 */
package com.alratia.T100.control.wireAuto

import android.util.Log

class PIDController2(p: Double, i: Double, d: Double, outMin: Double, outMax: Double) : PIDBaseImpl(p, i, d, outMin, outMax) {
    private var prevError = 0.0
    private var p = p
    private var i = i
    private var d = d
    private var outMin = outMin
    private var outMax = outMax

    override fun CalculateByKpi(targetCrawlerDis: Double, feedbackCableDis: Double, deltaTime: Double): Double {
        val error = targetCrawlerDis - feedbackCableDis
        // 积分
        totalIntegralError += error * deltaTime
        // 微分
        val errorDiff = (error - prevError) / deltaTime

        // Stored only after the derivative is computed, so the next call compares against this
        // error.
        prevError = error

        var output = Kp * error + Ki * totalIntegralError + Kd * errorDiff
        Log.e("iew8sflsdfdsl", "crawlerdfsdfsdf CalculateByKpi:error = ${error}, targetCrawlerDis =${targetCrawlerDis}  " +
                "feedbackCableDis = ${feedbackCableDis}  pidOut = ${output}")
        return -output
    }



}
