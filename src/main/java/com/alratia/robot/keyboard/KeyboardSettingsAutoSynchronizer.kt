/*
 * Runs one background worker that reloads keyboard layout settings when activity lifecycle events
 * make the foreground tracker fire. install builds a coordinator from a VelneNorClient gateway and
 * a KeyboardSelectionStore, starts the worker, and registers callbacks that forward activity
 * start, stop and destroy events to HmxForegroundTracker. The tracker's callback posts into a
 * conflated channel. The worker takes requests one at a time, so runs never overlap, and a burst
 * of events leaves at most one run pending.
 */
package com.alratia.robot.keyboard

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * Keeps VelneNor's layout settings aligned with HMX's locale.
 *
 * A conflated channel lets the newest lifecycle event replace older pending work.
 */
internal object KeyboardSettingsAutoSynchronizer {
    private const val TAG = "KeyboardAutoSync"

    /**
     * compareAndSet lets only the first install call proceed, so later calls add no second worker
     * or callback.
     */
    private val installed = AtomicBoolean(false)
    private val syncRequests = Channel<Unit>(Channel.CONFLATED)
    /**
     * SupervisorJob keeps one failed child from cancelling the scope, and Dispatchers.IO suits the
     * blocking gateway and preferences work.
     */
    private val workerScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    fun install(application: Application) {
        if (!installed.compareAndSet(false, true)) return

        val coordinator = KeyboardSettingsCoordinator(
            gateway = VelneNorClient(application),
            store = KeyboardSelectionStore(application)
        )
        val localeResolver = KeyboardLocaleResolver.fromHmxPreferences()

        workerScope.launch {
            // The loop suspends between requests. Non-cancellation failures are only logged, so
            // one bad run does not end the loop.
            for (_event in syncRequests) {
                try {
                    synchronize(coordinator, localeResolver)
                } catch (cause: CancellationException) {
                    throw cause
                } catch (cause: Exception) {
                    Log.e(TAG, "Unexpected keyboard synchronization failure", cause)
                }
            }
        }

        val foregroundTracker = HmxForegroundTracker<Activity> {
            // trySend does not suspend, so the lifecycle callback is never blocked. With
            // CONFLATED, a new request replaces any unconsumed one.
            syncRequests.trySend(Unit)
        }
        application.registerActivityLifecycleCallbacks(
            KeyboardLifecycleCallbacks(foregroundTracker)
        )
    }

    private suspend fun synchronize(
        coordinator: KeyboardSettingsCoordinator,
        localeResolver: KeyboardLocaleResolver
    ) {
        // If the coordinator reports it is not installed, no locale is resolved and nothing is
        // loaded.
        if (!coordinator.isInstalled()) return

        val locale = localeResolver.currentLocale()
        // Only non-Success results are logged, with the result itself in the message.
        when (val result = coordinator.load(locale)) {
            is KeyboardGatewayResult.Success -> Unit
            else -> Log.w(TAG, "Automatic keyboard synchronization failed: $result")
        }
    }

    /**
     * Only start, stop and destroy events reach the tracker, and the other callbacks do nothing.
     */
    private class KeyboardLifecycleCallbacks(
        private val foregroundTracker: HmxForegroundTracker<Activity>
    ) : Application.ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = Unit
        override fun onActivityPaused(activity: Activity) = Unit
        override fun onActivityResumed(activity: Activity) = Unit
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

        override fun onActivityStarted(activity: Activity) {
            foregroundTracker.onStarted(activity)
        }

        override fun onActivityStopped(activity: Activity) {
            foregroundTracker.onStopped(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            foregroundTracker.onDestroyed(activity)
        }
    }
}
