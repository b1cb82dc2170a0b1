/*
 * Tracks, on rk3588-model devices, whether the business process ended normally, restarted on
 * purpose or crashed, and drives recovery after a crash. The shared record in
 * HmxCrashRecoveryStateStore holds session id, pid, stage, recovery flags and a restart deadline,
 * and is changed only through update lambdas; businessSession and businessStage keep this
 * process's own view. installEarly and observeBusiness create the session, hook the crash handler,
 * bind Nsp3ctHomeRecoveryService and move the stage between starting, foreground and background as
 * activities start and stop. A crash or a reported death sets the record to crashed with recovery
 * on and opens the stock launcher, with an su fallback and a navigation bar restore on a
 * background thread. Launch gates such as shouldSkipAutomaticStart and allowWelcomeEntry read the
 * same record to decide whether the app may start itself.
 */
package com.alratia.robot.utils

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.Process
import android.os.SystemClock
import android.util.Log
import com.alratia.robot.helpers.CrashExceptionHandler
import com.alratia.robot.services.Nsp3ctHomeRecoveryService
import com.alratia.robot.ui.activitys.Nsp3ctHomeActivity
import com.calnetec.toolkit.Calnetec
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.JvmStatic

/**
 * RK3588 设备上的崩溃恢复管理器。
 *
 * 业务进程与独立恢复服务通过 HmxCrashRecoveryStateStore 共享会话状态。
 */
object HmxCrashRecoveryManager {
    private const val TAG = "HmxCrashRecovery"
    const val SOURCE_BOOT = "boot"
    const val SOURCE_HOME = "home"
    const val EXTRA_START_SOURCE = "hmx_start_source"
    /**
     * Grace window for a session prepared from Home with pid 0. shouldSkipAutomaticStart compares
     * it with elapsedRealtime minus updatedAt and does not call a missing process a crash within
     * it.
     */
    private const val STARTUP_GRACE_MS = 2_000L
    /**
     * markExpectedRestart stores now plus this value. For example, elapsedRealtime 50_000 gives a
     * deadline of 60_000.
     */
    private const val RESTART_GRACE_MS = 10_000L
    /**
     * The same launcher component is used by the explicit intent and by the su command.
     */
    private const val ANDROID_HOME_PACKAGE = "com.android.launcher3"
    private const val ANDROID_HOME_CLASS = "com.android.launcher3.uioverrides.QuickstepLauncher"

    /**
     * These codes and keys are shared with the recovery service. MSG_REGISTER carries session and
     * pid; MSG_RECOVER carries session, with arg1 as the foreground flag.
     */
    const val MSG_REGISTER = 1
    const val MSG_RECOVER = 2
    const val KEY_SESSION = "session"
    const val KEY_PID = "pid"

    /**
     * Lets only one openAndroidHome run be active at a time. The background thread's finally block
     * clears it.
     */
    private val openingHome = AtomicBoolean(false)

    /**
     * Session id created by this process. Empty means none yet, so ensureBusinessSession tries
     * again on its next call.
     */
    @Volatile
    private var businessSession = ""

    /**
     * Local copy of the stage, so requestRecovery can still judge foreground when the stored
     * transform is not applied.
     */
    @Volatile
    private var businessStage = "starting"

    private var businessBinding: ServiceConnection? = null

    /**
     * Set only by the watching connection. registerBusiness compares identity with it so retries
     * from a replaced or dropped connection stop.
     */
    @Volatile
    private var serviceMessenger: Messenger? = null

    /**
     * Most entry points return early when this is false. A null MODEL counts as unsupported.
     */
    internal fun isSupportedDevice(): Boolean =
        Build.MODEL?.contains("rk3588", ignoreCase = true) == true

    fun installEarly(context: Context) {
        if (!isSupportedDevice()) return
        // The callback is set before init, so a crash caught by the handler calls requestRecovery
        // with this context.
        CrashExceptionHandler.getInstance().setRecoveryCallback { _, _ ->
            requestRecovery(context)
        }
        CrashExceptionHandler.getInstance().init(context)
        ensureBusinessSession(context)
    }

