/*
 * Drives a pan-tilt head through a three-position photo sequence for pipe diameter measurement,
 * and pauses or resumes video recording around it. startMeasure launches one IO coroutine. It
 * sends PTZ command keys through a caller-supplied callback and polls rolAngleData and
 * pitchAngleData, which are fed from outside, until the head reaches and settles in each target
 * window. It then asks for a photo and waits on photoChancel for that exact path. The roll angle
 * at each capture is kept in mAngleInCapture, and waitForStableAngle gives up early once
 * measureJob is no longer active.
 */
package com.alratia.robot.ui.fragments.measure

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.helper.ControlArgs.Companion.dev_Close
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.pipemeasurelibrary.main.PipeMeasureUtil
import com.alratia.robot.model.MainCaptureDoneLiveData
import com.alratia.robot.model.MainDevOperatorLivedata
import com.alratia.robot.ui.dialogs.picMeasure.MeasureConstant.Companion.cameraInitTheta
import com.alratia.robot.ui.dialogs.picMeasure.MeasureConstant.Companion.measurePipeDiameterPath1
import com.alratia.robot.ui.dialogs.picMeasure.MeasureConstant.Companion.measurePipeDiameterPath2
import com.alratia.robot.ui.dialogs.picMeasure.MeasureConstant.Companion.measurePipeDiameterPath3
import com.alratia.robot.ui.dialogs.picMeasure.MeasurePipeDiameterViewModel.Companion.key_Ptz_AutoFocuse
import com.alratia.robot.ui.dialogs.picMeasure.MeasurePipeDiameterViewModel.Companion.key_Ptz_Laser_OFF
import com.alratia.robot.ui.dialogs.picMeasure.MeasurePipeDiameterViewModel.Companion.key_Ptz_Laser_ON
import com.alratia.robot.ui.dialogs.picMeasure.MeasurePipeDiameterViewModel.Companion.key_Ptz_MoveLeft
import com.alratia.robot.ui.dialogs.picMeasure.MeasurePipeDiameterViewModel.Companion.key_Ptz_MoveRight
import com.alratia.robot.ui.dialogs.picMeasure.MeasurePipeDiameterViewModel.Companion.key_Ptz_Reset
import com.alratia.robot.ui.dialogs.picMeasure.MeasurePipeDiameterViewModel.Companion.key_Ptz_Stop
import com.alratia.robot.ui.dialogs.picMeasure.MeasurePipeDiameterViewModel.Companion.key_Ptz_ToTop
import com.alratia.robot.ui.dialogs.picMeasure.MeasurePipeDiameterViewModel.Companion.key_Ptz_setMoveToAngle120
import com.alratia.robot.ui.dialogs.picMeasure.MeasurePipeDiameterViewModel.Companion.key_Ptz_setMoveToAngle240
import com.alratia.robot.ui.dialogs.picMeasure.MeasurePipeDiameterViewModel.Companion.key_Ptz_setSpeedMid
import com.alratia.robot.ui.dialogs.picMeasure.MeasurePipeDiameterViewModel.Companion.key_Ptz_setSpeedMin
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.licheedev.myutils.LogPlus

import java.io.File

import kotlin.math.abs
import kotlin.math.absoluteValue

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

class DiameterMeasureViewModel : ViewModel() {
    val TAG = this.javaClass.simpleName

    /**
     * Roll and pitch readings of the head; the measurement coroutine only polls their current
     * value and treats a null as 0f.
     */
    val rolAngleData = MutableLiveData<Float>()
    val pitchAngleData = MutableLiveData<Float>()

    /**
     * Created with the default capacity, so it is a rendezvous channel: each send of a finished
     * photo path suspends until startMeasure's receive takes it.
     */
    val photoChancel = kotlinx.coroutines.channels.Channel<String>()
    val photoPath = MainCaptureDoneLiveData.instance


    val measureEnd = MutableLiveData(false)
    val videoState = VideoPreviewStateLiveData.getInstance()
    val recordEvent = MainDevOperatorLivedata.getInstance()

    /**
     * Handle of the coroutine launched by startMeasure; waitForStableAngle reads it to leave its
     * loop once the job is cancelled or finished.
     */
    var measureJob: Job? = null

    /**
     * Turns the laser off directly through the control helper, then asks for a recording pause
     * only when recordState is 2 and the auto-pause switch is on.
     */
    fun measureEnd() {

        AllCrawlerControlHelper.getInstance().setPtzLaserSwitch(dev_Close)

        videoState.value?.let {
            if (it.recordState == 2 && HmiSharePreferenceUtils.getSwitchAutoPause()) {
                // copy keeps every other operator field as it is; if recordEvent has no value yet,
                // the result written is null.
                recordEvent.value = recordEvent.value?.copy(recordPauseOperator = true)
            }
        }
    }

