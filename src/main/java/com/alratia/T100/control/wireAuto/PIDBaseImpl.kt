/*
 * Holds the gains, output limits and running error sum shared by the PID controllers below. The
 * constructor copies each argument into a private field and a matching protected one that
 * subclasses read. Both calculate methods return 0.0 unless a subclass overrides them, and
 * resetError clears only the running sum.
 */
package com.alratia.T100.control.wireAuto

abstract class PIDBaseImpl(kp: Double, ki: Double, kd: Double, outMin: Double, outMax: Double) {
    private var kp = 0.0
    private var ki = 0.0
    private var kd = 0.0
    private var outMin = 0.0
    private var outMax = 0.0
    protected var totalIntegralError = 0.0
    /**
     * Open so that a subclass can replace it with its own integral accumulator.
     */
    protected open var integral : Double = 0.0

    var cyTime: Double = 0.1
    protected var Kp = 0.0
    protected var Ki = 0.0
    protected var Kd = 0.0
    protected var outputMin = 0.0
    protected var outputMax = 0.0

    var mLastError = 0.0

    open fun CalculateByKpi(target: Double, feedback: Double, deltaTime: Double): Double {
        return 0.0
    }

    open fun CalculateByKpi(target: Double, feedback: Double): Double {
        return 0.0
    }
    open fun resetError() {
        totalIntegralError = 0.0
    }


    init {
        this.kp = kp
        this.ki = ki
        this.kd = kd
        this.outMin = outMin
        this.outMax = outMax
        Kp = kp
        Ki = ki
        Kd = kd
        outputMin = outMin
        outputMax = outMax
    }
}
