/*
 * Runs a countdown on a java.util.Timer that ticks once a second, starting at once, and runs a
 * finish task when the count reaches zero. Each post cancels the current timer, so an instance
 * runs one countdown at a time, and removeKeyTask stops it only when given the last posted key.
 * Because the first tick comes at time 0, delayTime 3 counts 2, 1, 0 and finishes after about 2
 * seconds. The four-argument form also runs a running task on each tick that does not finish.
 */
package com.alratia.T100.util

import java.util.Timer
import java.util.TimerTask

class TaskDelayHelper {
    var mKey: String? = null
    var timerTask: TimerTask? = null
    var timer: Timer? = null
    var mTasker: Runnable? = null
    var mTaskerRunning: Runnable? = null
    var mDelayTime: Long = 0

    @Synchronized
    fun postDelay(key: String, delayTime: Long, task: Runnable) {
        cancelTimer()
        mKey = key
        mDelayTime = delayTime
        mTasker = task
        timerTask = object : TimerTask() {
            override fun run() {
                // The finish task is picked under the lock but run after leaving it, so the task
                // never runs while holding this helper's lock.
                val finish = synchronized(this@TaskDelayHelper) {
                    // A tick of a timer that has been replaced does nothing.
                    if (timerTask !== this) return
                    mDelayTime--
                    if (mDelayTime <= 0) {
                        // Cancelling before the finish task runs stops any further ticks.
                        cancelTimer()
                        mTasker
                    } else null
                }
                finish?.run()
            }
        }
        // A new Timer is made on each post, since a cancelled Timer cannot schedule again.
        timer = Timer()
        timer!!.schedule(timerTask, 0, 1000)
    }

    fun postDelay(key: String, delayTime: Long, taskFinish: Runnable, taskRunning: Runnable) {
        mKey = key
        mDelayTime = delayTime
        mTasker = taskFinish
        mTaskerRunning = taskRunning
        cancelTimer()
        timerTask = object : TimerTask() {
            override fun run() {
                // With delayTime 3, the running task runs at counts 2 and 1 and the finish task
                // runs at 0.
                mDelayTime--
                if (mDelayTime <= 0) {
                    cancelTimer()
                    mTasker?.run()
                } else {
                    mTaskerRunning?.run()
                }
            }
        }
        timer = Timer()
        timer!!.schedule(timerTask, 0, 1000)
    }

    fun cancelTimer() {
        try {
            timer?.cancel()
            timerTask?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun removeKeyTask(key: String?) {
        // A null key never matches. Before any post, mKey counts as "", so an empty key matches.
        if (key != null && key == (mKey ?: "")) {
            cancelTimer()
        }
    }
}
