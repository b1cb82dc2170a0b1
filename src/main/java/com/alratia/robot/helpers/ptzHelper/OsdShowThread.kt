/*
 * Runs a polling loop on its own thread that, every mSleepTime milliseconds, draws OSD text while
 * OsdEngin.appOnResume is true and samples pose and distance while OsdEngin.recordState is 1.
 * showOsd watches for record-state changes: a change to 1 calls recordBegin, which builds a
 * DepositionInfo from OsdEngin.recordTaskInfo, and a change to 0 calls recordEnd, which writes
 * that data to a ".gt" file and clears the task and OSD text. Subclasses supply initBeforeThread,
 * showHeadOsd and showNormalOsd. release sets the stop flag, and the loop exits after its current
 * sleep.
 */
package com.alratia.robot.helpers.ptzHelper

import android.util.Log
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.common.OsdEngin
import com.alratia.robot.model.DepositionData
import com.alratia.robot.model.DepositionInfo
import com.alratia.robot.model.RecordTaskInfo
import com.alratia.robot.utils.FileUtil
import com.alratia.robot.utils.NumberUtil
import com.alratia.robot.utils.PullXmlParseUtil
import com.alratia.robot.utils.SharePreferenceUtils
import com.alratia.robot.utils.camera.CameraOsdUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.Vector

/**
 * osd显示的线程，存放数据到DepositionInfo中
 */
abstract class OsdShowThread : Thread() {
    private val TAG = "BmwL2_OsdShowThread"

    protected var mRecording = false
    protected var mRecordStartTime: Long = 0

    protected var mSleepTime = 500L

    @Volatile
    private var mIsStop = false

    protected var cameraOsdUtil: CameraOsdUtil? = null

    /**
     * Starts at 0, so a thread started while recordState is 0 never calls recordEnd first.
     */
    private var mLastRecordState: Int = 0

    //管线记录点数据列表
    private var depositionInfo: DepositionInfo? = null

    //上次管线里程检测值
    private var mLastDistance: Float = -1f


    override fun run() {
        super.run()
        Log.d(TAG, "OsdShowThread Start*****************************run: $this")
        mIsStartRun = true
        // Overrides the 500 ms default before the first cycle, so the loop polls every 200 ms.
        mSleepTime = 200
        initCameraUtil()
        initBeforeThread()
        while (!mIsStop) {
            Thread.sleep(mSleepTime)

            if (OsdEngin.appOnResume)
                showOsd()

            // Sampling does not depend on appOnResume, but record-state changes are only seen
            // inside showOsd, so begin and end handling waits until the app is resumed.
            if (OsdEngin.recordState == 1)
                writeDepositionInfo()
        }
        Log.e(TAG, "run: osdThread finish!")
    }

    private fun showOsd() {

        //录制状态
        if (mLastRecordState != OsdEngin.recordState) {
            mLastRecordState = OsdEngin.recordState
            if (OsdEngin.recordState == 0)
                recordEnd()
            else if (OsdEngin.recordState == 1)
                recordBegin()
        }

        cameraOsdUtil?.setCameraKind(BaseApplication.context().isbIsCameraHk())

        //头摄像机osd显示
        if (showHeadOsd()) {
            //录像结束中
            if (OsdEngin.recordState == 2)
                showRecordEnding()

            showNormalOsd()
        }

    }


    abstract fun initBeforeThread()

    abstract fun showHeadOsd(): Boolean

    abstract fun showNormalOsd()

    /**
     * 记录结束中
     */
    protected open fun showRecordEnding() {

    }

    /**
     * 记录开始
     */
    protected open fun recordBegin() {
        Log.e(TAG, "recordBegin: ----------------")
        mRecording = true
        mRecordStartTime = System.currentTimeMillis()

        initDepositonRemind()
    }

    /**
     * Without task info, depositionInfo is left as it was, and writeDepositionInfo adds nothing if
     * it is null.
     */
    private fun initDepositonRemind() {
        if (OsdEngin.recordTaskInfo != null) {
            depositionInfo = DepositionInfo()
            depositionInfo!!.run {
                pipeDiameter = OsdEngin.recordTaskInfo?.task_pipeRadius
                inspectAddr = OsdEngin.recordTaskInfo?.task_place
                startWellNum = OsdEngin.recordTaskInfo?.task_wellStart
                endWellNum = OsdEngin.recordTaskInfo?.task_wellEnd
                inspectDirection = OsdEngin.recordTaskInfo?.task_direction ?: null
            }
        }
    }

