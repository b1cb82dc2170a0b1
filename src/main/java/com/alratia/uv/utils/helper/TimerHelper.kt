/*
 * Runs a repeating counter on a java.util.Timer thread that reports the current count to a
 * listener every interval and counts up only while not paused. initTimer resets the count to 0 and
 * replaces any running timer, and cancelTimer stops it and reports 0.
 */
package com.alratia.uv.utils.helper

import java.util.Timer
import java.util.TimerTask

class TimerHelper {
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    private var mIsPause = false
    private var listener: OnTimeChangeListener? = null
    private var timeNum = 0
    private var mIntervalTime: Long = 1000 //间隔时间

    constructor(listener: OnTimeChangeListener?) {
        this.listener = listener
    }

    constructor(listener: OnTimeChangeListener?, time: Long) {
        this.listener = listener
        this.mIntervalTime = time
    }

    fun setTimePause() {
        mIsPause = true
    }

    fun setTimeResume() {
        mIsPause = false
    }

    fun initTimer() {
        timeNum = 0
        timerTask = object : TimerTask() {
            //计时器任务
            override fun run() {
                if (listener != null) {//回调接口
                    // Reports before incrementing, so the first callback, which fires immediately,
                    // gets 0, and the next one gets 1.
                    listener!!.curentTime(timeNum)
                }

                // While paused, callbacks keep firing every interval with the same value.
                if (!mIsPause) {
                    timeNum++
                }
                if (timeNum <= 0) {
                    timeNum = 0
                }
            }
        }
        // Cancels any previous timer so that repeated initTimer calls don't leave two tasks
        // counting.
        timer?.cancel()
        timer = Timer()
        timer!!.schedule(timerTask, 0, mIntervalTime)
    }

    fun cancelTimer() {
        try {
            if (timer != null) {
                timer!!.cancel()
            }
            if (timerTask != null) {
                timerTask!!.cancel()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (listener != null) {
            listener!!.curentTime(0)
        }
    }

    interface OnTimeChangeListener {
        fun curentTime(time: Int)
    }
}