    /**
     * Creates at most one session per process; later calls return at once. It returns false when
     * the store yields no state, so callers skip their writes.
     */
    private fun ensureBusinessSession(context: Context): Boolean {
        if (businessSession.isNotEmpty()) return true

        val state = HmxCrashRecoveryStateStore.update(context) { current ->
            // 上一个业务进程仍处于前台阶段却已不是当前进程，说明它异常结束了。
            val lastAlive = current.pid != 0 &&
                current.pid != Process.myPid() &&
                (current.stage == "starting" || current.stage == "foreground")
            // Any recovery already set is kept by the OR, and the deadline of an earlier expected
            // restart is cleared.
            current.copy(
                sessionId = UUID.randomUUID().toString(),
                pid = Process.myPid(),
                stage = businessStage,
                recovery = current.recovery || lastAlive,
                expectedRestartUntil = 0L
            )
        }
        // A null result leaves the session empty, so the next call tries again.
        businessSession = state?.sessionId.orEmpty()
        return businessSession.isNotEmpty()
    }

    fun observeBusiness(application: Application) {
        if (!isSupportedDevice()) return
        ensureBusinessSession(application)
        businessBinding = bindRecoveryService(application, watchBusiness = true)

        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Counts started activities in this process; zero means none is visible.
            private var startedActivities = 0

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

            override fun onActivityStarted(activity: Activity) {
                startedActivities += 1
            }

            override fun onActivityResumed(activity: Activity) {
                // The local stage is set before the store write so requestRecovery sees foreground
                // even if the write is skipped. Resuming also clears any expected-restart
                // deadline.
                businessStage = "foreground"
                changeBusinessState(application) { current ->
                    current.copy(stage = "foreground", expectedRestartUntil = 0L)
                }
            }

            override fun onActivityPaused(activity: Activity) {}

            override fun onActivityStopped(activity: Activity) {
                // Coerced so a stop without a counted start cannot push the counter below zero.
                startedActivities = (startedActivities - 1).coerceAtLeast(0)
                // Only foreground becomes background; normal_exit and expected_restart stay as
                // they are.
                if (startedActivities == 0 && businessStage == "foreground") {
                    businessStage = "background"
                }
                if (startedActivities == 0) {
                    // 只有仍处于前台阶段时才改为后台，在状态更新内复核。
                    changeBusinessState(application) { current ->
                        if (current.stage == "foreground") {
                            current.copy(stage = "background")
                        } else {
                            current
                        }
                    }
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * Returns the connection only when bindService accepts it. With watchBusiness false, the
     * connection ignores the binder and only holds the binding.
     */
    internal fun bindRecoveryService(
        context: Context,
        watchBusiness: Boolean
    ): ServiceConnection? {
        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                if (!watchBusiness) return
                val messenger = Messenger(service)
                serviceMessenger = messenger
                registerBusiness(context, messenger, attempt = 0)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                // Only the watching connection clears the messenger, so an unwatched binding
                // cannot wipe it.
                if (watchBusiness) serviceMessenger = null
            }
        }
        return try {
            val intent = Intent(context, Nsp3ctHomeRecoveryService::class.java)
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                connection
            } else {
                null
            }
        } catch (e: Exception) {
            Log.w(TAG, "恢复服务绑定失败", e)
            null
        }
    }

