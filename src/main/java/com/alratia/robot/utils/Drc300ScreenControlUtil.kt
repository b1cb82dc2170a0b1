/*
 * Turns data from the small screen into crawler and cable commands in two ways. control() compares
 * each full snapshot with a baseline kept in HmxConstant.drc300ScreenLastData. It sends commands
 * only for fields that changed and then stores the new values. controlEvent() handles single
 * events after checking the connection generation, the session and the shutdown state, using
 * Drc300ControlPolicy and Drc300ShutdownCoordinator. All state lives in the companion object, so
 * every instance shares it, and reset() clears it between sessions.
 */
package com.alratia.robot.utils

import android.util.Log
import com.alratia.T100.control.AllCableControlHelper
import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.control.protocolForDrc300CableScreen.Drc300CableScreenControlHelper
import com.alratia.T100.datas.CableT1Info
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.drc300Cable.Drc300ScreenControlEvent
import com.alratia.T100.datas.drc300Cable.Drc300ScreenControlEventType
import com.alratia.T100.datas.drc300Cable.Drc300ScreenRecvData
import com.alratia.T100.datas.drc300Cable.Drc300ScreenRecvLiveData
import kotlin.ranges.coerceAtLeast

/**
 * DRC300小屏数据控制：根据小屏数据发送控制指令
 */