    /**
     * Counterpart of measureEnd: with recordState 0 and auto-pause enabled it posts a copy with
     * recordResumeOperator set.
     */
    fun measureStart() {
        videoState.value?.let {
            if (it.recordState == 0 && HmiSharePreferenceUtils.getSwitchAutoPause()) {
                recordEvent.value = recordEvent.value?.copy(recordResumeOperator = true)
            }
        }
    }

    /**
     * 计算两个角度之间的最短差值
     * 例如：359° 和 5° 的差值应该是 6°，而不是 354°
     */
    private fun getAngleDiff(angle1: Float, angle2: Float): Float {
        // Both inputs are expected in 0..360, so the raw gap is at most 360. For example, 10° and
        // 200° give 190, which becomes 170.
        var diff = abs(angle1 - angle2)
        if (diff > 180f) {
            diff = 360 - diff
        }
        return diff
    }

    /**
     * 等待角度稳定的辅助方法，超时时间 12 秒
     * @param targetRolRange 目标横向角度范围
     * @param targetRolRange2 可选的备用横向角度范围
     */
    private suspend fun waitForStableAngle(
        targetRolRange: ClosedFloatingPointRange<Float>,
        targetRolRange2: ClosedFloatingPointRange<Float>? = null
    ) {
        // On timeout the loop only logs and returns, so the caller goes on to capture at whatever
        // angle the head holds.
        val timeout = 12000L
        // -999 marks "no previous sample": the >= -180 guards below make the first pass never
        // count as stable.
        var lastRol = -999f
        var lastPitch = -999f
        var startTime = System.currentTimeMillis()
        var checkCount = 0 // 采样计数
        // With the first pass only seeding lastRol and lastPitch, the earliest exit is on the
        // fourth sample: 3 × 350 ms of polling plus the 300 ms settle, about 1.35 s.
        val requiredChecks = 3 // 需要连续满足3次才算稳定

        while (true) {
            if (System.currentTimeMillis() - startTime >= timeout) {
                LogPlus.e(TAG, "停稳判定超时，当前: Rol=${rolAngleData.value}, Pitch=${pitchAngleData.value}")
                break
            }
            
            if (measureJob?.isActive == false) break

            val currentRol = rolAngleData.value ?: 0f
            val currentPitch = pitchAngleData.value ?: 0f

            // 1. 判断 Rol 是否在目标区间
            val inRange1 = targetRolRange.contains(currentRol)
            // The second range lets one call accept a window that wraps past 360, as the 0° stage
            // does with 0..10 and 350..360.
            val inRange2 = targetRolRange2?.contains(currentRol) ?: false
            val rolInTarget = inRange1 || inRange2

            // 2. 计算 Rol 是否稳定 (使用最短夹角差)
            val rolStandBy = lastRol >= -180f && getAngleDiff(currentRol, lastRol) < 0.1f

            // 3. 计算 Pitch 是否稳定，直接做差值
            val pitchStandBy = lastPitch >= -180f && abs(currentPitch - lastPitch) < 0.1f

            if (rolInTarget && rolStandBy && pitchStandBy) {
                checkCount++
                if (checkCount >= requiredChecks) {
                    LogPlus.d(TAG, "云台双轴已在目标范围内停稳: Rol=$currentRol, Pitch=$currentPitch")
                    delay(300) // 稳定后多停一会
                    break
                }
            } else {
                // A single out-of-range or moving sample resets the streak, so the three hits must
                // be consecutive.
                checkCount = 0 // 只要有一个不满足，归零重新开始采样
            }

            lastRol = currentRol
            lastPitch = currentPitch
            
            delay(350)
        }
    }

    /**
     * Roll angle read at each of the three captures: index 0 for the top shot, 1 near 120°, 2 near
     * 240°.
     */
    internal var mAngleInCapture = FloatArray(3)

    /**
     * 清理所有的拍照图片
     */
    fun deleteAllFile() {
        // File.delete just returns false for a missing file, so this is harmless on the first run.
        // It clears the previous run's photos before any capture is requested.
        val file1 = File(measurePipeDiameterPath1)
        file1.delete()
        val file2 = File(measurePipeDiameterPath2)
        file2.delete()
        val file3 = File(measurePipeDiameterPath3)
        file3.delete()
    }

    /**
     * 标定相机视角参数
     * 这里标定一下相机初始视角
     */
    fun calibrateCameraView() {

        // A cameraInitTheta of 0.0 stands for "not yet calibrated", so the calibration result is
        // computed once and then reused on later calls.
        val mPipeMeasure = PipeMeasureUtil.iniPipeMeasure()
        if (cameraInitTheta == 0.0) {
            cameraInitTheta = mPipeMeasure.calibrateCameraView(36.0, 20.0)
        }
    }