    /**
     * Sends MSG_REGISTER with session and pid so the service can report this session's death. A
     * missing session is retried at 100 ms steps while attempt is below 3, so there are four tries
     * in total (attempts 0 to 3).
     */
    private fun registerBusiness(context: Context, messenger: Messenger, attempt: Int) {
        if (serviceMessenger !== messenger) return
        if (!ensureBusinessSession(context)) {
            if (attempt < 3) {
                Handler(Looper.getMainLooper()).postDelayed(
                    { registerBusiness(context, messenger, attempt + 1) },
                    100L
                )
            }
            return
        }
        try {
            val message = Message.obtain(null, MSG_REGISTER).apply {
                replyTo = Messenger(Handler(Looper.getMainLooper()))
                data = Bundle().apply {
                    putString(KEY_SESSION, businessSession)
                    putInt(KEY_PID, Process.myPid())
                }
            }
            messenger.send(message)
        } catch (e: Exception) {
            Log.w(TAG, "业务进程监听登记失败", e)
        }
    }

    @JvmStatic
    fun shouldSkipAutomaticStart(context: Context): Boolean {
        if (!isSupportedDevice()) return false
        val state = HmxCrashRecoveryStateStore.read(context) ?: return true
        if (state.recovery) return true

        if (state.stage == "expected_restart") {
            // Example: deadline 60_000. At 58_000 it skips with no change; at 61_000 the session
            // is marked as a foreground crash.
            if (SystemClock.elapsedRealtime() < state.expectedRestartUntil) return true
            HmxCrashRecoveryStateStore.update(context) { current ->
                if (current.sessionId == state.sessionId) {
                    current.copy(stage = "crashed", recovery = true, recoveryForeground = true)
                } else {
                    current
                }
            }
            return true
        }

        if (state.stage != "starting" && state.stage != "foreground") return false
        // A missing ActivityManager or process list is treated as uncertain, so the start is
        // skipped without marking a crash.
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return true
        val processes = activityManager.runningAppProcesses ?: return true
        // Only a process whose name equals the package name counts as alive.
        val alive = processes.any { it.processName == context.packageName }
        if (alive) return false
        // Example: pid 0, updatedAt 10_000, now 11_500. The gap of 1_500 is below 2_000, so it
        // skips without marking a crash.
        if (state.pid == 0 &&
            SystemClock.elapsedRealtime() - state.updatedAt < STARTUP_GRACE_MS
        ) return true

        HmxCrashRecoveryStateStore.update(context) { current ->
            if (current.sessionId == state.sessionId) {
                current.copy(stage = "crashed", recovery = true, recoveryForeground = true)
            } else {
                current
            }
        }
        return true
    }

    internal fun isRecoveryMode(context: Context): Boolean {
        if (!isSupportedDevice()) return false
        // Missing state is treated as recovery.
        val state = HmxCrashRecoveryStateStore.read(context) ?: return true
        return state.recovery
    }

    /**
     * Before a launch from Home, writes a fresh session with pid 0 in starting. This is skipped
     * when recovery is on, the package process is alive, or a session is already starting or
     * foreground. Pid 0 lets shouldSkipAutomaticStart apply its grace window, and
     * ensureBusinessSession never treats pid 0 as a dead predecessor.
     */
    internal fun prepareHomeStart(context: Context) {
        if (!isSupportedDevice()) return
        // Liveness is read once, before the update and outside its lambda.
        val alive = isBusinessAlive(context)
        HmxCrashRecoveryStateStore.update(context) { current ->
            if (current.recovery || alive ||
                current.stage == "starting" ||
                current.stage == "foreground"
            ) return@update current
            // pid 为 0 表示业务进程尚未登记本次启动。
            current.copy(
                sessionId = UUID.randomUUID().toString(),
                pid = 0,
                stage = "starting"
            )
        }
    }

    fun allowWelcomeEntry(context: Context, intent: Intent): Boolean {
        if (!isSupportedDevice()) return true
        // A launcher MAIN intent without the start-source extra is a user launch: it clears
        // recovery on this process's own record. The launch is allowed only if the resulting state
        // shows recovery false; when the record belongs to another session, it is left unchanged
        // and its own flag decides.
        if (intent.action == Intent.ACTION_MAIN &&
            intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
            !intent.hasExtra(EXTRA_START_SOURCE)
        ) {
            businessStage = "starting"
            val state = changeBusinessState(context) { current ->
                current.copy(
                    stage = "starting",
                    recovery = false,
                    recoveryForeground = false,
                    expectedRestartUntil = 0L
                )
            }
            return state?.recovery == false
        }
        // Other intents are allowed only when state exists and is not in recovery.
        val state = HmxCrashRecoveryStateStore.read(context) ?: return false
        return !state.recovery
    }

