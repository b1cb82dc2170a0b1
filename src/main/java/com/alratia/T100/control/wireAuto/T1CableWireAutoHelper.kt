/*
 * Drives the cable speed so that the cable paid out keeps pace with the crawler's distance. Each
 * cycle reads both offsets from T1CableWireAutoUtil and feeds them to a PIDController3, whose
 * gains depend on whether the Gator cable was online at construction. The output is scaled by 3000
 * into a speed and sent through AllCableControlHelper. Stopping resets the wire speed.
 */
package com.alratia.T100.control.wireAuto

import android.util.Log
import com.alratia.T100.control.AllCableControlHelper
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.T100CablelInfoLiveData
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.robot.ConstantEnum.CableTypeEmun

class T1CableWireAutoHelper : T1CableWireAutoBase() {
    init {
        // The online check runs only here, at construction.
        pid = PIDController3(2.1, 0.097,  0.05)
        val cableOnline = GatorCablelInfoLiveData.getInstance().value?.cableOnline == true
        if (!cableOnline) {
            pid = PIDController3(1.1, 0.032, 0.0)
        }
    }

    private val TAG: String = "T1CableWireAutoHelper"

    override fun getPidOutPut(): Int {
        val calculateByKpi = pid?.CalculateByKpi(mCrawlerDistanceIncrement.toDouble(),
                mCableDistanceIncrement.toDouble(),  SLEEP_TIME / 1000.0) ?: 0.0
        Log.i(TAG, "======getPidOutPut: , " + "  $calculateByKpi" + "     ${mCrawlerDistanceIncrement - mCableDistanceIncrement}")
        // When the cable is ahead of the crawler, no speed is demanded, although the PID state
        // above has still advanced.
        if (mCrawlerDistanceIncrement < mCableDistanceIncrement) {
            return 0
        }

        // The output stays in PIDController3's default 0..1 range, so speeds run from 0 to 3000;
        // for example, 0.25 gives 750.
        return (calculateByKpi * 3000).toInt()
    }

    override fun showLogData(autoCarSpeed: Float, mCableCurDistance: Float, mCrawlerCurDistance: Float, outDistance: Int, carSpeedByIncrement: Float) {
        Log.i(TAG, "run:基础速度${autoCarSpeed}  爬行器距离${mCrawlerCurDistance} 爬行器圈数：${T100CrawlInfoLiveData.getInstance().value?.basePlateInfo?.wheelLaps ?: 0L} 缆车计米${mCableCurDistance} pid输出${outDistance} pid转换转速${carSpeedByIncrement}")
    }

    override fun getCableSpeedOffsetByPidOutPut(outDistance: Int): Float {
        return outDistance * 1f
    }

    override fun setCableSpeedCur(speed: Int) {
        Log.d(TAG, "setCableSpeedCur: $speed 爬行器圈数：${T100CrawlInfoLiveData.getInstance().value?.basePlateInfo?.wheelLaps}")
        // A zero request decays the last speed to two thirds instead of stopping at once; for
        // example, 900 becomes 600, then 400.
        val speed = if (speed == 0) ((mLastSpeed / 3f) * 2).toInt() else speed
        AllCableControlHelper.getInstance().setWireSpeedAuto(speed)
        mLastSpeed = speed
    }

    override fun endWireSpeedAutoSet() {
        Log.d(TAG, "endWireSpeedAutoSet: ---------------------")
        AllCableControlHelper.getInstance().resetWireSpeed()
    }

    override fun initCableAndCrawlerData() {
        autoCarSpeed = 0f

        var cableType = GatorCablelInfoLiveData.getInstance().value?.cableKind
        // Falls back to the T100 cable kind when the Gator cable is not online.
        if (GatorCablelInfoLiveData.getInstance().value?.cableOnline  != true) {
            cableType = T100CablelInfoLiveData.getInstance().value?.cableKind
        }
        if (cableType == CableTypeEmun.DolphinT_Cable) {
            Log.d(TAG, "initCableAndCrawlerData: =======111============")
            mCableRR = 20f
            mCableRadius = 0.373f
        }
        if (T1CableWireAutoUtil.curCableDistanceOffset != 0f  && T1CableWireAutoUtil.mCableDistanceOffset != 0f) {
            T1CableWireAutoUtil.mCableDistanceOffset
        }
        mCableDistanceIncrement = T1CableWireAutoUtil.curCableDistanceOffset
        mCrawlerDistanceIncrement = T1CableWireAutoUtil.curCrawlerSpeedRpmOffset
        // Clearing mLastSpeed makes the next zero-speed request send 0 rather than a decayed
        // value.
        if (mCrawlerDistanceIncrement == 0f) {
            mLastSpeed = 0
        }
    }

}