    /**
     * 执行管径测量的主流程套壳
     * 这个流程是在后台协程中执行的
     * @param onTakePhotoCallback 拍照回调，返回照片路径
     * @param onMeasureEventCallback 测量事件回调，返回事件类型
     */
    fun startMeasure(onTakePhotoCallback: (String) -> Unit,onMeasureEventCallback:(Int)->Unit) {
            // Runs on Dispatchers.IO, so both callbacks are invoked off the main thread;
            // cancelling measureJob ends the sequence at the next delay, receive or isActive
            // check.
            measureJob = viewModelScope.launch(Dispatchers.IO){
            LogPlus.w("开始执行管径测量流程 ${T100CrawlInfoLiveData.getInstance().value?.protocolType.toString()}")
            // Removing old files first means a file at a capture path can only come from this run.
            deleteAllFile()

            // 第一阶段，开启云台激光，并等待停稳在0°/360°
            onMeasureEventCallback(key_Ptz_Laser_ON)
            delay(500)
            onMeasureEventCallback(key_Ptz_ToTop)
            delay(1000)
            // 使用辅助方法等待停稳在 0 或 360 附近
            Log.d(TAG, "startMeasure: 001")

            // Accepts either side of 0° because the roll reading wraps, so "top" can read as 3° or
            // 358°.
            waitForStableAngle(0f..10f, 350f..360f)

            Log.d(TAG, "startMeasure: 002")
            mAngleInCapture[0] = rolAngleData.value ?: 0f
            onTakePhotoCallback(measurePipeDiameterPath1)

            Log.d(TAG, "startMeasure: 003")
            while (isActive) {
                // Waits up to 3 s for the capture-done path. On a timeout (null) or a path for
                // another shot, the same photo is requested again, and this repeats until the
                // matching path arrives.
                val path = withTimeoutOrNull(3000) { photoChancel.receive() }
                if (path == measurePipeDiameterPath1) break
                onTakePhotoCallback(measurePipeDiameterPath1)
            }



            // 第二阶段，转动到120度位置
            Log.d(TAG, "startMeasure: 004")
            // The head turns continuously while this loop polls every 100 ms. The half-open
            // 100..<140 window stops it in the first reading near 120° rather than at an exact
            // value.
            onMeasureEventCallback(key_Ptz_MoveRight)
            while (isActive) {
                val currentAngle = rolAngleData.value?.toDouble() ?: 0.0
                if (currentAngle in 100.0..<140.0) {
                    break
                }
                delay(100)
            }
            onMeasureEventCallback(key_Ptz_Stop)
            // The events reach the main screen through postValue, which keeps only the last
            // value posted before it runs: the next one waits.
            delay(500)
            //判断协议类型
            val pType = T100CrawlInfoLiveData.getInstance().value
            // When no crawler info is present or protocolType is anything other than 2, the head
            // is nudged by timed moves. Protocol 2 gets a single go-to-angle command instead.
            if (pType == null || pType.protocolType != 2) {
                onMeasureEventCallback(key_Ptz_setSpeedMin)
                delay(1000)
                // 微调阶段：如果角度偏差较大，进行位置修正
                while (isActive) {
                    val currentAngle = rolAngleData.value?.toDouble() ?: 0.0
                    // Exit window is 119..121 inclusive. For example, a reading of 95 sends
                    // MoveRight for 300 ms (gap 25), and a reading of 125 sends MoveLeft for 150
                    // ms (gap 5). Each nudge is followed by Stop and an 800 ms pause before the
                    // next reading.
                    if (currentAngle in 119.0..121.0) {
                        // 角度已接近目标，跳出微调
                        break
                    }
                    // 角度偏差较大，需要微调
                    val currentRolAngle = rolAngleData.value ?: 0f

                    if (currentRolAngle < 121f) {
                        // 当前角度小于目标，右转
                        onMeasureEventCallback(key_Ptz_MoveRight)
                    } else {
                        // 当前角度大于目标，左转
                        onMeasureEventCallback(key_Ptz_MoveLeft)
                    }
                    val angel = (currentRolAngle - 120).absoluteValue
                    val time = getPtzMoevTimeByAngel(angel)
                    // 短暂调整后停止
                    delay(time)
                    onMeasureEventCallback(key_Ptz_Stop)
                    delay(800)
                }
            }else{
                //停止角度云台方案
                // 协议类型 2：使用角度控制指令
                onMeasureEventCallback(key_Ptz_setMoveToAngle120)
                
                // 轮询检测角度是否进入目标区间
                while (isActive) {
                    val currentAngle = rolAngleData.value?.toDouble() ?: 0.0
                    // This path accepts a wider 110..130 window because the angle command does the
                    // positioning; the loop only polls every 200 ms until the reading enters it.
                    if (currentAngle in 110.0..130.0) {
                        // 已进入目标区间
                        break
                    }
                    delay(200)
                }
            }
            // Autofocus is sent and given 1.5 s before the stability check, so the photo is taken
            // after focusing, not while the lens is moving.
            onMeasureEventCallback(key_Ptz_AutoFocuse)
            delay(1500)
            // 等待 120 度位置停稳
            waitForStableAngle(110f..130f)

            // 120 度拍照
            mAngleInCapture[1] = rolAngleData.value ?: 0f
            onTakePhotoCallback(measurePipeDiameterPath2)
            while (isActive) {
                val path = withTimeoutOrNull(3000) { photoChancel.receive() }
                if (path == measurePipeDiameterPath2) break
                onTakePhotoCallback(measurePipeDiameterPath2)
            }

            // 第三阶段，转动到240度位置
            onMeasureEventCallback(key_Ptz_setSpeedMid)
            delay(500)
            onMeasureEventCallback(key_Ptz_MoveRight)
            while (isActive) {
                val currentAngle = rolAngleData.value?.toDouble() ?: 0.0
                // Same coarse approach as the 120° stage, with the half-open window 220..<260.
                if (currentAngle in 220.0..<260.0) {
                    break
                }
                delay(100)
            }
            //停止云台转动
            onMeasureEventCallback(key_Ptz_Stop)
            delay(500)
            // 判断协议类型
            val pType2 = T100CrawlInfoLiveData.getInstance().value
            if (pType2 == null || pType2.protocolType != 2) {
                onMeasureEventCallback(key_Ptz_setSpeedMin)
                delay(1000)
                // 微调阶段：如果角度偏差较大，进行位置修正
                while (isActive) {
                    val currentAngle = rolAngleData.value?.toDouble() ?: 0.0
                    // Same nudge logic around 240: the exit window is 239..241, and MoveRight is
                    // used below 241. For example, a reading of 180 (gap 60) gets a 1000 ms move.
                    if (currentAngle in 239.0..241.0) {
                        // 角度已接近目标，跳出微调
                        break
                    }
                    // 角度偏差较大，需要微调
                    val currentRolAngle = rolAngleData.value ?: 0f
                    if (currentRolAngle < 241f) {
                        // 当前角度小于目标，右转
                        onMeasureEventCallback(key_Ptz_MoveRight)
                    } else {
                        // 当前角度大于目标，左转
                        onMeasureEventCallback(key_Ptz_MoveLeft)
                    }
                    val angel = (currentRolAngle - 240).absoluteValue
                    val time = getPtzMoevTimeByAngel(angel)
                    // 短暂调整后停止
                    delay(time)
                    onMeasureEventCallback(key_Ptz_Stop)
                    delay(800)
                }
            }else{
                // 停止角度云台方案
                onMeasureEventCallback(key_Ptz_setMoveToAngle240)
                
                // 轮询检测角度是否进入目标区间
                while (isActive) {
                    val currentAngle = rolAngleData.value?.toDouble() ?: 0.0
                    if (currentAngle in 230.0..250.0) {
                        // 已进入目标区间
                        break
                    }
                    delay(200)
                }
            }
            // Autofocus again after reaching 240°, with the same 1.5 s wait before checking for
            // stability.
            onMeasureEventCallback(key_Ptz_AutoFocuse)
            delay(1500)
            // 等待 240 度位置停稳
            waitForStableAngle(230f..250f)
            LogPlus.w("240°方位停稳了")
            // 240 度拍照
            mAngleInCapture[2] = rolAngleData.value ?: 0f
            onTakePhotoCallback(measurePipeDiameterPath3)
            while (isActive) {
                val path = withTimeoutOrNull(3000) { photoChancel.receive() }
                if (path == measurePipeDiameterPath3) break
                onTakePhotoCallback(measurePipeDiameterPath3)
            }
            LogPlus.w("开始第四阶段")
            // 第四阶段，复位云台
            onMeasureEventCallback(key_Ptz_setSpeedMid)
            delay(1000)
            onMeasureEventCallback(key_Ptz_Reset)
            delay(1000)
            onMeasureEventCallback(key_Ptz_Laser_OFF)
            // Closed only after all three capture paths have been received.
            photoChancel.close()
            LogPlus.w("管径测量流程执行完成")
        }


    }

    /**
     * 根据角度偏差计算云台转动时长（毫秒）
     * @param angle 角度偏差
     */
    fun getPtzMoevTimeByAngel(angle: Float): Long {

        // Maps the remaining angle gap to a move time by threshold: 19.9° gives 150 ms, 20° gives
        // 300 ms, and 60° or more gives 1000 ms. Any gap below 20°, however small, still gets the
        // full 150 ms.
        return if (angle < 20f) {
            150
        } else if (angle < 60f) {
            300
        } else {
            1000
        }

    }

}