    /**
     * 标记正常退出，使本会话的进程结束不被判定为崩溃。
     */
    fun markNormalExit(context: Context) {
        if (!isSupportedDevice()) return
        businessStage = "normal_exit"
        changeBusinessState(context) { current ->
            current.copy(stage = "normal_exit")
        }
    }

    /**
     * 标记预期重启，在宽限期内进程消失不被判定为崩溃。
     */
    fun markExpectedRestart(context: Context) {
        if (!isSupportedDevice()) return
        businessStage = "expected_restart"
        changeBusinessState(context) { current ->
            current.copy(
                stage = "expected_restart",
                expectedRestartUntil = SystemClock.elapsedRealtime() + RESTART_GRACE_MS
            )
        }
    }

    /**
     * Applies transform only when both stored session and pid belong to this process, so a newer
     * session's record is left unchanged. Returns the store's resulting state, or null when no
     * session exists.
     */
    private fun changeBusinessState(
        context: Context,
        transform: (HmxCrashRecoveryStateStore.State) -> HmxCrashRecoveryStateStore.State
    ): HmxCrashRecoveryStateStore.State? {
        if (!ensureBusinessSession(context)) return null
        return HmxCrashRecoveryStateStore.update(context) { current ->
            if (current.sessionId == businessSession && current.pid == Process.myPid()) {
                transform(current)
            } else {
                current
            }
        }
    }

