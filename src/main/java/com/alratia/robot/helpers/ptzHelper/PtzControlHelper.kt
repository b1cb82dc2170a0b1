/*
 * Routes camera control requests (zoom, focus, stop, presets, clock, white balance, exposure, auto
 * focus) to one of several back ends, chosen once from the integer camera type given to the
 * constructor. Zoom, focus, stop and white-balance requests pass through LatestCommandRunner
 * instances that keep only the newest pending value and run it on a coroutine, so a burst of
 * button events becomes one device call. Other calls either run on the caller's thread or are
 * launched on the shared ptzScope. Every coroutine launched here lives in ptzScope, and release()
 * closes the runners, frees the helpers and cancels the scope; after that, new launches and offers
 * are dropped.
 */
package com.alratia.robot.helpers.ptzHelper

import android.util.Log
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.common.HttpUtil
import com.alratia.robot.presenters.crawlerControl.Ptz3zConnHelper
import com.alratia.robot.utils.Debug
import com.alratia.robot.utils.LogThreadUtil
import com.alratia.robot.utils.SharePreferenceUtils
import com.alratia.robot.utils.TimeUtil
import com.alratia.robot.utils.camera.TamronHttpViscaClient
import java.util.concurrent.CancellationException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.Channel

/**
 * The camera type is fixed for the life of the instance, and every command branches on it. When no
 * value is passed, the default comes from the application context. A type with no matching branch
 * makes the command do nothing apart from logging.
 */
class PtzControlHelper @JvmOverloads constructor(private val bIsHkCamera: Int = BaseApplication.context().isbIsCameraHk()) {
    private val TAG = "PtzControlHelper"

