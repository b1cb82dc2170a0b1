/*
 * Runs a one-time device shutdown that starts from either the cable power button or the small
 * screen's power-close flag. Screen requests wait for a delay from Drc300ControlPolicy, held as a
 * single runnable on the main looper, and are dropped if the flag clears first. requestShutdown
 * lets only the first caller through the gate, cancels any pending screen runnable and runs
 * performShutdown on the main thread. performShutdown stops all motion, cuts cable power,
 * checkpoints the database on a worker thread and then posts the hard shutdown.
 */
package com.alratia.robot.utils

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log

import com.alratia.T100.control.AllCableControlHelper
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.helper.ControlArgs
import com.alratia.T100.control.protocolForDrc300CableScreen.Drc300CableScreenControlHelper
import com.alratia.T100.datas.drc300Cable.Drc300ScreenRecvLiveData
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.helper.ProjectDatabase
import com.alratia.robot.model.MainDevOperatorLivedata

import kotlin.system.exitProcess

object Drc300ShutdownCoordinator {
    private const val TAG = "Drc300Shutdown"
    /**
     * Lower bound on the time from the start of performShutdown to the hard shutdown; time spent
     * on the database checkpoint counts against it.
     */
    private const val COMMAND_FLUSH_DELAY_MS = 1000L
    private const val EXIT_APP_DELAY_MS = 1000L
    private val mainHandler = Handler(Looper.getMainLooper())
    private val shutdownGate = Drc300ShutdownGate()
    private val pendingLock = Any()
    /**
     * The one screen-shutdown runnable now queued or about to run inline; read and written only
     * under pendingLock.
     */
    private var pendingScreenShutdown: Runnable? = null

    val isShutdownInProgress: Boolean
        get() = shutdownGate.isShutdownInProgress

    /**
     * A false powerClose cancels any pending screen shutdown; true replaces it with a new one,
     * unless shutdown has already started.
     */
    fun updateScreenPowerClose(powerClose: Boolean, connectTime: Long) {
        if (!powerClose) {
            cancelPendingScreenShutdown()
            return
        }
        if (isShutdownInProgress) {
            return
        }

        val delayMs = Drc300ControlPolicy.screenShutdownDelayMs(
            connectTime,
            System.currentTimeMillis()
        )
        // When it fires, the runnable clears its own slot and rechecks the latest screen data, so
        // a screen that went offline or cleared powerClose during the delay triggers nothing.
        val runnable = Runnable {
            synchronized(pendingLock) {
                pendingScreenShutdown = null
            }
            val screenData = Drc300ScreenRecvLiveData.getInstance().value
            if (screenData?.online == true && screenData.powerClose) {
                requestShutdown(Drc300ShutdownSource.SCREEN_COMMAND)
            }
        }
        // The old runnable is removed and the new one stored under the lock, so at most one stays
        // posted; a zero delay is run directly on the calling thread after the lock is released.
        val runNow = synchronized(pendingLock) {
            pendingScreenShutdown?.let(mainHandler::removeCallbacks)
            pendingScreenShutdown = runnable
            (delayMs == 0L).also { immediate ->
                if (!immediate) {
                    mainHandler.postDelayed(runnable, delayMs)
                }
            }
        }
        if (runNow) {
            runnable.run()
        }
    }

    fun cancelPendingScreenShutdown() {
        synchronized(pendingLock) {
            pendingScreenShutdown?.let(mainHandler::removeCallbacks)
            pendingScreenShutdown = null
        }
    }

    /**
     * Returns true only for the first caller; every later call logs and returns false. Off-main
     * callers have the work posted to the main looper.
     */
    fun requestShutdown(source: Drc300ShutdownSource): Boolean {
        if (!shutdownGate.tryStartShutdown()) {
            Log.i(TAG, "忽略重复关机请求: source=$source")
            return false
        }

        // Drops a queued screen runnable so it cannot fire a second, rejected request later.
        cancelPendingScreenShutdown()
        if (Looper.myLooper() == Looper.getMainLooper()) {
            performShutdown(source)
        } else {
            mainHandler.post { performShutdown(source) }
        }
        return true
    }

    private fun performShutdown(source: Drc300ShutdownSource) {
        Log.i(TAG, "开始执行关机: source=$source")
        val shutdownStartedAt = SystemClock.elapsedRealtime()
        // Each step goes through runShutdownStep, so a failing step is logged and the next ones
        // still run.
        runShutdownStep("锁定小屏关机状态") {
            Drc300CableScreenControlHelper.getInstance().enterShutdownMode()
        }
        runShutdownStep("停止设备动作") {
            AllCableControlHelper.getInstance().setWireAction(ControlArgs.cable_Wire_Stop)
            AllCrawlerControlHelper.getInstance().setCrawlAction(ControlArgs.action_Stop)
            AllCrawlerControlHelper.getInstance().setLiftCran(ControlArgs.liftCrane_Stop)
            AllCrawlerControlHelper.getInstance().setPtzAction(ControlArgs.PTZ_Stop)
            AllCrawlerControlHelper.getInstance().isCableAutoTake = false
            MainDevOperatorLivedata.setCrawlerAutoMove(false)
        }
        runShutdownStep("关闭线缆车电源") {
            AllCableControlHelper.getInstance().closeSystemPower(true)
            AllCableControlHelper.getInstance().closeDrumDriverPower(true)
        }
        // The checkpoint runs on its own thread, off the main looper. Example: if it ends 300 ms
        // after shutdownStartedAt, the hard shutdown is posted 700 ms later; if it takes 1500 ms,
        // the delay is clamped to 0.
        Thread({
            val walCompleted = runCatching {
                ProjectDatabase.getInstance(BaseApplication.context())
                    .checkpointWal(true)
            }.onFailure { error ->
                Log.e(TAG, "关机前等待管段任务或数据库落盘失败", error)
            }.getOrDefault(false)
            // A failed or false checkpoint is only logged; the hard shutdown is still scheduled.
            if (!walCompleted) {
                Log.e(TAG, "关机前 Room WAL checkpoint 未完成")
            }
            val remainingFlushDelay = (
                COMMAND_FLUSH_DELAY_MS -
                    (SystemClock.elapsedRealtime() - shutdownStartedAt)
                ).coerceAtLeast(0L)
            mainHandler.postDelayed({ finishHardShutdown() }, remainingFlushDelay)
        }, "Drc300DatabaseShutdown").start()
    }

    private fun finishHardShutdown() {
        runShutdownStep("关闭主机") {
            HmxConstant.HmxHardShutDown()
        }
        // On models whose name contains rk3588, the process is not exited here.
        if (!Build.MODEL.contains("rk3588", ignoreCase = true)) {
            mainHandler.postDelayed({ exitProcess(0) }, EXIT_APP_DELAY_MS)
        }
    }

    /**
     * Catches Exception only, so Errors still propagate out of the shutdown sequence.
     */
    private inline fun runShutdownStep(name: String, action: () -> Unit) {
        try {
            action()
        } catch (error: Exception) {
            Log.e(TAG, "$name 失败", error)
        }
    }
}