    private fun writeDepositionInfo() {
        depositionInfo?.let {
            // A sample is added on the first cycle or when the distance has changed. A distance of
            // 12.5 on two cycles in a row gives one sample.
            if (mLastDistance == -1f || OsdEngin.cableDistance != mLastDistance) {
                val depositionData =
                    DepositionData().apply {
                        distance = OsdEngin.cableDistance
                        rollAngle = OsdEngin.poseRoll
                        courseAngle = OsdEngin.poseCourse
                        time = System.currentTimeMillis()
                        angle = OsdEngin.posePitch
                    }
                depositionInfo!!.dataList.add(depositionData)
            }
            mLastDistance = OsdEngin.cableDistance

        }

    }

    private fun writeDepositionToFile() {
        try {
            if (depositionInfo != null && OsdEngin.recordFilePath != null) {
                // Takes the text between the last "/" and the last ".". For example,
                // "/a/b/video01.mp4" gives "video01", saved as DepositionData/video01.gt under the
                // save path.
                val videoPathName = OsdEngin.recordFilePath!!.let {
                    it.substring(
                        it.lastIndexOf("/") + 1,
                        it.lastIndexOf(".")
                    )
                }
                depositionInfo!!.filePath =
                    FileUtil.getFileSavePath() + "DepositionData/" + videoPathName + ".gt"
                PullXmlParseUtil.writeDepositonData(depositionInfo)
                FileUtil.updateSystemLibFile(depositionInfo!!.filePath)
                // Cleared only after a successful write. On an exception the stack trace is
                // printed and the data is kept.
                depositionInfo = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * 记录结束
     */
    protected open fun recordEnd() {
        Log.e(TAG, "-********************--------------recordEnd: ")
        mRecording = false
        //管线记录点写入文件
        writeDepositionToFile()
        // Cleared after the write because initDepositonRemind reads it on the next recordBegin.
        OsdEngin.recordTaskInfo = null

        OsdEngin.osdHeadStrArr?.clear()
        OsdEngin.osdNormalStrArr?.clear()

        // Additional info is kept across recordings unless the OSD model is 0.
        if (SharePreferenceUtils.getOsdModel() == 0) {
            OsdEngin.osdAdditionalInfo?.clear()
        }
    }


    /**
     * Returns four empty strings unless the list has at least four entries. Entries past the
     * fourth are ignored.
     */
    protected fun getTitleArr(): Array<String> {
        val arr = arrayOf("", "", "", "")
        if (null != OsdEngin.osdAdditionalInfo && (OsdEngin.osdAdditionalInfo?.size ?: 0) >= 4) {
            arr[0] = OsdEngin.osdAdditionalInfo?.get(0) ?: ""
            arr[1] = OsdEngin.osdAdditionalInfo?.get(1) ?: ""
            arr[2] = OsdEngin.osdAdditionalInfo?.get(2) ?: ""
            arr[3] = OsdEngin.osdAdditionalInfo?.get(3) ?: ""
        }
        return arr
    }

    /**
     * Task info is exposed only while a recording is active.
     */
    protected fun getRecordTaskInfo(): RecordTaskInfo? {
        if (mRecording) {
            return OsdEngin.recordTaskInfo
        }
        return null
    }

    /**
     * 获取经纬度信息
     * @return gps
     */
    protected fun getGpsData(): DoubleArray {
        var latitude = NumberUtil.getDecimalDit(OsdEngin.latitude, 1000000)
        var longitude = NumberUtil.getDecimalDit(OsdEngin.longitude, 1000000)
        if (!OsdEngin.gpsSwitch) {
            latitude = -1.0//不显示GPS为特殊值-1
            longitude = -1.0//不显示GPS为特殊值-1
        }

        return doubleArrayOf(latitude, longitude)
    }

    private fun initCameraUtil() {
        cameraOsdUtil = CameraOsdUtil().apply {
            setOnCameraOsdShowListener { }
        }
    }

    fun release() {
        Log.d(TAG, "OsdShowThread  release: -----------------")
        // Only sets the flag and does not wait for the thread to end.
        mIsStop = true
        mIsStartRun = false
        cameraOsdUtil?.release()
    }


    var mIsStartRun = false

    protected var headShowAllTime = 9

    protected var gson = Gson()

    /**
     * Gson type for deserializing a nested Vector of OsdItem rows.
     */
    protected val type: Type = object : TypeToken<Vector<Vector<OsdItem>>>() {

    }.type
}