    /**
     * Catches exceptions that escape coroutines launched in ptzScope and logs them, so a failing
     * device call does not crash the process.
     */
    private val coroutineExceptionHandler = object : AbstractCoroutineContextElement(
        CoroutineExceptionHandler
    ), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.e(TAG, "PtzControlHelper coroutine error: ${exception.message}", exception)
        }
    }

    /**
     * SupervisorJob keeps one failed child, such as a runner loop or a one-off task, from
     * cancelling its siblings. Dispatchers.IO lets blocking network calls to the camera run off
     * the caller's thread.
     */
    private val ptzScope = CoroutineScope(
        SupervisorJob() + Dispatchers.IO + coroutineExceptionHandler
    )
    /**
     * Volatile so that launchIo and executeWhiteBalance, which run on IO threads, see the flag as
     * soon as release() sets it.
     */
    @Volatile
    private var released = false
    /**
     * Time of the last accepted ptzResetControl call, used to drop repeats that arrive within 500
     * ms.
     */
    private var mLastResetTime = 0L
    /**
     * Set while preset 203 has been applied by ptzMovingControl or setAutoFocus. carMoveControl
     * deletes the preset only when this is true.
     */
    private var hasOpenAutoFocuse = false
    /**
     * The running single-focus task. It is guarded by onceFocusLock so that a new call cancels the
     * previous one before replacing it.
     */
    private var onceFocusJob: Job? = null

    /**
     * For example, ptzZoom(0) followed by ptzZoom(1) within 40 ms causes only executePtzZoom(1) to
     * run.
     */
    private val zoomRunner = LatestCommandRunner<Int>(
        scope = ptzScope,
        name = "ptz-zoom-runner",
        mergeDelayMillis = 40L
    ) { state ->
        executePtzZoom(state)
    }

    private val focusRunner = LatestCommandRunner<Int>(
        scope = ptzScope,
        name = "ptz-focus-runner",
        mergeDelayMillis = 40L
    ) { state ->
        executePtzFocuse(state)
    }

    /**
     * Has no merge delay, so a focus value runs at once. Focus stops for type 10 also go through
     * this runner, so a stop offered before a queued focus value runs replaces that value.
     */
    private val hyFocusRunner = LatestCommandRunner<Int>(
        scope = ptzScope,
        name = "ptz-hy-focus-runner",
        mergeDelayMillis = 0L
    ) { value ->
        executeHyFocuse(value)
    }

    private val stopRunner = LatestCommandRunner<StopCommand>(
        scope = ptzScope,
        name = "ptz-stop-runner",
        mergeDelayMillis = 40L
    ) { command ->
        executePtzStop(command.isZoom, command.state)
    }

    private val whiteBalanceRunner = LatestCommandRunner<WhiteBalanceCommand>(
        scope = ptzScope,
        name = "ptz-white-balance-runner",
        mergeDelayMillis = 30L
    ) { command ->
        executeWhiteBalance(command)
    }

    private var oCgiHelper: CgiHelper? = null
    private var shHelper: ShHelper? = null
    private var wwaPtzHelper: WwaPtzHelper? = null
    private var jyPtzHelper: JyPtzHelper? = null
    private var hyOsdUtil: CamHyOsdUtil? = null

    /**
     * Property initializers and init blocks run in textual order. The runners above therefore
     * already exist here, but onceFocusZoomOutState, onceFocusZoomDurationMillis and onceFocusLock
     * at the bottom of the class are not yet set, so this block must not use them.
     */
    init {
        Log.d("PtzControlHelper", "PtzControlHelper 初始化，摄像机类型: $bIsHkCamera")
        when (bIsHkCamera) {
            1, 9 -> {
                if (oCgiHelper == null) {
                    oCgiHelper = CgiHelper(false, true)
                }
            }
            2 -> {
                if (wwaPtzHelper == null) {
                    wwaPtzHelper = WwaPtzHelper.getInstance()
                }
            }

            3 -> {
                if (jyPtzHelper == null) {
                    jyPtzHelper = JyPtzHelper.getInstance()
                }
            }
            4 -> {
                if (shHelper == null) {
                    shHelper = ShHelper(false, true)
                }
            }
            10 ->{
                // Type 10 is the only type that starts a background heartbeat when constructed.
                // release() stops it through hyOsdUtil.release().
                hyOsdUtil = CamHyOsdUtil()
                hyOsdUtil!!.startHeartThread()
            }
            12 -> {
                // Type 12 talks to a static client, so no instance field is kept for it.
                TamronHttpViscaClient.init()
            }
        }
    }

    private fun runOnThreadPool(r: Runnable) {
        launchIo(name = "ptz-common") {
            r.run()
        }
    }

    /**
     * Returns null and launches nothing once released. Callers that store the Job, such as
     * ptzOnceFocuse, must therefore accept null.
     */
    private fun launchIo(
        name: String = "ptz-task",
        block: suspend CoroutineScope.() -> Unit
    ): Job? {
        if (released) return null
        return ptzScope.launch(CoroutineName(name)) {
            block()
        }
    }

    /**
     * The released flag makes a second call a no-op. Order matters: the flag is set first so no
     * new work starts, then the single-focus job and the runners stop, then each helper is
     * released in its own try so one failure does not skip the rest, and finally the scope is
     * cancelled.
     */
    fun release() {
        if (released) return
        released = true
        LogThreadUtil.writeRunLogOnThread("ptz controlhelper release start---")
        synchronized(onceFocusLock) {
            onceFocusJob?.cancel()
            onceFocusJob = null
        }
        zoomRunner.close()
        focusRunner.close()
        hyFocusRunner.close()
        stopRunner.close()
        whiteBalanceRunner.close()
        try {
            oCgiHelper?.release()
        } catch (e: Exception) {
            Log.e(TAG, "oCgiHelper release error", e)
        }
        try {
            shHelper?.release()
        } catch (e: Exception) {
            Log.e(TAG, "shHelper release error", e)
        }
        try {
            hyOsdUtil?.release()
        } catch (e: Exception) {
            Log.e(TAG, "hyOsdUtil release error", e)
        }
        ptzScope.cancel()
        LogThreadUtil.writeRunLogOnThread("ptz controlhelper release end---")
    }

    /**
     * 重置镜头状态
     */
    fun ptzRsetMove() {
        // Only type 1 does anything here, and it runs on ptzScope rather than on the caller's
        // thread.
        if (bIsHkCamera == 1) {
            runOnThreadPool {
                oCgiHelper?.setDayNightColor()
            }
        }
    }

    /**
     * 设置预置位号
     */
    fun setPresetNum(presetNum: Int) {
        // Runs on the caller's thread. The action log is written for every camera type, even one
        // with no branch here.
        when (bIsHkCamera) {
            1 -> {
                oCgiHelper?.setPresetNum(presetNum)
            }
            2 -> {
                wwaPtzHelper?.callPresetNum(65, true)
            }
            3 -> {
                jyPtzHelper?.ptzPresetCall(presetNum)
            }
            9 -> {
                oCgiHelper?.setPresetNumChjz(presetNum)
            }
        }
        LogThreadUtil.writeActionLog("机芯预置位：$presetNum")
    }

    /**
     * 删除预置位
     */
    fun deletePresetNum(presetNum: Int) {
        if (bIsHkCamera == 1) {
            oCgiHelper?.deletePresetNum(presetNum)
        }
    }

    /**
     * 变倍控制
     */
    fun ptzZoom(state: Int) {
        // Returns at once. The device call happens later on the zoom runner, after the 40 ms merge
        // window.
        Log.d(TAG, "ptzZoom: 类型=$bIsHkCamera, 状态=$state")
        zoomRunner.offer(state)
        LogThreadUtil.writeActionLog("机芯变倍：$state")
    }

    /**
     * State 0 and non-zero state choose opposite directions on every back end. Types 2 and 3 map
     * them to differently named calls, so direction changes must be checked per type.
     */
    private suspend fun executePtzZoom(state: Int) {
        when (bIsHkCamera) {
            1, 9 -> oCgiHelper?.ptzZoom(state)
            2 -> {
                if (state == 0) wwaPtzHelper?.zoomIn(false, -1) else wwaPtzHelper?.zoomOut(
                    false,
                    -1
                )
            }
            3 -> {
                if (state == 0) jyPtzHelper?.zoomOut() else jyPtzHelper?.zoomIn()
            }
            4 -> {
                shHelper?.ptzZoom(state)
            }
            10-> {
                // 开启自动聚焦时，变倍前先切换聚焦模式
                if (SharePreferenceUtils.getIsOpenAutoFocuse()) {
                    CamControlHy.setFocuseMode(0)
                }
                // A speed of -60 or 60 moves the lens, and 0 is sent by executePtzStop to stop it.
                hyOsdUtil?.zoom(if (state == 0) -60 else 60)
            }
            12-> {
                if (state == 0) {
                    TamronHttpViscaClient.zoomWide(4)
                } else {
                    TamronHttpViscaClient.zoomTele(4)
                }
            }
        }
    }

    /**
     * 聚焦控制
     */
    fun ptzFocuse(state: Int) {
        Log.d(TAG, "ptzFocuse: 类型=$bIsHkCamera, 状态=$state")
        // Type 10 turns the state into a signed speed, the same -60 or 60 used for zoom, and uses
        // the runner that has no merge delay. Every other type goes through focusRunner with the
        // raw state.
        if (bIsHkCamera == 10) {
            hyFocusRunner.offer(if (state == 0) -60 else 60)
        } else {
            focusRunner.offer(state)
        }
        LogThreadUtil.writeActionLog("机芯聚焦：$state")
    }

    /**
     * A non-zero value switches the focus mode to 2 before moving. A value of 0 (stop) leaves the
     * mode unchanged and only stops the motor.
     */
    private fun executeHyFocuse(value: Int) {
        Log.d(TAG, "executeHyFocuse: value=$value")
        if (value != 0) {
            CamControlHy.setFocuseMode(2)
        }
        hyOsdUtil?.focus(value)
    }

    private suspend fun executePtzFocuse(state: Int) {
        when (bIsHkCamera) {
            1, 9 -> oCgiHelper?.ptzFocuse(state)
            2 -> {
                if (state == 0) wwaPtzHelper?.focuseIn(false, -1) else wwaPtzHelper?.focuseOut(
                    false,
                    -1
                )
            }
            3 -> {
                if (state == 0) jyPtzHelper?.focusNear() else jyPtzHelper?.focusFar()
            }
            4 -> {
                shHelper?.ptzFocuse(state)
            }
            // The camera is first switched to manual focus, and the 100 ms delay gives that
            // command time before the move. This is why the method is suspend.
            12-> {
                TamronHttpViscaClient.focusManual()
                delay(100)
                if (state == 0) {
                    TamronHttpViscaClient.focusFar(1)
                } else {
                    TamronHttpViscaClient.focusNear(1)
                }
            }
        }
    }

    fun ptzStop(isZoom: Boolean, state: Int) {
        Log.d(TAG, "ptzStop---------: $bIsHkCamera,${hyOsdUtil},$isZoom")
        // A type 10 focus stop becomes focus value 0 on hyFocusRunner, since executeHyFocuse(0)
        // calls focus(0). All other stops, including type 10 zoom stops, go to stopRunner.
        if (bIsHkCamera == 10 && !isZoom) {
            hyFocusRunner.offer(0)
        } else {
            // Stops use their own runner with the same 40 ms merge as zoom and focus, so they never
            // replace a pending zoom or focus value.
            stopRunner.offer(StopCommand(isZoom, state))
        }
        LogThreadUtil.writeActionLog("机芯变倍聚焦动作-停止")
    }

    private data class StopCommand(
        val isZoom: Boolean,
        val state: Int
    )

    /**
     * Most types send a single stop. Type 2 repeats the original direction call with true as its
     * first argument, so it needs the state. Type 12 stops both zoom and focus whatever isZoom
     * says.
     */
    private suspend fun executePtzStop(isZoom: Boolean, state: Int) {
        when (bIsHkCamera) {
            1, 9 -> oCgiHelper?.ptzStop()
            2 -> {
                if (state == 0) {
                    if (isZoom) wwaPtzHelper?.zoomIn(true, -1) else wwaPtzHelper?.focuseIn(
                        true,
                        -1
                    )
                } else {
                    if (isZoom) wwaPtzHelper?.zoomOut(
                        true,
                        -1
                    ) else wwaPtzHelper?.focuseOut(true, -1)
                }
            }
            3 -> jyPtzHelper?.ptzStop()
            4 -> shHelper?.ptzStop()
            10-> {
                if (isZoom) {
                    hyOsdUtil?.zoom(0)
                } else {
                    hyOsdUtil?.focus(0)
                }

            }
            12-> {
                TamronHttpViscaClient.zoomStop()
                TamronHttpViscaClient.focusStop()
            }
        }
    }

    /**
     * 设置机芯时间
     */
    fun setCameraTime(time: Long, mIsCheckTime: Boolean) {
        // Only type 3 runs on ptzScope; the other types set the time on the caller's thread.
        when (bIsHkCamera) {
            2 -> wwaPtzHelper?.setTime(time)
            4 -> shHelper?.setCameraTime(time)
            3 -> launchIo(name = "ptz-set-jy-time") {
                jyPtzHelper?.setTime(time, mIsCheckTime)
            }
            1, 9 -> oCgiHelper?.setCameraTime(time)
        }
        LogThreadUtil.writeActionLog("设置机芯时间：" + TimeUtil.getTimeHanZi(time))
    }

    /**
     * 获取机芯时间
     */
    fun getCameraTime(): Long {
        // Returns 0 for any type other than 1, and also when the helper is missing.
        return if (bIsHkCamera == 1) {
            oCgiHelper?.getCameraTime() ?: 0L
        } else {
            0L
        }
    }

    /**
     * 清除机芯osd
     */
    fun clearOsd() {
        if (bIsHkCamera == 2) {
            wwaPtzHelper?.clearOsd()
        }
    }

    /**
     * Type 8 requests auto focus only when the auto-focus preference is on and the press lasted
     * more than 600 ms. Type 3 tries auto focus on ptzScope, where a non-zero result counts as
     * failure and is logged.
     */
    fun ptzStopMoveControl(downPressTime: Long) {
        when (bIsHkCamera) {
            3 -> launchIo(name = "ptz-jy-auto-focus") {
                if (jyPtzHelper != null && jyPtzHelper?.ptzAutoFocus() != 0) {
                    Debug.e("景阳自动聚焦设置失败！")
                }
            }
            8 -> {
                if (SharePreferenceUtils.getIsOpenAutoFocuse() && downPressTime > 600) {
                    Ptz3zConnHelper.getInstance().setAutoFocuse()
                }
            }
            9 -> oCgiHelper?.ptzChjzAutoFocuse()
            else -> {}
        }
    }

    fun ptzResetControl() {
        // Debounce: a call within 500 ms of the last accepted one is ignored. For example, calls
        // at t=0 and t=400 ms run only once.
        if (System.currentTimeMillis() - mLastResetTime <= 500) return
        mLastResetTime = System.currentTimeMillis()
        when (bIsHkCamera) {
            3 -> {
                launchIo(name = "ptz-reset-jy") {
                    try {
                        getPtzInitJY()
                    } catch (e: Exception) {
                        Log.e(TAG, "ptzResetControl getPtzInitJY error", e)
                    }
                }
            }
            8 -> Ptz3zConnHelper.getInstance().zoomIn()
            else -> ptzZoom(0)
        }
    }

    fun ptzResetStop() {
        if (bIsHkCamera == 3) {
            launchIo(name = "ptz-reset-stop-jy") {
                try {
                    getPtzInitJY()
                } catch (e: Exception) {
                    Log.e(TAG, "ptzResetStop getPtzInitJY error", e)
                }
            }
        } else if(bIsHkCamera == 8){}
        else {
            ptzZoom(0)
        }
    }

    /**
     * 初始化景阳机芯
     */
    private fun getPtzInitJY():Double{
        // Any exception from the request is caught by the callers in ptzResetControl and
        // ptzResetStop. The return value is always 0.0 and is not used.
        val s = HttpUtil.httpGetRequest("admin","PASSWORD_PLACEHOLDER","setPosition",1)
        Log.e(TAG,"景阳初始化请求结果: $s")
        return 0.0
    }

    fun ptzMovingControl() {
        // Applies preset 203 only when the auto-focus preference is off. It also records that
        // fact, so carMoveControl later deletes the preset only if this method or setAutoFocus
        // applied it.
        if (!SharePreferenceUtils.getIsOpenAutoFocuse() && bIsHkCamera == 1) {
            oCgiHelper?.setPresetNum(203)
            hasOpenAutoFocuse = true
        }
    }

    fun carMoveControl() {
        if (!SharePreferenceUtils.getIsOpenAutoFocuse() && hasOpenAutoFocuse && bIsHkCamera == 1) {
            oCgiHelper?.deletePresetNum(203)
            hasOpenAutoFocuse = false
        }
    }

    /**
     * 设置图像对比度
     */
    fun setPtzImgContrast(num: Int){
        if (bIsHkCamera == 1){
            oCgiHelper?.ptzSetImgContrast(num)
        }
    }

    /**
     * 设置自动聚焦
     */
    fun setAutoFocus(isopen: Boolean) {
        when (bIsHkCamera) {
            12-> {
                // On type 12, auto focus is switched on or off, and the focus near limit is then
                // set to 100 percent, which is code 0xB000, in both cases.
                launchIo(name = "ptz-set-auto-focus-tl") {
                    if (isopen) {
                        TamronHttpViscaClient.focusAuto()
                    } else {
                        TamronHttpViscaClient.focusManual()
                    }
                    setFocusNearLimit(100)
                }
            }
            10-> {
                launchIo(name = "ptz-set-auto-focus-hy") {
                    hyOsdUtil?.focusMode(isopen)
                }
            }
            1, 9 -> {
                if (isopen) {
                    Log.d(TAG, "开启宇视自动聚焦补丁")
                    // The delete, the 1500 ms wait and the re-add run on ptzScope. The flag and
                    // ptzOnceFocuse below run right away, without waiting for the preset to be
                    // re-added.
                    launchIo(name = "ptz-set-auto-focus-hh-open") {
                        oCgiHelper?.deletePresetNum(203)
                        delay(1500)
                        oCgiHelper?.setPresetNum(203)
                    }
                    hasOpenAutoFocuse = true
                    ptzOnceFocuse()
                } else {
                    // Turning auto focus off deletes the preset on the caller's thread, without a
                    // background task.
                    oCgiHelper?.deletePresetNum(203)
                    hasOpenAutoFocuse = false
                }
            }
        }
    }

    /**
     * 白平衡增益百分比(0-100)换算为0-WB_GAIN_MAX_CODE的增益值
     */
    private fun whiteBalanceGainPercentToTamronCode(percent: Int) =
        roundToInt(percent.coerceIn(0, 100) * WB_GAIN_MAX_CODE / 100f).coerceIn(0, WB_GAIN_MAX_CODE)

    fun setWhiteBalance(isAuto: Boolean, red: Int, blue: Int) {
        // Rapid slider changes merge within 30 ms, so only the last red and blue pair is applied.
        whiteBalanceRunner.offer(WhiteBalanceCommand(isAuto, red, blue))
    }

    private data class WhiteBalanceCommand(
        val isAuto: Boolean,
        val red: Int,
        val blue: Int
    )

    /**
     * released is checked again inside the lock because release() may have run while this call
     * waited for it. The lock is in the companion object, so white-balance commands from all
     * instances run one at a time.
     */
    private fun executeWhiteBalance(command: WhiteBalanceCommand) {
        if (released) return
        synchronized(WHITE_BALANCE_COMMAND_LOCK) {
            if (released) return
            when (bIsHkCamera) {
                1, 9 -> {
                    // Types 1 and 9 use mode 0 for auto and 3 for manual. Type 10 uses 0 and 1.
                    // Both pass red and blue through unchanged, while type 12 converts them to
                    // gain codes.
                    CameraSetForHh.instance.setWhiteBalanceOnCurrentThread(
                        if (command.isAuto) 0 else 3,
                        command.red,
                        command.blue
                    )
                }
                10 -> {
                    hyOsdUtil?.setWhiteBalance(
                        if (command.isAuto) 0 else 1,
                        command.red,
                        command.blue
                    )
                }
                12 -> {
                    if (command.isAuto) {
                        TamronHttpViscaClient.whiteBalanceAuto()
                    } else {
                        TamronHttpViscaClient.whiteBalanceManual()
                        // The blue gain is sent before the red gain, and only after manual white
                        // balance has been selected.
                        TamronHttpViscaClient.blueGainDirect(whiteBalanceGainPercentToTamronCode(command.blue))
                        TamronHttpViscaClient.redGainDirect(whiteBalanceGainPercentToTamronCode(command.red))
                    }
                }
            }
        }
    }

    fun setExposureModel(mode: Int, aperture: Int, shutterSpeed: Int, gain: Int) {
        when (bIsHkCamera) {
            1, 9 -> {
                // Types 1 and 9 run on the caller's thread, while type 10 runs on ptzScope.
                CameraSetForHh.instance.setExposureModel(mode, aperture, shutterSpeed, gain)
            }
            10 -> {
                launchIo(name = "ptz-set-exposure-hy") {
                    //曝光模式，光圈，快门，增益
                    hyOsdUtil?.setExposureModel(mode, aperture, shutterSpeed, gain)
                }
            }
        }
    }

    /**
     * 单次聚焦：短暂变倍后停止，出错时也确保停止变倍
     */
    fun ptzOnceFocuse() {
        Log.d(TAG, "ptzOnceFocuse: 类型=$bIsHkCamera")
        // The lock makes cancel and replace one step, so two quick calls cannot both leave a focus
        // job running. If the object has already been released, launchIo returns null and nothing
        // runs.
        synchronized(onceFocusLock) {
            onceFocusJob?.cancel()
            onceFocusJob = launchIo(name = "ptz-once-focus") {
                try {
                    executePtzZoom(onceFocusZoomOutState)
                    delay(onceFocusZoomDurationMillis)
                    // Zooms out in state 2 for 150 ms and then stops. Any non-zero state takes the
                    // else branch for types 2, 3, 10 and 12; type 10, for example, zooms with
                    // speed 60.
                    executePtzStop(true, onceFocusZoomOutState)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.e(TAG, "ptzOnceFocuse error: ${e.message}", e)
                    // NonCancellable lets the stop command finish even if the job is cancelled
                    // while it is being sent.
                    withContext(NonCancellable) {
                        executePtzStop(true, onceFocusZoomOutState)
                    }
                }
            }
        }
        LogThreadUtil.writeActionLog("机芯一次聚焦")
    }

    fun setCBR() {
    }

    /**
     * Visca协议设置近焦极限，百分比0-100映射到0x1000-0xB000
     */
    fun setFocusNearLimit(percent: Int): Int {
        // Runs on the caller's thread and blocks on the client call, so callers on the main thread
        // should use launchIo, as setAutoFocus does.
        val nearLimit = focusNearLimitPercentToCode(percent)
        val result = TamronHttpViscaClient.focusNearLimit(nearLimit)
        Log.d(
            TAG,
            "setFocusNearLimit percent=$percent, code=0x%04X, success=${result.success}, resultHex=${result.resultHex}".format(
                nearLimit
            )
        )
        // Returns 0 only when the request succeeded and the reply carries no VISCA error;
        // otherwise it returns -1.
        return if (result.success && !result.hasViscaError) 0 else -1
    }

    private fun focusNearLimitPercentToCode(percent: Int): Int {
        val clampPercent = percent.coerceIn(0, 100)
        // Example: 50 percent gives 40960*50/100f = 20480, plus 4096 = 24576 (0x6000). 0 percent
        // gives 0x1000, and 100 percent gives 0xB000.
        return (0xA000 * clampPercent / 100f).toInt() + 0x1000
    }

    private fun roundToInt(value: Float): Int {
        // Adding 0.5 and truncating rounds halves up for the non-negative values used here, so
        // 127.5 becomes 128.
        return (value + 0.5f).toInt()
    }

    /**
     * Passed as the zoom state by ptzOnceFocuse, and later as the stop state that type 2 uses to
     * choose zoomOut.
     */
    private val onceFocusZoomOutState = 2
    private val onceFocusZoomDurationMillis = 150L
    private val onceFocusLock = Any()

    companion object {
        private const val WB_GAIN_MAX_CODE = 255
        private val WHITE_BALANCE_COMMAND_LOCK = Any()
    }

    /**
     * Runs block on one coroutine, one value at a time. The CONFLATED channel keeps only the
     * newest unread value while block is running, and the merge delay lets a burst settle before
     * the value is read.
     */
    private class LatestCommandRunner<T>(
        private val scope: CoroutineScope,
        private val name: String,
        private val mergeDelayMillis: Long = 30L,
        private val block: suspend (T) -> Unit
    ) {
        private val channel = Channel<T>(Channel.CONFLATED)
        /**
         * Starts when the runner is constructed, and runs until close() or until the owning scope
         * is cancelled.
         */
        private val job = scope.launch(Dispatchers.IO + CoroutineName(name)) {
            for (firstCommand in channel) {
                var latest = firstCommand
                if (mergeDelayMillis > 0) {
                    delay(mergeDelayMillis)
                }
                // Drains anything that arrived during the merge delay. With a conflated channel
                // there is at most one such value, and it replaces firstCommand.
                while (true) {
                    val next = channel.tryReceive().getOrNull() ?: break
                    latest = next
                }
                try {
                    block(latest)
                } catch (e: CancellationException) {
                    // Cancellation ends the loop, while any other error is logged and the loop
                    // waits for the next command.
                    throw e
                } catch (e: Exception) {
                    Log.e(name, "LatestCommandRunner execute error: ${e.message}", e)
                }
            }
        }

        fun offer(value: T) {
            // Drops values once the scope is cancelled. After close(), trySend fails without
            // throwing, so late offers are ignored either way.
            if (!scope.isActive) return
            channel.trySend(value)
        }

        fun close() {
            // Closing the channel first stops new values, and cancelling the job then stops a
            // command that is running or waiting in its merge delay.
            channel.close()
            job.cancel()
        }
    }
}
