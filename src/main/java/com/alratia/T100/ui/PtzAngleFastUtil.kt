/*
 * Logs PTZ roll-angle samples to a timestamped text file in the Debug folder without making
 * callers wait. setData puts each sample in a queue. A background thread started in init polls
 * that queue every 10 ms and writes one line per sample: record time, current time and roll angle.
 * release only sets a stop flag, and the thread closes the writer after the queue has been
 * emptied.
 */
package com.alratia.T100.ui

import com.alratia.T100.datas.RecordAndAngleInfo
import com.alratia.T100.util.TextStreamWriter
import com.alratia.robot.utils.FileUtil
import com.alratia.robot.utils.TimeUtil

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PtzAngleFastUtil(fix: String) {
    private val TAG = "PtzAngleFastUtil"
    @Volatile
    private var mIsStop: Boolean = false
    private val mQueue = ConcurrentLinkedQueue<RecordAndAngleInfo>()
    private var mWriter: TextStreamWriter? = null
    private val executorService: ExecutorService = Executors.newFixedThreadPool(4)
    init {
        initWriter(fix)
        initWriterThread()
    }

    private fun initWriterThread() {
        Thread {
            try {
                // Keeps writing until stopped and the queue has been drained
                do {
                    if (mQueue.size > 0) {
                        val info = mQueue.poll()
                        mWriter?.writeData("${info.recordTime} ${info.curTime} ${info.ptzRollAngle}")
                    }
                    Thread.sleep(10)
                } while (!mIsStop || mQueue.size != 0)
                writerRelease()
            } catch (e: Throwable) {
                throw e
            }
        }.start()
    }

    private fun writerRelease() {
        mWriter?.release()
        mWriter = null
    }

    private fun initWriter(fix: String) {
        mWriter?.release()
        mWriter = null

        mWriter = TextStreamWriter(FileUtil.getFileSavePath() + "Debug/" + TimeUtil.getTimeNum() + "RecordPtzAngle_" + fix + ".txt")
    }

    fun setData(data: RecordAndAngleInfo) {
        mQueue.add(data)
    }

    fun release() {
        mIsStop = true
    }
}
