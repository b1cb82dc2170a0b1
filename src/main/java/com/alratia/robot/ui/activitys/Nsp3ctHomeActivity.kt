/*
 * Start-up activity that forwards to WelcomeActivity once the device is ready. On RK3588 it goes
 * translucent, hides the system bars, shows the welcome layout, binds the crash-recovery service
 * and waits for ACTION_USER_UNLOCKED first. Each resume retries the start. When the recovery
 * manager says to skip, it either opens the Android home in recovery mode or retries every 300 ms.
 * Pause and destroy cancel pending retries, and destroy also unbinds and unregisters.
 */
package com.alratia.robot.ui.activitys

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.UserManager
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.alratia.R
import com.alratia.robot.utils.HmxCrashRecoveryManager
import com.alratia.robot.utils.isRk3588Device

/**
 * 启动入口，由它决定是否进入启动画面。
 */
class Nsp3ctHomeActivity : AppCompatActivity() {
    /**
     * Built on the main looper so retries run on the UI thread.
     */
    private val retryHandler = Handler(Looper.getMainLooper())
    private val retryStartup = Runnable { startWelcomeWhenReady() }
    /**
     * Keeps register and unregister paired, because unregistering a receiver that was never
     * registered throws IllegalArgumentException.
     */
    private var waitingForUserUnlock = false
    private val userUnlockReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action != Intent.ACTION_USER_UNLOCKED) {
                return
            }
            startWelcomeWhenReady()
        }
    }
    private var recoveryBinding: ServiceConnection? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Other devices get no layout and no recovery binding and go straight to onResume.
        if (isRk3588Device()) {
            window.addFlags(
                android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                    android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
            )
            hideStartupSystemBars()
            setContentView(R.layout.activity_welcome)
            // May be null; onDestroy unbinds only a non-null connection.
            recoveryBinding = HmxCrashRecoveryManager.bindRecoveryService(this, false)
        }
    }

    override fun onResume() {
        super.onResume()
        if (isRk3588Device()) {
            // Applied again on every resume, not just once in onCreate.
            hideStartupSystemBars()
        }
        startWelcomeWhenReady()
    }

    private fun hideStartupSystemBars() {
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        )
    }

    override fun onPause() {
        // Stops a pending retry from launching while paused; the next onResume restarts the cycle.
        retryHandler.removeCallbacks(retryStartup)
        super.onPause()
    }

    override fun onDestroy() {
        retryHandler.removeCallbacks(retryStartup)
        recoveryBinding?.let(::unbindService)
        recoveryBinding = null
        stopWaitingForUserUnlock()
        super.onDestroy()
    }

    private fun startWelcomeWhenReady() {
        // The unlock check comes first and applies only to RK3588. Example: unlocked, skip true
        // and not in recovery posts a retry after 300 ms, which repeats until skip turns false or
        // the activity pauses.
        if (isRk3588Device() && !isUserUnlocked()) {
            waitForUserUnlock()
            return
        }
        stopWaitingForUserUnlock()
        retryHandler.removeCallbacks(retryStartup)
        if (HmxCrashRecoveryManager.shouldSkipAutomaticStart(this)) {
            if (HmxCrashRecoveryManager.isRecoveryMode(this)) {
                HmxCrashRecoveryManager.openAndroidHome(this)
                return
            }
            retryHandler.postDelayed(retryStartup, 300)
            return
        }
        // Recovery preparation runs before the welcome screen is launched.
        HmxCrashRecoveryManager.prepareHomeStart(this)
        startActivity(Intent(this, WelcomeActivity::class.java).apply {
            putExtra("hmx_start_source", "home")
            // Reuses an existing WelcomeActivity in the task instead of stacking a new one.
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        })
        // RK 端关闭转场
        if (isRk3588Device()) {
            // Zero resources disable the transition animation.
            overridePendingTransition(0, 0)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    private fun isUserUnlocked(): Boolean {
        // A missing UserManager counts as locked.
        return (getSystemService(Context.USER_SERVICE) as? UserManager)?.isUserUnlocked == true
    }

    private fun waitForUserUnlock() {
        if (waitingForUserUnlock) {
            return
        }
        // Registers first and then checks again, so an unlock between the earlier check and
        // registration is not missed; the nested start then unregisters.
        registerReceiver(userUnlockReceiver, IntentFilter(Intent.ACTION_USER_UNLOCKED))
        waitingForUserUnlock = true
        if (isUserUnlocked()) {
            startWelcomeWhenReady()
        }
    }

    private fun stopWaitingForUserUnlock() {
        if (!waitingForUserUnlock) {
            return
        }
        unregisterReceiver(userUnlockReceiver)
        waitingForUserUnlock = false
    }
}
