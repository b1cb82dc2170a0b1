/*
 * Reads the crawler motor's maximum current report, enforces a lower bound of MIN_CURRENT_MA and
 * then restores control mode. Each read posts a timed check on the main-thread handler, and a
 * report counts only if its sequence number has advanced past the value captured when the read
 * started. A fresh value is saved to preferences and passed to onCurrentConfirmed. If the raw
 * value was below the bound, the bound is sent once and control mode is restored SET_DURATION_MS
 * later. Every start, cancel or release bumps initGeneration, so runnables from an earlier round
 * return without acting.
 */
package com.alratia.robot.utils

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.alratia.T100.control.AllCrawlerControlHelper
import com.alratia.T100.datas.T100CrawlInfoLiveData

/**
 * 履带最大电流同步辅助类。
 *
 * 处理“报文 -> 读取 -> 下限兜底 -> 恢复控制”的流程。
 */
class CrawlerMotorCurrentSyncHelper(
    private val onCurrentConfirmed: (Int) -> Unit
) {

    /**
     * Posted runnables run on the main looper, so timer callbacks and field updates happen on the
     * main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Set to -1 whenever no round is active; cancel and release compare it with the live protocol
     * before restoring control mode.
     */
    private var currentProtocol = -1

    /** 读取次数，当前按“总共 2 次”执行。 */
    private var readAttempt = 0

    // 初始化序号，每次读取/取消都会推进，旧异步链路直接失效。
    private var initGeneration = 0

    // 最近一次读取开始时，控制板电流上报序号。
    private var requestStartSeq = 0L

    // 当前初始化是否已经做过下限兜底，避免同一轮重复补发。
    private var correctionApplied = false

    // 仅在已经进入“读取成功 < 4500mA，准备下发 4500mA”后置为 true。
    // 因此 cancel/release 时只有这条链路才需要恢复全局状态。
    private var settingCommandActive = false

    private var timeoutRunnable: Runnable? = null
    private var resetRunnable: Runnable? = null

    /**
     * 履带连接后重置兜底状态并开始读取。
     */
    fun onCrawlerConnected(protocol: Int) {
        // Only a new connection clears this flag, so refresh() never sends the lower-bound command
        // a second time in the same connection.
        correctionApplied = false
        startRead(protocol)
    }

    /**
     * 按当前协议重新读取。
     */
    fun refresh() {
        // With no module info yet, nothing is read and any running round keeps going.
        val moduleInfo = T100CrawlInfoLiveData.getInstance().value ?: return
        startRead(moduleInfo.protocolType)
    }


    fun cancel() {
        cancelCurrentRequest(resetSettingCommand = true)
    }

    /**
     * 主动释放本类占用的异步资源。
     */
    fun release() {
        cancelCurrentRequest(resetSettingCommand = true)
    }

    private fun startRead(protocol: Int) {
        Log.d(TAG, "startRead: ----")
        // This clears timers from the previous round, and may restore control mode, before the new
        // round's state is set.
        cancelCurrentRequest(resetSettingCommand = true)
        if (!isSupportedProtocol(protocol)) {
            Log.i(TAG, "startRead: !isSupportedProtocol(protocol)")
            return
        }
        val info = T100CrawlInfoLiveData.getInstance().value

        // cancelCurrentRequest has already bumped the generation, and the new value is the one
        // this round's runnables compare against.
        initGeneration++
        val generation = initGeneration
        currentProtocol = protocol
        requestStartSeq = info?.basePlateInfo?.motorMaxControlElectReportSeq ?: 0L
        readAttempt = 0
        startReadAttempt(protocol, generation)
    }

    private fun startReadAttempt(protocol: Int, generation: Int) {
        Log.d(TAG, "startReadAttempt: ")
        if (generation != initGeneration) {
            Log.i(TAG, "startReadAttempt: generation != initGeneration")
            return
        }
        readAttempt++
        val attempt = readAttempt
        // This command is reissued at the start of every attempt, before the READ_DELAY_MS wait.
        AllCrawlerControlHelper.getInstance().setLiftCraneCalibration(0,0)
        timeoutRunnable = Runnable {

            Log.d(TAG, "startReadAttempt: ------timeoutRunnable-----")
            // The round was cancelled or restarted after this check was posted.
            if (generation != initGeneration) return@Runnable
            timeoutRunnable = null

            val info = T100CrawlInfoLiveData.getInstance().value
            val currentSeq = info?.basePlateInfo?.motorMaxControlElectReportSeq ?: 0L
            Log.d(
                TAG,
                "startReadAttempt:****** ${info?.crawlStateOnline},${info?.protocolType},$protocol,$currentSeq,$requestStartSeq"
            )
            // Worked example: if requestStartSeq is 7, a report with sequence 8 from the same
            // online protocol is accepted, but a report still at 7 is treated as stale.
            if (info != null &&
                info.crawlStateOnline &&
                info.protocolType == protocol &&
                currentSeq > requestStartSeq
            ) {
                Log.d(TAG, "applyReport start==: ")
                applyReport(protocol, info.basePlateInfo.motorMaxControlElect, generation)
                return@Runnable
            }

            if (attempt < MAX_READ_ATTEMPTS) {
                Log.w(
                    TAG,
                    "retry, protocol=$protocol, attempt=$attempt, startSeq=$requestStartSeq, currentSeq=$currentSeq"
                )
                // Worst case: 3000 ms for the first check, a 300 ms retry delay, then 3000 ms for
                // the second check, about 6.3 s before giving up.
                timeoutRunnable = Runnable { startReadAttempt(protocol, generation) }
                handler.postDelayed(timeoutRunnable!!, RETRY_DELAY_MS)
                return@Runnable
            }

            Log.w(
                TAG,
                "wait report failed, protocol=$protocol, attempts=$attempt, startSeq=$requestStartSeq, currentSeq=$currentSeq, online=${info?.crawlStateOnline}"
            )
        }
        handler.postDelayed(timeoutRunnable!!, READ_DELAY_MS)
    }

    private fun applyReport(protocol: Int, motorCurrent: Int, generation: Int) {
        Log.d(TAG, "apply report, protocol=$protocol, current=$motorCurrent")
        // 读到上报值后，按下限修正并同步到本地 crawlerMaxMotor
        val formalCurrent = motorCurrent.coerceAtLeast(MIN_CURRENT_MA)
        if (HmiSharePreferenceUtils.getCrawlerMaxMotor() != formalCurrent) {
            HmiSharePreferenceUtils.setCrawlerMaxMotor(formalCurrent)
        }

        // The callback receives the clamped value, not the raw report.
        onCurrentConfirmed(formalCurrent)

        // Control mode is restored at once when no correction is needed or one was already sent in
        // this connection.
        if (motorCurrent >= MIN_CURRENT_MA || correctionApplied) {
            Log.i(TAG, "applyReport: (motorCurrent >= MIN_CURRENT_MA || correctionApplied)---(${motorCurrent} >= ${MIN_CURRENT_MA} || $correctionApplied)")
            AllCrawlerControlHelper.getInstance().setCotrolModel()
            Log.d(TAG, "cancelCurrentRequest: setCotrolModel------------------0")
            return
        }
        // The flag is set before the command is sent, so a later report in the same connection
        // cannot trigger a second correction.
        correctionApplied = true
        AllCrawlerControlHelper.getInstance().setMotorControlElect(MIN_CURRENT_MA)
        settingCommandActive = true

        resetRunnable = Runnable {
            // A stale generation skips the restore; whoever bumped the generation cleared
            // settingCommandActive first.
            if (generation != initGeneration) return@Runnable
            val info = T100CrawlInfoLiveData.getInstance().value
            if (info != null && info.protocolType == protocol) {
                Log.d(TAG, "applyReport: setCotrolModel-----------1")
                AllCrawlerControlHelper.getInstance().setCotrolModel()
            }
            settingCommandActive = false
            resetRunnable = null
        }
        Log.d(TAG, "applyReport: postDelayed==========")
        handler.postDelayed(resetRunnable!!, SET_DURATION_MS)
    }

    private fun cancelCurrentRequest(resetSettingCommand: Boolean) {
        // Bumping the generation stops runnables that are already queued or already running from
        // acting.
        initGeneration++
        timeoutRunnable?.let { handler.removeCallbacks(it) }
        resetRunnable?.let { handler.removeCallbacks(it) }
        timeoutRunnable = null
        resetRunnable = null
        readAttempt = 0
        requestStartSeq = 0L
        if (resetSettingCommand && settingCommandActive) {
            // 只有校准流程已经发起过 4500mA 下限指令时，才在释放/取消时补一次模式回正。
            val info = T100CrawlInfoLiveData.getInstance().value
            if (info != null && info.protocolType == currentProtocol) {
                Log.d(TAG, "cancelCurrentRequest: setCotrolModel------------------2")
                AllCrawlerControlHelper.getInstance().setCotrolModel()
            }
        }
        settingCommandActive = false
        // Clearing the protocol comes after the check above, which still needs the old value.
        currentProtocol = -1
    }

    private fun isSupportedProtocol(protocol: Int): Boolean {
        return protocol == 1 || protocol == 2
    }

    private companion object {
        const val TAG = "CrawlerMotorCurrent"
        const val MIN_CURRENT_MA = 4500
        const val READ_DELAY_MS = 3000L
        const val RETRY_DELAY_MS = 300L
        const val SET_DURATION_MS = 1000L
        const val MAX_READ_ATTEMPTS = 2
    }
}
