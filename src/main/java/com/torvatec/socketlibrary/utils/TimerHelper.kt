/*
 * Counts ticks on a java.util.Timer and reports the count to a listener on the timer's thread
 * every mIntervalTime milliseconds. initTimer starts or restarts counting from 0, setTimePause and
 * setTimeResume freeze and unfreeze the count, and cancelTimer stops the timer and reports 0.
 */
package com.torvatec.socketlibrary.utils

import java.util.Timer
import java.util.TimerTask

class TimerHelper {

    private var mIntervalTime : Long = 1000 //默认1秒
    constructor(needTimeSecond: Boolean, listener: OnTimeChangeListener?) {
        mNeedTimeSecond = needTimeSecond
        this.listener = listener
    }
    constructor(needTimeSecond: Boolean, listener: OnTimeChangeListener?,time : Long) {
        mNeedTimeSecond = needTimeSecond
        this.listener = listener
        mIntervalTime = time
    }

    fun setTimePause() {
        mIsPause = true
    }

    fun setTimeResume() {
        mIsPause = false
    }

    // 计时
    private var mIsPause = false
    private var listener: OnTimeChangeListener? = null
    private var timer: Timer? = null
    private var timerTask: TimerTask? = null
    private var timeNum = 0

    // 是否需要每秒计时
    private var mNeedTimeSecond = false
    /**
     * 初始化计时器
     */
    fun initTimer() {
        timeNum = 0
        timerTask = object : TimerTask() {
            override fun run() {
                // Reports before incrementing, so the first tick, which has no delay, reports 0,
                // then 1, 2 and so on. While paused the same value repeats, and without
                // mNeedTimeSecond every tick reports 0.
                listener?.curentTime(timeNum)
                if (mNeedTimeSecond) {
                    if (!mIsPause) {
                        timeNum++
                    }
                    // Resets the count to 0 if it wraps past Int.MAX_VALUE.
                    if (timeNum <= 0) {
                        timeNum = 0
                    }
                }
            }
        }
        // Cancels any previous timer, so repeated initTimer calls leave only one running.
        timer?.cancel()
        timer = Timer()
        timer!!.schedule(timerTask, 0, mIntervalTime)
    }

    /**
     * 取消计时器
     */
    fun cancelTimer() {
        try {
            timer?.cancel()
            timerTask?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Runs on the caller's thread, not the timer's.
        listener?.curentTime(0)
    }

    interface OnTimeChangeListener {
        fun curentTime(time: Int)
    }
}
