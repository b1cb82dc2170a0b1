/*
 * Turns battery broadcasts and two cable-status LiveData sources into a five-minute shutdown
 * countdown, but only on models accepted by isRk3588Device. Battery state arrives three ways: the
 * registered receiver, a sticky-intent read in onResume, and a 2000 ms main-looper poll. All three
 * go through handleBatteryChanged, which records plug state and status and then either resets
 * everything or hands off to evaluateShutdownRemindByCableOnline. That method starts the remind
 * only when both battery flags hold and neither LiveData reports cableOnline; while a cable is
 * online it resets any remind and checks again every 3000 ms. Receiver, observers and runnables
 * all run on the main thread. onCreate must run first, and onDestroy undoes each registration it
 * made.
 */
package com.alratia.robot.ui.activitys.mainLifecycle

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent

import com.alratia.R
import com.alratia.T100.datas.CableT1Info
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.T100CablelInfoLiveData
import com.alratia.databinding.ActivityHmxmainBinding
import com.alratia.robot.utils.HmxConstant
import com.alratia.robot.utils.ViewPicIdChooseUtil

import java.util.Locale

/**
 * RK3588 设备在电池供电且线缆车不在线时的自动关机提醒与倒计时。
 *
 * - 倒计时开始时调暗屏幕并弹出双按钮提示框，允许用户立即关机或暂时收起提示框。
 * - 收起提示框后显示底部状态条，点击底部状态条会重新弹出提示框。
 * - 接通外部电源、电池状态不满足或线缆车上线时会恢复暗屏前的亮度并隐藏所有提醒入口。
 */
