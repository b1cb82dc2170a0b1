/*
 * Runs a background loop that refreshes the cable and crawler readings, sends the previous cycle's
 * speed to the cable, and then derives the next speed from a PID output. Subclasses supply the
 * data refresh, the PID output, the speed mapping, the speed command, the logging and the
 * shutdown. The loop repeats until mIsStop is set and then calls endWireSpeedAutoSet. A speed
 * computed in one cycle is applied at the start of the next one, SLEEP_TIME later.
 */
package com.alratia.T100.control.wireAuto

import kotlin.math.abs

abstract class T1CableWireAutoBase : Thread() {

    private var mLastShowTime: Long = 0L
    private var carSpeedByIncrement: Float = 0f
    var autoCarSpeed: Float = 0f
    var pid: PIDBaseImpl? = null
    var SLEEP_TIME = 200L

    var mCableDistanceIncrement = 0f
    var mCableCurDistance = 0f
    var mCrawlerDistanceIncrement = 0f
    /**
     * Volatile so that a stop request from another thread is seen by the loop.
     */
    @Volatile
    var mIsStop = false
    var mCableRR = 60f


    var mCableRadius = 0.075f


    internal var mLastSpeed: Int = 0

    protected open fun beforeStart() {

    }

    fun resetBaseSpeed() {
        autoCarSpeed = 0f
    }

    override fun run() {
        super.run()
        beforeStart()
        while (!mIsStop) {
            initCableAndCrawlerData()
            // A value of -10000 marks a missing cable distance. In that case the speed and PID
            // state are cleared and the loop waits one second.
            if (mCableCurDistance == -10000F) {
                mLastSpeed = 0
                pid?.resetError()
                carSpeedByIncrement = 0f
                setCableSpeedCur(0)
                sleep(1000)
            } else {
                if (mCrawlerDistanceIncrement == 0f) {
                    pid?.resetError()
                }
                // Applies the speed computed in the previous cycle before computing the next one.
                autoCarSpeed = carSpeedByIncrement
                setCableSpeedCur(abs(autoCarSpeed.toInt()))
                val pidOutPut = getPidOutPut()
                carSpeedByIncrement = getCableSpeedOffsetByPidOutPut(pidOutPut)
                // Logs at most once per second.
                if (System.currentTimeMillis() - mLastShowTime >= 1000) {
                    showLogData(autoCarSpeed, mCableDistanceIncrement, mCrawlerDistanceIncrement, pidOutPut, carSpeedByIncrement)
                    mLastShowTime = System.currentTimeMillis()
                }

                sleep(SLEEP_TIME)
            }
        }
        endWireSpeedAutoSet()
    }


    private fun CalcLineSpeed(robotWalkSpeed: Float, cableRR: Float, cableRadius: Float): Int {
        return (robotWalkSpeed * 60 / (2 * Math.PI * cableRadius) * cableRR).toInt()
    }

    /**
     * 轮胎周长=轮胎直径*Π
     * @return 车轮转速 RPM rev/min
     */
    protected fun LineSpeedToRPM(lineSpeed: Double, carR: Double, carRR: Int): Double {
        // For example, lineSpeed 1.0 with carR 0.5 and carRR 1 gives 1 / 3.1416 × 60, about 19.1.
        return (lineSpeed / (2 * Math.PI * carR) * 60) * carRR
    }

    abstract fun showLogData(autoCarSpeed: Float, mCableCurDistance: Float, mCrawlerCurDistance: Float, outDistance: Int, carSpeedByIncrement: Float)

    abstract fun getCableSpeedOffsetByPidOutPut(outDistance: Int): Float

    abstract fun setCableSpeedCur(speed: Int)

    abstract fun endWireSpeedAutoSet()

    abstract fun initCableAndCrawlerData()

    abstract fun getPidOutPut(): Int

}