class Drc300ScreenControlUtil {
    /**
     * Everything here is static, so all callers share one baseline and one log-throttle map.
     */
    companion object {
        private const val TAG = "Drc300ScreenControl"
        private const val INVALID_ACTION_LOG_INTERVAL_MS = 2_000L
        /**
         * Maps a field name to the last time a rejection for that field was logged; used only by
         * logInvalidAction.
         */
        private val lastInvalidActionLogTimes = mutableMapOf<String, Long>()

        /** 清空旧的开关/档位基线。 */
        fun reset() {
            // Cancels any pending screen shutdown and swaps the baseline for a default data
            // object, so the next control() pass compares against blank values. It also zeroes the
            // dialog press status and clears the throttle times.
            Drc300ShutdownCoordinator.cancelPendingScreenShutdown()
            HmxConstant.drc300ScreenLastData = Drc300ScreenRecvData()
            HmxConstant.drc3000DialogPowerPressLastStatus = 0
            lastInvalidActionLogTimes.clear()
        }

        /**
         * 控制事件
         * 按照所给的control数据来处理相关的开关，档位情况
         *
         * @param screenData 当前数据
         * @return 是否控制 控制过返回true
         */
        fun control(screenData: Drc300ScreenRecvData?): Boolean {
            // A null snapshot does nothing and returns false.
            if (screenData == null) return false

            val lastData = HmxConstant.drc300ScreenLastData
            // A new connectTime means a new session. The first snapshot is only stored as the
            // baseline, as a copy so later in-place edits of lastData don't change the caller's
            // object. Switches already set on the screen when it connects therefore fire no
            // commands.
            if (lastData.connectTime != screenData.connectTime) {
                HmxConstant.drc300ScreenLastData = screenData.copy()
                Log.i(TAG, "建立小屏控制基线: session=${screenData.connectTime}")
                return false
            }

            // 开关状态优先级最高；关机状态下不处理任何动作，但仍记录基线。
            lastData.powerClose = screenData.powerClose
            val canProcessControl = Drc300ControlPolicy.canProcessScreenControls(
                shutdownInProgress = Drc300ShutdownCoordinator.isShutdownInProgress,
                cableOnline = GatorCablelInfoLiveData.getInstance().value?.cableOnline == true,
                powerClose = screenData.powerClose
            )
            if (!canProcessControl) {
                // While blocked, the whole snapshot becomes the baseline. Changes made during
                // shutdown or while the cable is offline are absorbed and do not fire once control
                // resumes.
                HmxConstant.drc300ScreenLastData = screenData.copy()
                return false
            }

            // 1. 升降
            if (screenData.liftControl != lastData.liftControl) {
                val oldValue = lastData.liftControl
                lastData.liftControl = screenData.liftControl
                if (Drc300ControlPolicy.isValidLiftAction(screenData.liftControl)) {
                    logAcceptedAction("lift", oldValue, screenData.liftControl, screenData.connectTime)
                    AllCrawlerControlHelper.getInstance().setLiftCran(screenData.liftControl)
                } else {
                    logInvalidAction("lift", screenData.liftControl, screenData.connectTime)
                }
            }

            // 2. 行进, 前后左右
            if (screenData.crawlerControl != lastData.crawlerControl) {
                val oldValue = lastData.crawlerControl
                lastData.crawlerControl = screenData.crawlerControl
                if (Drc300ControlPolicy.isValidCrawlerAction(screenData.crawlerControl)) {
                    logAcceptedAction("crawler", oldValue, screenData.crawlerControl, screenData.connectTime)
                    // 设置行进速度
                    AllCrawlerControlHelper.getInstance().setCrawlSpeed(5, 10)
                    AllCrawlerControlHelper.getInstance().setCrawlAction(screenData.crawlerControl)
                } else {
                    logInvalidAction("crawler", screenData.crawlerControl, screenData.connectTime)
                }
            }

            // 3. 云台
            if (screenData.ptzControl != lastData.ptzControl) {
                val oldValue = lastData.ptzControl
                lastData.ptzControl = screenData.ptzControl
                if (Drc300ControlPolicy.isValidPtzAction(screenData.ptzControl)) {
                    logAcceptedAction("ptz", oldValue, screenData.ptzControl, screenData.connectTime)
                    // 设置云台速度
                    AllCrawlerControlHelper.getInstance().setPtzSpeed(10)
                    AllCrawlerControlHelper.getInstance().setPtzAction(screenData.ptzControl)
                } else {
                    logInvalidAction("ptz", screenData.ptzControl, screenData.connectTime)
                }
            }


            // 5. 开灯
            if (screenData.lightPowerOpen != lastData.lightPowerOpen) {
                lastData.lightPowerOpen = screenData.lightPowerOpen
                AllCrawlerControlHelper.getInstance().setPtzLight(if (screenData.lightPowerOpen) 10 else 0)
                AllCrawlerControlHelper.getInstance().setbackLight(if (screenData.lightPowerOpen) 10 else 0)
                AllCrawlerControlHelper.getInstance().setFarLight(if (screenData.lightPowerOpen) 10 else 0)
            }

            // 6. 自动化收放
            val instance = AllCrawlerControlHelper.getInstance()

            // This setting is compared with the helper's live isCableAutoTake flag, not the
            // baseline. If the flag is changed elsewhere, the next snapshot sets it back to the
            // screen's value.
            val lastAutoCableControlOpenStatus = if (instance.isCableAutoTake) 1 else 0

            // The baseline copy is kept up to date but plays no part in the decision below.
            lastData.autoCableControlOpenStatus = screenData.autoCableControlOpenStatus
            if (Drc300ControlPolicy.isScreenAutoCableSettingChanged(
                    lastAutoCableControlOpenStatus == 1,
                    screenData.autoCableControlOpenStatus
                )
            ) {
                logAcceptedAction(
                    "autoCable",
                    lastAutoCableControlOpenStatus,
                    if (screenData.autoCableControlOpenStatus) 1 else 0,
                    screenData.connectTime
                )
                instance.isCableAutoTake = screenData.autoCableControlOpenStatus
            }


            // 7. 手动收放
            if (screenData.manualCableControlStatus != lastData.manualCableControlStatus) {
                val oldValue = lastData.manualCableControlStatus
                lastData.manualCableControlStatus = screenData.manualCableControlStatus
                if (Drc300ControlPolicy.isValidManualCableAction(screenData.manualCableControlStatus)) {
                    logAcceptedAction(
                        "manualCable",
                        oldValue,
                        screenData.manualCableControlStatus,
                        screenData.connectTime
                    )
                    AllCableControlHelper.getInstance()
                        .setWireAction(screenData.manualCableControlStatus)
                } else {
                    logInvalidAction(
                        "manualCable",
                        screenData.manualCableControlStatus,
                        screenData.connectTime
                    )
                }
            }

            // 8. 收放速度
            if (Drc300ControlPolicy.isScreenCableSettingChanged(
                    lastData.cableSpeed,
                    screenData.cableSpeed
                )
            ) {
                val oldValue = lastData.cableSpeed
                lastData.cableSpeed = screenData.cableSpeed
                logAcceptedAction("cableSpeed", oldValue, screenData.cableSpeed, screenData.connectTime)
                AllCableControlHelper.getInstance().setWireSpeed(screenData.cableSpeed)
            }

            // 9. 收放力矩
            if (Drc300ControlPolicy.isScreenCableSettingChanged(
                    lastData.cableTorque,
                    screenData.cableTorque
                )
            ) {
                val oldValue = lastData.cableTorque
                lastData.cableTorque = screenData.cableTorque
                logAcceptedAction(
                    "cableTorque",
                    oldValue,
                    screenData.cableTorque,
                    screenData.connectTime
                )
                AllCableControlHelper.getInstance().setCableLijuCur(screenData.cableTorque)
            }

            // 以下字段只更新基线，不发送指令
            lastData.crawlerPowerControl = screenData.crawlerPowerControl
            lastData.powerOffDialogState = screenData.powerOffDialogState

            // True means a full comparison pass ran, not that any command was sent.
            return true
        }

        /**
         * consume() is called before any other check, so it runs even for events that are rejected
         * later.
         */
        fun controlEvent(event: Drc300ScreenControlEvent?): Boolean {
            if (event == null || !event.consume()) return false
            // 代际校验：拒绝非当前连接投递的事件。
            val cableHelper = Drc300CableScreenControlHelper.getInstance()
            // The generation check drops events queued by an earlier connection, even when its
            // connect time happens to match.
            if (!cableHelper.isActiveConnection(event.connectionGeneration)) {
                Log.d(
                    TAG,
                    "拒绝旧连接小屏事件: seq=${event.sequence}, type=${event.type}, generation=${event.connectionGeneration}"
                )
                return false
            }
            val currentScreen = Drc300ScreenRecvLiveData.getInstance().value
            val currentCable: CableT1Info? = GatorCablelInfoLiveData.getInstance().value
            // A missing screen gives a current connect time of 0, which never matches because the
            // event time must be positive.
            val hasCurrentSession = currentScreen?.online == true
            if (!Drc300ControlPolicy.canProcessScreenEvent(
                    shutdownInProgress = Drc300ShutdownCoordinator.isShutdownInProgress,
                    cableOnline = currentCable?.cableOnline == true,
                    screenOnline = hasCurrentSession,
                    eventConnectTime = event.connectTime,
                    currentConnectTime = currentScreen?.connectTime ?: 0L
                )
            ) {
                Log.d(
                    TAG,
                    "拒绝过期小屏事件: seq=${event.sequence}, type=${event.type}, session=${event.connectTime}"
                )
                return false
            }

            when (event.type) {
                Drc300ScreenControlEventType.POWER_CLOSE_CHANGED -> {
                    // Any non-zero value counts as closed. This branch then falls through and
                    // returns false.
                    val powerClose = event.value != 0
                    Log.i(
                        TAG,
                        "接受小屏关机状态: seq=${event.sequence}, close=$powerClose, session=${event.connectTime}"
                    )
                    Drc300ShutdownCoordinator.updateScreenPowerClose(powerClose, event.connectTime)
                }

                Drc300ScreenControlEventType.CRAWLER_POWER_REQUEST -> {
                    if (currentScreen?.powerClose == true) {
                        Log.d("Drc300ScreenControl", "关机状态下拒绝爬行器电源事件: seq=${event.sequence}")
                        return false
                    }
                    val crawlerPowerState = currentCable?.m300VPowerState
                    handleCrawlerPowerEvent(event, crawlerPowerState)
                    // Returns false even when a power command was sent; the only path that returns
                    // true is an accepted power-dialog event.
                    return false
                }

                Drc300ScreenControlEventType.POWER_DIALOG_CHANGED -> {
                    if (currentScreen?.powerClose == true) {
                        Log.d("Drc300ScreenControl", "关机状态下拒绝弹窗事件: seq=${event.sequence}")
                        return false
                    }
                    // A valid dialog state makes the method return true without sending anything;
                    // the caller acts on it.
                    if (!Drc300ControlPolicy.isValidPowerDialogState(event.value)) {
                        logInvalidAction("powerDialog", event.value, event.connectTime)
                        return false
                    }
                    Log.d(
                        TAG,
                        "接受小屏弹窗事件: seq=${event.sequence}, state=${event.value}, session=${event.connectTime}"
                    )
                    return true
                }
            }
            return false
        }

        private fun handleCrawlerPowerEvent(
            event: Drc300ScreenControlEvent,
            currentPowerState: Int?
        ) {
            // 按事件接收时间计算连接时长，判断是否已过连接保护期。
            val eventAgeMs =
                (event.receivedAtMs - event.connectTime).coerceAtLeast(0L)
            if (!Drc300ControlPolicy.isCrawlerPowerRequest(eventAgeMs)) {
                Log.d("Drc300ScreenControl",
                    "连接保护期内拒绝爬行器电源事件: seq=${event.sequence}, ageMs=$eventAgeMs")
                return
            }
            // The command argument depends on the reported current state: 1 sends true and 0 sends
            // false. A null or other state sends nothing.
            when (currentPowerState) {
                1 -> AllCableControlHelper.getInstance().closeSystemPower(true)
                0 -> AllCableControlHelper.getInstance().closeSystemPower(false)
                else -> {
                    Log.w(TAG, "爬行器电源状态未知，拒绝切换: seq=${event.sequence}, state=$currentPowerState")
                    return
                }
            }
            Log.i(
                TAG,
                "接受爬行器电源事件: seq=${event.sequence}, currentState=$currentPowerState, session=${event.connectTime}"
            )
        }

        private fun logAcceptedAction(field: String, oldValue: Int, newValue: Int, sessionTime: Long) {
            Log.d(TAG, "接受小屏动作: field=$field, old=$oldValue, new=$newValue, session=$sessionTime")
        }

        private fun logInvalidAction(field: String, value: Int, sessionTime: Long) {
            val now = System.currentTimeMillis()
            val lastLoggedAt = lastInvalidActionLogTimes[field] ?: 0L
            // Logs at most one warning per field every 2000 ms, with fields throttled separately.
            // Example: invalid lift at t=0 is logged, at 1500 it is skipped, and at 2100 it is
            // logged again.
            if (now - lastLoggedAt < INVALID_ACTION_LOG_INTERVAL_MS) return
            lastInvalidActionLogTimes[field] = now
            Log.w(TAG, "拒绝非法小屏动作: field=$field, value=$value, session=$sessionTime")
        }
    }
}