    private fun requestRecovery(context: Context) {
        // The local stage gives a first guess. If the store applies the transform, the stored
        // stage replaces it before the message and relaunch use it.
        var wasForeground = businessStage == "starting" || businessStage == "foreground"
        changeBusinessState(context) { current ->
            wasForeground = current.stage == "starting" || current.stage == "foreground"
            current.copy(
                stage = "crashed",
                recovery = true,
                recoveryForeground = wasForeground,
                expectedRestartUntil = 0L
            )
        }
        try {
            // No message is sent when no service connection has been registered.
            serviceMessenger?.send(
                Message.obtain(null, MSG_RECOVER).apply {
                    arg1 = if (wasForeground) 1 else 0
                    data = Bundle().apply { putString(KEY_SESSION, businessSession) }
                }
            )
        } catch (e: Exception) {
            Log.w(TAG, "独立恢复服务通知失败", e)
        }

        try {
            // Only a crash during starting or foreground relaunches Nsp3ctHomeActivity; NEW_TASK
            // is needed because the context may not be an Activity.
            if (wasForeground) {
                context.startActivity(Intent(context, Nsp3ctHomeActivity::class.java).apply {
                    addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_CLEAR_TOP
                    )
                })
            }
        } catch (e: Exception) {
            Log.w(TAG, "HOME 恢复通知失败，保留状态等待复核", e)
        }
    }

    /**
     * Acts only when session and pid match the stored record. When recovery is already on, it
     * keeps the record and opens the launcher only for a foreground crash. Otherwise starting,
     * foreground, or expected_restart past its deadline becomes a foreground crash; background and
     * normal_exit are left alone. Example: deadline 60_000, death at 65_000 recovers, death at
     * 55_000 does not.
     */
    internal fun onBusinessDeath(context: Context, sessionId: String, pid: Int) {
        var foreground = false
        HmxCrashRecoveryStateStore.update(context) { current ->
            if (current.sessionId != sessionId || current.pid != pid) return@update current
            if (current.recovery) {
                foreground = current.recoveryForeground
                return@update current
            }

            val shouldRecover = current.stage == "starting" ||
                current.stage == "foreground" ||
                (
                    current.stage == "expected_restart" &&
                        SystemClock.elapsedRealtime() > current.expectedRestartUntil
                    )
            if (!shouldRecover) return@update current

            foreground = true
            current.copy(stage = "crashed", recovery = true, recoveryForeground = true)
        }
        if (foreground) openAndroidHome(context)
    }

    /**
     * Returns false when the service or the process list is missing.
     */
    private fun isBusinessAlive(context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        return activityManager?.runningAppProcesses
            ?.any { it.processName == context.packageName } == true
    }

    /**
     * Starts the stock launcher directly, then a named thread re-checks the record before the su
     * fallback and the navigation bar restore.
     */
    fun openAndroidHome(context: Context) {
        // A second call while a run is active returns at once.
        if (!openingHome.compareAndSet(false, true)) return
        // Captured before the start so the thread can tell whether a new session has replaced this
        // one.
        val expectedSession = HmxCrashRecoveryStateStore.read(context)?.sessionId
        val activityStarted = try {
            context.startActivity(
                Intent(Intent.ACTION_MAIN).apply {
                    addCategory(Intent.CATEGORY_HOME)
                    setClassName(ANDROID_HOME_PACKAGE, ANDROID_HOME_CLASS)
                    addFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK or
                            Intent.FLAG_ACTIVITY_NO_ANIMATION
                    )
                }
            )
            (context as? Activity)?.overridePendingTransition(0, 0)
            true
        } catch (e: Exception) {
            Log.w(TAG, "显式启动系统桌面失败", e)
            false
        }
        // From a non-Activity context, such as a service, the su start also runs even when the
        // direct start succeeded.
        val startedFromService = context !is Activity
        val requiresRootFallback = startedFromService || !activityStarted
        Thread({
            try {
                // 状态已不再处于本会话的恢复中时不再唤起桌面。
                val state = HmxCrashRecoveryStateStore.read(context)
                // A null state does not stop the run; only a record that left recovery or changed
                // session does.
                if (state != null && (!state.recovery || state.sessionId != expectedSession)) return@Thread

                // 非 Activity 上下文或显式启动失败时，通过 su 再启动一次系统桌面。
                if (requiresRootFallback) startAndroidHomeAsRoot()
                // Checked after the su fallback, so the fallback runs on any model and only the
                // navigation bar step is limited to supported devices.
                if (!isSupportedDevice()) return@Thread
                // 通过 Calnetec 恢复系统导航栏。
                Calnetec.create(context.applicationContext ?: context).apply {
                    showNavigationBar()
                    navigationBarSlideShow(true)
                }
            } catch (e: Exception) {
                Log.w(TAG, "系统桌面或导航栏恢复失败", e)
            } finally {
                // Releases the guard whether or not the steps succeeded.
                openingHome.set(false)
            }
        }, "hmx-home-recovery").start()
    }

    /**
     * Writes an am start for the same launcher into an su shell, waits up to 3 seconds, kills the
     * process on timeout and logs a non-zero exit.
     */
    private fun startAndroidHomeAsRoot() {
        val process = ProcessBuilder("su")
            .redirectErrorStream(true)
            .start()
        try {
            process.outputStream.bufferedWriter().use { writer ->
                writer.write(
                    "am start --user 0 -a android.intent.action.MAIN " +
                        "-c android.intent.category.HOME -n '$ANDROID_HOME_PACKAGE/$ANDROID_HOME_CLASS'\n"
                )
                // Passes am's status on as the shell's exit code, which exitValue then reports.
                writer.write("exit $?\n")
            }
            if (!process.waitFor(3, TimeUnit.SECONDS)) {
                process.destroyForcibly()
                Log.w(TAG, "启动系统桌面的 su 命令超时")
            } else if (process.exitValue() != 0) {
                Log.w(TAG, "启动系统桌面的 su 命令失败，exit=${process.exitValue()}")
            }
        } finally {
            // In finally, so the su process is destroyed even when writing or waiting throws.
            process.destroy()
        }
    }
}