class LifecycleForBatteryShutdown(
    private val context: Context,
    private val binding: ActivityHmxmainBinding,
) : LifecycleObserver {

    /**
     * Log tag shared by every Log.d call here, including the condition dumps before starting or
     * rechecking the remind.
     */
    private val TAG = "lifecycleForBattery"

    companion object {
        /**
         * 300 seconds. The first tick shows 05:00 and the last shows 00:00 just before
         * shutdownNow, so shutdown comes about 300 s after the first tick.
         */
        private const                                         val SHUTDOWN_COUNTDOWN_SECONDS                 = 5 * 60
        private const                                         val COUNTDOWN_INTERVAL_MS                      = 1000L
        /**
         * Period of batteryStateRefreshRunnable. Each poll reruns the whole handleBatteryChanged
         * decision, not just a UI refresh.
         */
        private const                                         val BATTERY_STATE_RECHECK_INTERVAL_MS          = 2000L
        /**
         * Delay before the first cable check after both battery flags newly become true, so a
         * cable status that arrives within this window can prevent the dialog from appearing.
         */
        private const val                                                                                        FIRST_CABLE_ONLINE_RECHECK_DELAY_MS =
            3000L
        /**
         * While a cable is online and the battery flags hold, evaluateShutdownRemindByCableOnline
         * reschedules itself at this interval.
         */
        private const                                         val CABLE_ONLINE_RECHECK_INTERVAL_MS           = 3000L
        /**
         * Widths are in dp and pass through dp(). At density 2.0, 184 becomes 368 px, and the two
         * buttons (98 + 50) leave 36 dp of the row for the weighted spacer.
         */
        private const                                         val SHUTDOWN_DIALOG_CONTENT_WIDTH_DP           = 184
        private const                                         val SHUTDOWN_DIALOG_SHUTDOWN_BUTTON_WIDTH_DP   = 98
        private const                                         val SHUTDOWN_DIALOG_OK_BUTTON_WIDTH_DP         = 50
        private const                                         val SHUTDOWN_DIALOG_BUTTON_MIN_HEIGHT_DP       = 32
        /**
         * Written to both the activity window and the dialog window; the activity's earlier value
         * is kept in brightnessBeforeShutdownRemind.
         */
        private const                                         val SHUTDOWN_SCREEN_BRIGHTNESS                 = 0.0f
    }

    /** 用于延迟刷新倒计时和重新检查充电状态。 */
    private val handler = Handler(Looper.getMainLooper())

    /** 监听系统电量变化广播，获取当前电量、充电状态和供电方式。 */
    private var batteryReceiver: BroadcastReceiver? = null

    /** 记录电量广播是否已注册，销毁时据此解绑。 */
    private var isReceiverRegistered = false

    /**
     * Used to register batteryReceiver and, with a null receiver, to read the last sticky
     * ACTION_BATTERY_CHANGED intent on demand.
     */
    private val batteryFilter =                                                                                          IntentFilter(Intent.ACTION_BATTERY_CHANGED)

    /** 当前是否由电池供电（未接外部电源）。 */
    private var isBatteryPowerSupply = false

    /**
     * 当前电池状态是否允许关机提醒。
     *
     * 只有 battery status 为：
     * - [BatteryManager.BATTERY_STATUS_CHARGING]
     * - [BatteryManager.BATTERY_STATUS_FULL]
     * 时才允许显示倒计时和弹窗。
     */
    private var isBatteryShutdownStatusAllowed = false

    /** 倒计时是否正在运行。 */
    private var isCountdownRunning = false

    /**
     * Raw EXTRA_PLUGGED and EXTRA_STATUS values from the last handled intent. They are read only
     * by the log lines and stay -1 until the first intent arrives.
     */
    private var lastBatteryPlugged = -1
    private var lastBatteryStatus = -1

    /** 最近一次电量百分比，-1 表示还未收到有效电量。 */
    private var lastBatteryPercent = -1

    /** 剩余关机秒数，默认 5 分钟。 */
    private var remainSeconds = SHUTDOWN_COUNTDOWN_SECONDS

    /** 用户收起提示框后置为 true；点击底部状态条或重置提醒时恢复为 false。 */
    private var hasUserClosedDialog                 = false
    /**
     * Non-null only while a dialog built by showShutdownDialog exists; dismissDialog nulls it.
     */
    private var shutdownDialog        : Dialog?                                                                              = null
    /**
     * Countdown line inside the current dialog. It is nulled along with the dialog, after which
     * updateCountdownViews writes only the overlay text.
     */
    private var dialogCountdownText   : TextView?                                                                            = null

    /** 调暗屏幕前保存的亮度，重置提醒或销毁时恢复。 */
    private var brightnessBeforeShutdownRemind           : Float?                                                             = null
    /**
     * Keeps startBatteryStatePolling from starting a second chain, and lets
     * batteryStateRefreshRunnable stop re-posting once cleared.
     */
    private var isBatteryStatePolling                  = false
    /**
     * Wall-clock start of the current battery-remind window, with 0 meaning none. It only feeds
     * the waitMs value in log lines.
     */
    private var cableOnlineWaitStartMs                 = 0L
    /**
     * One observer shared by both cable LiveData singletons. observeForever keeps it active
     * whatever the lifecycle state until onDestroy removes it, and it also delivers any
     * already-set value right away.
     */
    private val cableOnlineObserver = Observer<CableT1Info?> {
        if (!isRk3588Device()) return@Observer
        handleCableOnlineChanged()
    }
    /**
     * A single instance, so removeCallbacks can cancel it before each new post and at most one
     * cable recheck is ever pending.
     */
    private val cableOnlineRecheckRunnable =                                                                             object        : Runnable {
        override fun run() {
            evaluateShutdownRemindByCableOnline()
        }
    }

    /**
     * RK3588 设备上每隔一段时间主动拉取一次电池粘性广播。
     */
    private val batteryStateRefreshRunnable =                                                                            object        : Runnable {
        // Refreshes first, then re-posts only if polling is still on; stopBatteryStatePolling
        // clears the flag and removes any pending post.
        override fun run() {
            refreshBatteryStateFromStickyBroadcast()
            if (isBatteryStatePolling) {
                handler.postDelayed(this, BATTERY_STATE_RECHECK_INTERVAL_MS)
            }
        }
    }

    /**
     * 每秒刷新一次倒计时。
     * 如果中途接电、状态变化或线缆车上线，会立即停止倒计时并清理所有提示 UI。
     */
    private val countdownRunnable =
        object : Runnable {
            override fun run() {
                if (!isBatteryPowerSupply || !isBatteryShutdownStatusAllowed || isCableOnline()) {
                    // 非电池供电、状态不满足或线缆车在线时，重置所有提醒状态。
                    resetShutdownRemind()
                    return
                }
                // The text is updated before the zero check, so the final tick shows 00:00.
                updateCountdownViews()
                // 倒计时归零后立即关机。
                if (remainSeconds <= 0) {
                    shutdownNow()
                    return
                }
                // Decrement comes after display. With remainSeconds at 300 the tick shows 05:00,
                // and the next tick, one second later, shows 04:59.
                remainSeconds--
                handler.postDelayed(this, COUNTDOWN_INTERVAL_MS)
            }
        }

    /**
     * 创建时注册电量广播、监听线缆车在线状态并开始轮询电池状态。
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        Log.d(TAG, "lifecycleForBattery: start")
        batteryReceiver =
            object : BroadcastReceiver() {
                override fun onReceive(
                    context: Context?,
                    intent: Intent?
                ) {
                    Log.d(TAG, "lifecycleForBattery: receive")
                    handleBatteryChanged(intent, source = "receiver")
                }
            }
        // Registering for a sticky broadcast also makes the system deliver the current battery
        // intent to the receiver soon after this call.
        context.registerReceiver(batteryReceiver, batteryFilter)
        isReceiverRegistered = true
        // observeForever must be called on the main thread, which holds here because onCreate is a
        // lifecycle callback.
        T100CablelInfoLiveData.getInstance().observeForever(cableOnlineObserver)
        GatorCablelInfoLiveData.getInstance().observeForever(cableOnlineObserver)
        // 倒计时期间点击底部状态条重新弹出提示框
        binding.clBatteryShutdownOverlay.setOnClickListener {
            // Acts only during a countdown; at any other time the click is ignored.
            if (!isCountdownRunning) return@setOnClickListener
            // With the flag cleared, later polls reopen the dialog if it is closed by any means
            // other than the OK button.
            hasUserClosedDialog = false
            binding.clBatteryShutdownOverlay.visibility = android.view.View.GONE
            showShutdownDialog()
        }
        // Posts the first poll to the main looper, so the first sticky read runs after onCreate
        // returns.
        startBatteryStatePolling()
    }

    @OnLifecycleEvent(value = Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Handles the current battery state as soon as the page resumes, instead of at the next
        // 2000 ms poll.
        refreshBatteryStateFromStickyBroadcast()
    }

    /**
     * 页面彻底销毁时解绑广播并清理倒计时。
     */
    @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // Each step undoes a start: countdown and dialog, brightness, polling, the pending cable
        // recheck, the receiver, the observers and the overlay listener.
        stopCountdown()
        dismissDialog()
        restoreScreenBrightness()
        stopBatteryStatePolling()
        handler.removeCallbacks(cableOnlineRecheckRunnable)
        // The flag avoids unregistering a receiver that is not registered, which the platform
        // rejects with IllegalArgumentException.
        if (isReceiverRegistered) {
            batteryReceiver?.let { context.unregisterReceiver(it) }
        }
        isReceiverRegistered =  false
        batteryReceiver      =  null
        T100CablelInfoLiveData.getInstance().removeObserver(cableOnlineObserver)
        GatorCablelInfoLiveData.getInstance().removeObserver(cableOnlineObserver)
        binding.clBatteryShutdownOverlay.setOnClickListener(null)
    }

    /**
     * 处理系统电量广播。
     */
    private fun handleBatteryChanged(
        intent: Intent?,
        source: String = "unknown"
    ) {
        // A sticky read returns null when no battery intent exists; that case is dropped.
        intent ?: return
        if (!isRk3588Device()) return
        // Taken before the fields are overwritten, so it shows whether the previous intent already
        // met both battery conditions. This picks between the immediate check and the delayed one
        // below.
        val wasPrompting = isBatteryPowerSupply && isBatteryShutdownStatusAllowed
        // The percent is stored before updateBatteryIcon, which ignores values outside 0..100.
        lastBatteryPercent =  ViewPicIdChooseUtil.getTerminalBattery(intent)// 更新电池电量UI
        updateBatteryIcon()
        lastBatteryPlugged    =  intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
        lastBatteryStatus      =  intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        // Any nonzero EXTRA_PLUGGED counts as external power; a missing extra reads as 0 and
        // counts as battery power.
        isBatteryPowerSupply                   =  !isOnExternalPower(intent)
        // Only CHARGING or FULL passes; a missing extra reads as -1 and fails.
        isBatteryShutdownStatusAllowed  =  isBatteryShutdownStatusAllowedByIntent(intent)
        // The wait timestamp is set once per window and kept across repeated intents, so the
        // logged waitMs grows from the first qualifying intent. Leaving the conditions clears it.
        if (isBatteryPowerSupply && isBatteryShutdownStatusAllowed) {
            ensureCableOnlineWaitStarted()
        } else {
            clearCableOnlineWait()
        }
        // 已处于提醒条件时立即复查；刚满足提醒条件时延迟复查线缆车在线状态。
        if (isBatteryPowerSupply && isBatteryShutdownStatusAllowed) {
            // For example, the first intent that meets both conditions gives wasPrompting=false
            // and a check 3000 ms later, while later intents with the same state check at once.
            if (wasPrompting) {
                evaluateShutdownRemindByCableOnline()
            } else {
                scheduleCableOnlineRecheck(FIRST_CABLE_ONLINE_RECHECK_DELAY_MS)
            }
        } else {
            // 接电或状态不满足时清除所有倒计时与弹窗状态。
            resetShutdownRemind()
        }
    }

    /**
     * 仅在“电池供电 + 允许的电池状态 + 线缆车不在线”时开启关机提醒，进入时先暗屏再弹出提示框。
     */
    private fun startShutdownRemind() {
        // Repeats the checks made by the caller; on failure the whole remind is reset rather than
        // left half-started.
        val cableOnline = isCableOnline()
        if (!isBatteryPowerSupply || !isBatteryShutdownStatusAllowed || cableOnline) {
            Log.d(TAG, "启动关机提示前条件不满足: plugged=$lastBatteryPlugged, status=$lastBatteryStatus, batteryPower=$isBatteryPowerSupply, batteryStatusOk=$isBatteryShutdownStatusAllowed, cableOnline=$cableOnline, waitMs=${getCableOnlineWaitMs()}")
            resetShutdownRemind()
            return
        }
        Log.d(TAG, "启动关机提示: plugged=$lastBatteryPlugged, status=$lastBatteryStatus, cableOnline=$cableOnline, waitMs=${getCableOnlineWaitMs()}")
        // Any pending cable recheck is dropped, because the countdown runnable itself checks the
        // cable state every second.
        handler.removeCallbacks(cableOnlineRecheckRunnable)
        // Repeated calls from the 2000 ms polls do not restart a running countdown, so
        // remainSeconds keeps falling instead of going back to 300.
        if (!isCountdownRunning) {
            // 先黑屏再开始周期更新，保证进入页面时屏幕暗色效果立即生效。
            dimScreenForShutdownRemind()
            remainSeconds               =  SHUTDOWN_COUNTDOWN_SECONDS
            isCountdownRunning = true
            handler.removeCallbacks(countdownRunnable)
            handler.post(countdownRunnable)
        }
        // After OK the flag stays true, so later polls leave the overlay in place instead of
        // reopening the dialog.
        if (!hasUserClosedDialog && (shutdownDialog?.isShowing  != true)) {
            showShutdownDialog()
        }
    }

    /**
     * 取消倒计时、关闭弹窗、恢复亮度并隐藏底部状态条。
     */
    private fun resetShutdownRemind() {
        stopCountdown()
        handler.removeCallbacks(cableOnlineRecheckRunnable)
        dismissDialog()
        restoreScreenBrightness()
        // Clearing the flag makes the next remind window open with the dialog again, even if the
        // user collapsed it last time.
        hasUserClosedDialog =  false
        binding.clBatteryShutdownOverlay.visibility    =  View.GONE
    }

    /**
     * 保存当前亮度后将屏幕调暗；已保存过亮度时不再重复处理。
     */
    private fun dimScreenForShutdownRemind() {
        // The null check keeps the first saved value across repeated calls, so restore never
        // writes back the dimmed 0.0f.
        if (brightnessBeforeShutdownRemind == null) {
            // Without an Activity context nothing is dimmed or saved, and restoreScreenBrightness
            // then does nothing either.
            val activity = context as? Activity ?: return
            val window                                      =  activity.window ?: return
            val attributes                         =  window.attributes
            brightnessBeforeShutdownRemind =  attributes.screenBrightness
            attributes.screenBrightness                     =  SHUTDOWN_SCREEN_BRIGHTNESS
            // Reassigning window.attributes is what applies the change; editing the returned
            // object alone does not.
            window.attributes                                 =  attributes
        }
    }

    /**
     * 取消提醒或销毁时恢复亮度，避免把页面常驻调暗。
     */
    private fun restoreScreenBrightness() {
        // Returns early when nothing was saved, so calling it on every reset changes nothing
        // unless a dim came first.
        val previousBrightness                                  =  brightnessBeforeShutdownRemind ?: return
        val activity       =  context as? Activity ?: return
        val window                            =  activity.window ?: return
        val attributes                =  window.attributes
        attributes.screenBrightness         =  previousBrightness
        window.attributes                     =  attributes
        // Clearing the saved value lets the next dim capture the brightness in effect at that
        // time.
        brightnessBeforeShutdownRemind =  null
    }

    /**
     * 主动读取一次电池粘性广播并按其状态处理。
     */
    private fun refreshBatteryStateFromStickyBroadcast() {
        if (!isRk3588Device()) return
        // With a null receiver nothing is registered; the call only returns the current sticky
        // intent, or null.
        val batteryIntent = context.registerReceiver(null, batteryFilter)
        handleBatteryChanged(batteryIntent, source = "sticky")
    }

    private fun startBatteryStatePolling() {
        if (!isRk3588Device() || isBatteryStatePolling) return
        isBatteryStatePolling                        =  true
        handler.removeCallbacks(batteryStateRefreshRunnable)
        handler.post(batteryStateRefreshRunnable)
    }

    private fun stopBatteryStatePolling() {
        isBatteryStatePolling              =  false
        handler.removeCallbacks(batteryStateRefreshRunnable)
    }

    private fun stopCountdown() {
        // The flag is cleared together with the removal, so the overlay click and
        // startShutdownRemind both see no countdown.
        isCountdownRunning                                                =  false
        handler.removeCallbacks(countdownRunnable)
    }

    private fun showShutdownDialog() {
        Log.d(TAG, "showShutdownDialog: ********************")
        // Builds a fresh view tree and Dialog on each call, and replaces shutdownDialog and
        // dialogCountdownText with the new ones.
        val container        =  LinearLayout(context).apply {
            orientation         = LinearLayout.VERTICAL
            setPadding(dp(8), dp(6), dp(8), dp(8))
            setBackgroundColor(Color.rgb(56, 56, 56))
        }
        container.addView(TextView(context).apply {
            text =  context.getString(R.string.battery_shutdown_title)
            setTextColor(Color.WHITE)
            textSize     =  14f
            typeface    = Typeface.DEFAULT_BOLD
        }, LinearLayout.LayoutParams(dp(SHUTDOWN_DIALOG_CONTENT_WIDTH_DP), dp(28)))
        container.addView(TextView(context).apply {
            gravity                                    =  Gravity.CENTER
            setTextColor(Color.LTGRAY)
            textSize                           =  14f
            // The countdown TextView is kept so updateCountdownViews can rewrite it on every tick.
            this@LifecycleForBatteryShutdown.dialogCountdownText =  this
        }, LinearLayout.LayoutParams(dp(SHUTDOWN_DIALOG_CONTENT_WIDTH_DP), dp(28)))
        val buttons =  LinearLayout(context).apply {
            orientation     =  LinearLayout.HORIZONTAL
            gravity                    =  Gravity.CENTER_VERTICAL
        }
        // cancelButton carries the shutdown-now text and calls shutdownNow; shutdownButton carries
        // the OK text and collapses the dialog.
        val cancelButton                 =  createDialogButton(context.getString(R.string.battery_shutdown_now))
        val shutdownButton                        =  createDialogButton(context.getString(R.string.battery_shutdown_ok))
        buttons.addView(cancelButton, LinearLayout.LayoutParams(dp(SHUTDOWN_DIALOG_SHUTDOWN_BUTTON_WIDTH_DP), ViewGroup.LayoutParams.WRAP_CONTENT))
        // A zero-width view with weight 1 takes the leftover row width and pushes the two buttons
        // to opposite ends.
        buttons.addView(View(context), LinearLayout.LayoutParams(0, 1, 1f))
        buttons.addView(shutdownButton, LinearLayout.LayoutParams(dp(SHUTDOWN_DIALOG_OK_BUTTON_WIDTH_DP), ViewGroup.LayoutParams.WRAP_CONTENT))
        keepShutdownDialogButtonHeightsSame(buttons, cancelButton, shutdownButton)
        container.addView(buttons, LinearLayout.LayoutParams(dp(SHUTDOWN_DIALOG_CONTENT_WIDTH_DP), ViewGroup.LayoutParams.WRAP_CONTENT))

        shutdownDialog =  Dialog(context).apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(container)
            // Touches outside the dialog do not close it.
            setCanceledOnTouchOutside(false)
        }
        cancelButton.setOnClickListener { shutdownNow() }
        shutdownButton.setOnClickListener {
            // The flag stops startShutdownRemind from reopening the dialog on later polls. The
            // overlay then shows the countdown, and clicking it reopens the dialog.
            hasUserClosedDialog = true
            dismissDialog()
            binding.clBatteryShutdownOverlay.visibility    = View.VISIBLE
            // Refreshes the overlay text right away instead of waiting up to a second for the next
            // tick.
            updateCountdownViews()
        }
        // 弹窗显示后设置窗口亮度、透明背景、不暗化背后内容并自适应大小
        shutdownDialog?.setOnShowListener {
            shutdownDialog?.window?.let { window ->
                val p = window.attributes
                p.screenBrightness =  SHUTDOWN_SCREEN_BRIGHTNESS   // 弹窗窗口同样保持最低亮度
                window.attributes   =  p
                window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // The countdown line has no text until set, so it is filled here rather than
                // staying blank until the next tick.
                updateCountdownViews()
            }
        }
        shutdownDialog?.show()
    }

    private fun createDialogButton(textValue: String): TextView {
        return TextView(context).apply {
            text    =  textValue
            gravity    = Gravity.CENTER
            setTextColor(Color.WHITE)
            textSize    =  14f
            typeface= Typeface.DEFAULT_BOLD
            setBackgroundColor(Color.rgb(28, 28, 28))
            maxLines            =  2
            // maxLines 2 lets a long label wrap onto a second line, so the two buttons can end up
            // with different heights.
            minHeight         = dp(SHUTDOWN_DIALOG_BUTTON_MIN_HEIGHT_DP)
            isClickable         =  true
        }
    }

    private fun keepShutdownDialogButtonHeightsSame(
        container        :                                          LinearLayout,
        shutdownNow: TextView,
        ok                :                                          TextView
    ) {
        container.post {
            // Uses the taller button's height; if layout has not yet produced heights (0), nothing
            // changes. For example, 40 px and 64 px give both buttons 64 px.
            val targetHeight = maxOf(shutdownNow.height, ok.height)
            if (targetHeight <=  0) return@post
            // Reassigning layoutParams requests a new layout pass with the new height.
            shutdownNow.layoutParams = shutdownNow.layoutParams.apply { height =  targetHeight }
            ok.layoutParams = ok.layoutParams.apply { height =  targetHeight }
        }
    }

    private fun dismissDialog() {
        // Both references are nulled, so a later updateCountdownViews writes only the overlay and
        // startShutdownRemind sees no showing dialog.
        dialogCountdownText =  null
        shutdownDialog?.dismiss()
        shutdownDialog           =  null
    }

    /**
     * 弹窗和底部状态条共享同一时间文案。
     */
    private fun updateCountdownViews() {
        // formatRemainTime clamps negative values, so the text never shows less than 00:00.
        val timeText =  formatRemainTime(remainSeconds)
        dialogCountdownText?.text = context.getString(R.string.battery_shutdown_dialog_time_format, timeText)
        binding.tvBatteryShutdownCountdown.text = context.getString(R.string.battery_shutdown_countdown_format, timeText)
        // Also refreshes the battery icon on every tick, from the last percent stored by
        // handleBatteryChanged.
        updateBatteryIcon()
    }

    // 电量有效（0..100）时刷新底部状态条的电池图标
    private fun updateBatteryIcon() {
        // The starting value of -1 skips the update until a real percent arrives.
        if (lastBatteryPercent in 0..100)
            binding.imgBatteryShutdownPower.setImageResource(ViewPicIdChooseUtil.getBatteryId(lastBatteryPercent))
    }

    /**
     * 立即关机；点击弹窗“关机”和自然归零都复用这里。
     */
    private fun shutdownNow() {
        // On the dialog-button path the countdown would otherwise keep ticking; stopping it also
        // clears isCountdownRunning, so the overlay click is then ignored.
        stopCountdown()
        HmxConstant.HmxHardShutDown()
    }

    private fun isOnExternalPower(intent: Intent): Boolean {
        val plugged =  intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
        return plugged != 0
    }

    private fun isBatteryShutdownStatusAllowedByIntent(intent: Intent): Boolean {
        val status =  intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
    }

    private fun handleCableOnlineChanged() {
        // A cable reported online by either source ends any remind at once, whatever the battery
        // state.
        if (isCableOnline()) {
            resetShutdownRemind()
            return
        }
        // 线缆车不在线时先补读一次粘性广播，再决定是否开启提醒。
        refreshBatteryStateFromStickyBroadcast()
        // The sticky read above may already have run the evaluation. Running it again cancels any
        // delayed first check, so a cable going offline starts the remind immediately, and
        // startShutdownRemind's guards stop it from restarting the countdown.
        if (isBatteryPowerSupply && isBatteryShutdownStatusAllowed) {
            evaluateShutdownRemindByCableOnline()
        }
    }

    private fun evaluateShutdownRemindByCableOnline() {
        // Cancelled first, so every path through here leaves at most the one recheck it posts
        // below.
        handler.removeCallbacks(cableOnlineRecheckRunnable)
        val cableOnline = isCableOnline()
        Log.d(TAG, "兜底复查排查: plugged=$lastBatteryPlugged, status=$lastBatteryStatus, batteryPower=$isBatteryPowerSupply, batteryStatusOk=$isBatteryShutdownStatusAllowed, cableOnline=$cableOnline, waitMs=${getCableOnlineWaitMs()}")
        if (!isBatteryPowerSupply || !isBatteryShutdownStatusAllowed) {
            // Losing the battery conditions also ends the wait window, unlike the cable-online
            // branch, which keeps it.
            clearCableOnlineWait()
            resetShutdownRemind()
            return
        }
        if (cableOnline) {
            resetShutdownRemind()
            // While a cable stays online this repeats every 3000 ms, each time resetting any
            // remind and scheduling the next check.
            scheduleCableOnlineRecheck(CABLE_ONLINE_RECHECK_INTERVAL_MS)
            return
        }
        startShutdownRemind()
    }

    private fun scheduleCableOnlineRecheck(delayMillis: Long) {
        handler.removeCallbacks(cableOnlineRecheckRunnable)
        Log.d(TAG, "安排线缆车复查: delayMs=$delayMillis, waitMs=${getCableOnlineWaitMs()}")
        handler.postDelayed(cableOnlineRecheckRunnable, delayMillis)
    }

    private fun ensureCableOnlineWaitStarted() {
        if (cableOnlineWaitStartMs == 0L) {
            cableOnlineWaitStartMs = System.currentTimeMillis()
        }
    }

    private fun clearCableOnlineWait() {
        cableOnlineWaitStartMs = 0L
    }

    private fun getCableOnlineWaitMs(): Long {
        // Returns 0 when no window is open; for a window started 4500 ms ago it returns 4500.
        if (cableOnlineWaitStartMs == 0L) return 0L
        return System.currentTimeMillis() - cableOnlineWaitStartMs
    }

    // 只有 RK3588 设备才启用该机制。
    private fun isRk3588Device(): Boolean {
        // Case-insensitive substring match on Build.MODEL. handleBatteryChanged, the sticky
        // refresh, polling and the cable observer all return early when it fails, so no remind
        // starts on other models.
        return Build.MODEL.contains("rk3588", true)
    }

    // 判断当前线缆车是否在线。
    private fun isCableOnline(): Boolean {
        // Counts as online if the latest value of either source has cableOnline true; a null value
        // counts as offline.
        return T100CablelInfoLiveData.getInstance().value?.cableOnline == true || GatorCablelInfoLiveData.getInstance().value?.cableOnline == true
    }

    private fun formatRemainTime(seconds: Int): String {
        val remain    =  seconds.coerceAtLeast(0)
        // For example, 125 gives "02:05" and -3 gives "00:00". Locale.US keeps the digits ASCII.
        return String.format(Locale.US, "%02d:%02d", remain / 60, remain % 60)
    }

    private fun dp(value: Int): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 gives 8
        // px, and 184 dp at 2.0 gives 368 px.
        return (value * context.resources.displayMetrics.density + 0.5f).toInt()
    }
}
