/*
 * Keeps shared state in a companion object that relates crawler wheel movement to cable length,
 * for automatic cable handling. The setters for crawlerSpeedRate and crawlerWheelSize raise
 * mNeedResetSpeed when a change is large enough, and the wheel size is also passed to the cable
 * helper. While mCurCrawlerAction is action_Down, curCrawlerSpeedRpmOffset turns wheel laps into a
 * distance and, when the lap count is zero or has dropped, records the current cable length.
 * curCableDistanceOffset returns 0 until that length has been recorded, so it depends on
 * curCrawlerSpeedRpmOffset being read first. setCrawlerSpeedLevel stores a level that
 * cableSpeedInLijuModel maps to a fixed speed table.
 */
package com.alratia.T100.control.wireAuto

import android.util.Log

import com.alratia.T100.control.AllCableControlHelper
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.T100CablelInfoLiveData
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.robot.utils.SharePreferenceUtils
import kotlin.math.abs

class T1CableWireAutoUtil {



    companion object {


        /**
         * Both distance getters return 0 unless this equals ControlArgs.action_Down.
         */
        var mCurCrawlerAction: Int = 0
        var mCableDistanceOffset: Float = 0f
        /**
         * Both setters below can raise this flag, but nothing in this object clears it.
         */
        var mNeedResetSpeed: Boolean = true

        /** 线速度大小 */
        private var mCrawlerSpeedLevel: Int = 0


        /**
         * Holds the lap count from the previous read of curCrawlerSpeedRpmOffset, so a smaller new
         * count can be treated as a counter reset.
         */
        private var mLastLaps: Long = 0

        var crawlerSpeedRate: Float = 1f
            set(value) {
                // A change of 0.05 or less is dropped and the old rate is kept, so 1.0 to 1.04
                // stays at 1.0.
                if (abs(1f * value - field) <= 0.05) {
                    return
                }
                if (value != field) {
                    // Only a jump of at least 0.35 asks for a speed reset, so 1.0 to 0.6 sets the
                    // flag while 1.0 to 0.8 stores 0.8 without setting it.
                    if (abs(1f * value - field) >= 0.35f) {
                        this.mNeedResetSpeed = true
                    }
                }
                field = value
            }


        var crawlerWheelSize: Int = 65

            set(value) {
                if (value != field) {
                    this.mNeedResetSpeed = true
                }
                field = value
                // The helper is called on every assignment, even when the value has not changed.
                AllCableControlHelper.getInstance()
                    .setCrawlerWheelSize(crawlerWheelSize)
            }


        /**
         * Divides the wheel size by 1000, so 65 gives 0.065; the result is multiplied by PI in the
         * lap distance.
         */
        private fun getWheelCaculate(): Float {
            return crawlerWheelSize / 1000f
        }


        /**
         * The value -1000 marks the length as not yet recorded, and curCableDistanceOffset returns
         * 0 while it stays at that value.
         */
        var mCurCableDistance = -1000.0f// 电缆当前长度


        /**
         * Reading this has side effects: it updates mLastLaps and may record mCurCableDistance
         * again.
         */
        val curCrawlerSpeedRpmOffset: Float
            get() {

                if (mCurCrawlerAction != ControlArgs.action_Down) {
                    return 0f
                }
                // 当前电机转了多少圈
                var curLaps: Long = 0
                T100CrawlInfoLiveData.getInstance().value?.let {
                    curLaps = it.basePlateInfo?.wheelLaps ?: 0L

                }

                // A negative lap count returns 0 and leaves mLastLaps unchanged.
                if (curLaps < 0) {
                    return 0f
                }

                //只要没转或者转的圈数变小了，那么说明值设置了，要重新记录当前距离
                if (curLaps == 0L || curLaps < mLastLaps) {
                    // The gator reading is used first, and the T100 reading replaces it when the
                    // gator cable is not online; a missing reading counts as 0.
                    mCurCableDistance = (GatorCablelInfoLiveData.getInstance().value?.distanceNum ?: 0L) / 1000f
                    if (GatorCablelInfoLiveData.getInstance().value?.cableOnline != true) {
                        var len: Long = T100CablelInfoLiveData.getInstance().value?.distanceNum ?: 0L
                        mCurCableDistance = len / 1000f
                    }



                }

                // For example, 200 laps with a wheel size of 65 gives 200/10 × PI × 0.065 ≈ 4.08.
                var lap = abs(curLaps / 10f) * Math.PI * getWheelCaculate()
                mLastLaps = curLaps
                return lap.toFloat()

            }


        val curCableDistanceOffset: Float
            get() {

                if (mCurCableDistance == -1000.0f) {
                    return 0f
                }

                if (mCurCrawlerAction != ControlArgs.action_Down) {
                    return 0f
                }


                var len: Long = GatorCablelInfoLiveData.getInstance().value?.distanceNum ?: 0L

                if (GatorCablelInfoLiveData.getInstance().value?.cableOnline != true) {
                    len = T100CablelInfoLiveData.getInstance().value?.distanceNum ?: 0L
                }

                // The absolute value keeps the result positive in either direction, so a reading
                // of 15500 against a recorded 12.0 gives 3.5.
                return abs(len / 1000f - mCurCableDistance)

            }


        fun setCrawlerSpeedLevel(level: Int) {
            mCrawlerSpeedLevel = level
            Log.d("setWireSpeedAuto","000===="+ mCrawlerSpeedLevel +"===================setCrawlerSpeedLevel: "+cableSpeedInLijuModel )

            // The level reaches the cable helper only when auto take is on, the preference selects
            // the Liju model and the gator info reports hasLijuModel; otherwise it is only stored.
            if (AllCrawlerControlHelper.getInstance().isCableAutoTake && SharePreferenceUtils.getIsAtuoWireTakeUseLijuModel()){
                GatorCablelInfoLiveData.getInstance().value?.let {
                    if (it.hasLijuModel){
                        AllCableControlHelper.getInstance().setCrawlerSpeedLevel(mCrawlerSpeedLevel)
                    }
                }


            }
        }

        /**
         * Each band covers 10 levels, so level 35 gives 1230; levels of 10 or less, including zero
         * and negative ones, give 270, and levels above 90 give 2880.
         */
        val cableSpeedInLijuModel: Int
            get() {
                if (mCrawlerSpeedLevel <= 10) {
                    return 270
                }
                if (mCrawlerSpeedLevel <= 20) {
                    return 750
                }
                if (mCrawlerSpeedLevel <= 30) {
                    return 900
                }
                if (mCrawlerSpeedLevel <= 40) {
                    return 1230
                }
                if (mCrawlerSpeedLevel <= 50) {
                    return 1500
                }
                if (mCrawlerSpeedLevel <= 60) {
                    return 1800
                }
                if (mCrawlerSpeedLevel <= 70) {
                    return 2010
                }
                if (mCrawlerSpeedLevel <= 80) {
                    return 2370
                }
                if (mCrawlerSpeedLevel <= 90) {
                    return 2600
                }
                return 2880
            }


    }

}
