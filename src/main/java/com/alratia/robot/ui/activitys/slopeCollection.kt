/*
 * Collects the slope timeline. The optional overlay snapshot is written next to the video first.
 * Then the slope record is inserted, and its new id is stored back on the SlopeData. After that, a
 * SensorData sample is emitted into the collector every 100 ms. Each sample is tagged with that
 * id, which stopSlopeCollectionCleanup later uses to check for a record and to query the samples
 * for the CSV.
 */
package com.alratia.robot.ui.activitys

import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.helper.dao.SensorData
import com.alratia.robot.helper.dao.SlopeData
import com.alratia.robot.utils.HmxConstant
import com.alratia.robot.utils.OverlaySnapshot
import com.alratia.robot.utils.toDoubleNotNaN
import com.licheedev.myutils.LogPlus
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

/**
 * 坡度时间线采集：先写入坡度记录，然后每 100ms 发射一次当前传感器采样。
 */
suspend fun slopeCollectionBody(
    slopeSensor: FlowCollector<SensorData>,
    overlaySnapshot: String?,
    slope: SlopeData,
    videoPath : String,
    model: HmxMainViewModel,
) {
    // 写水印快照，失败只记录日志
    overlaySnapshot?.let { snapshot ->
        try {
            // A snapshot failure must not stop collection, so any Throwable is only logged.
            OverlaySnapshot.write(videoPath, snapshot)
        } catch (e: Throwable) {
            LogPlus.e("保存水印快照失败：${e.message}")
        }
    }
    val sdId = HmiUipAppConstants.dbHelper.insertSlopeData(slope)
    // The caller reads this id after collection stops and skips the CSV export when it is not
    // positive.
    slope.sdId = sdId

    // The loop is bounded only by Int.MAX_VALUE iterations, so it normally ends when its coroutine
    // is cancelled at the delay.
    repeat(Int.MAX_VALUE) {
        //时间由一开始到停止录制获取的总时间相乘1000
        val time = model.videoInfo.value?.recordTimeNum?.times(1000) ?: 0L

        //Robot 机器人的XY传感器数据集合
        val ptzPitch = model.mPtzPitchAngleLiveData.value.toDoubleNotNaN()
        val ptzRoll = model.mPtzRollAngleLiveData.value.toDoubleNotNaN()

        //Robot 机器人的坡度与方向角
        val jsonRobot = model.t100CrawlInfo.value
        val basePlatePitch = jsonRobot?.basePlateInfo?.posePitch.toDoubleNotNaN()
        val basePlateRoll = jsonRobot?.basePlateInfo?.poseRoll.toDoubleNotNaN()
        val poseCourse = model.t100CrawlInfo.value?.basePlateInfo?.poseCourse.toDoubleNotNaN()

        //里程数
        val distance = HmxConstant.curRelativeDistance
        //电缆长度
        val jsonCableT1 = model.cableT1Info.value
        // For example, distanceNum 2500 and jimiOffset 500 give (2500 + 500) / 1000.0 = 3.0.
        // Missing cable info gives 0.0.
        val cableT1Number =
            if (jsonCableT1 != null) ((jsonCableT1.distanceNum + jsonCableT1.jimiOffset)/1000.0) else 0.0

        // videoTime is the record time multiplied by 1000, so 12 becomes 12000, and no video info
        // gives 0.
        val data = SensorData(
            sdId = sdId,
            videoTime = time,
            ptzPitchAngle = ptzPitch,
            ptzRollAngle = ptzRoll,
            crawlPitchAngle = basePlatePitch,
            crawlRollAngle = basePlateRoll,
            courseAngle = poseCourse,
            distance = distance,
            absDistance = cableT1Number
        )

        slopeSensor.emit(data)

        // Sets the sampling rate to about ten samples per second, plus the time spent building and
        // emitting each sample.
        delay(100L)
    }
}
