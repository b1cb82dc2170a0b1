/*
 * Opens a second UDP connection to the crawler on the Fast ports to receive angle readings, and
 * can record them to a file. Each reply of at least 11 bytes yields an angle, which is passed to
 * setData together with the time set by setRecordTime. setData writes only between startRecord and
 * stopRecord, while a PtzAngleFastUtil writer exists. getInstance gives one shared instance.
 */
package com.alratia.T100.control.protocolForT1Crawler

import android.os.SystemClock
import android.util.Log
import com.torvatec.socketlibrary.utils.BaseUdpSocketConn
import com.torvatec.socketlibrary.utils.ByteUtil
import com.torvatec.socketlibrary.utils.UdpSocketUtil
import com.alratia.T100.datas.RecordAndAngleInfo
import com.alratia.T100.ui.PtzAngleFastUtil
import com.alratia.robot.ConstantEnum.DevArgConstant
import java.io.IOException

class T1CrawlerFastHelper : BaseUdpSocketConn(
    DevArgConstant.T1_CRAWL_IP,
    DevArgConstant.T1_CRAWL_UDP_PORT_Fast,
    DevArgConstant.T1_CRAWL_UDP_DATANUM,
    DevArgConstant.T1_CRAWL_UDP_LOCALPORT_Fast
) {
    // 记录模式写入文件
    private var mWriter: PtzAngleFastUtil? = null

    init {
        initConn(object : UdpSocketUtil.OnCommandResultListener {
            override fun result(bs: ByteArray?, ip: String?) {
                // Shorter or null frames are ignored, since bytes 9 and 10 would be out of range.
                if (bs == null || bs.size < 11) {
                    return
                }
                // toUByte keeps each byte in 0..255 rather than negative. Dividing by 10 gives one
                // decimal place, so a combined value of 905 becomes 90.5.
                val angle: Float = ByteUtil.getHexFromHighAndLow(
                    bs[9].toUByte().toInt(),
                    bs[10].toUByte().toInt()
                ) / 10f
                setData(mRecordTime, angle)
            }

            override fun connectException(ex: String?) {
                Log.e("sdfsdfsfs", "connectException: $ex")
            }
        })
    }

    /**
     * The same fixed three-byte frame is sent every time, whatever the recording state.
     */
    override fun getCommand(): ByteArray {
        return byteArrayOf(0, 1, 2)
    }

    // 记录模式
    private var mStartTime: Long = 0
    @Throws(IOException::class)
    fun startRecord() {
        // Releases any earlier writer first, so calling startRecord twice does not leave a file
        // open.
        stopRecord()
        mStartTime = SystemClock.elapsedRealtime()
        mWriter =
            PtzAngleFastUtil("angle")
    }

    fun stopRecord() {
        mWriter?.release()
        mWriter = null
    }

    /**
     * Each record holds the given time, the milliseconds elapsed since startRecord and the angle.
     * Without a writer the reading is dropped.
     */
    fun setData(time: Long, angle: Float) {
        if (mWriter != null) {
            mWriter!!.setData(
                RecordAndAngleInfo(
                    time,
                    SystemClock.elapsedRealtime() - mStartTime,
                    angle
                )
            )
        }
    }

    private var mRecordTime: Long = 0
    /**
     * The value set here is passed as the time of every received reading until it is changed
     * again.
     */
    fun setRecordTime(timeInterval: Long) {
        mRecordTime = timeInterval
    }

    companion object {
        @Volatile
        private var instance: T1CrawlerFastHelper? = null
        fun getInstance(): T1CrawlerFastHelper {
            // Double-checked locking: the volatile read skips the lock once the instance exists,
            // and the second check inside the lock stops two threads from each creating one.
            return instance ?: synchronized(this) {
                 instance ?: T1CrawlerFastHelper().also { instance = it }
            }
        }
    }
}
