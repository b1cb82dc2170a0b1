/*
 * Keeps a video presentation on a secondary presentation display in step with display hot-plug
 * events and the external output settings. start registers a display listener and a preference
 * listener. Both post showIfNeeded to the main handler, so all presentation state is touched on
 * the main thread. showIfNeeded either dismisses the presentation for mirror mode or calls
 * showOrUpdate. showOrUpdate reuses a presentation already showing on the same display, changing
 * only its overlay mode, and otherwise replaces it with a new one. stop unregisters both
 * listeners, drops queued posts and dismisses.
 */
package com.alratia.robot.ui.activitys.secondScreen

import android.content.Context
import android.content.SharedPreferences
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.Display
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.utils.SettingSharepreferenceUtil

class SecondScreenVideoManager(private val context: Context) {

    companion object {
        private const val TAG = "SecondScreenVideo"
        /**
         * Only devices whose Build.MODEL is in this set get a separate presentation; any other
         * model is handled as mirror mode.
         */
        private val EXTERNAL_SCREEN_SUPPORTED_MODELS = setOf("rk3588_s")
    }

    private val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * presentation and currentDisplayId are set and cleared together; display events are matched
     * against currentDisplayId.
     */
    private var presentation: SecondScreenVideoPresentation? = null
    private var currentDisplayId: Int? = null
    private var isStarted = false

    /**
     * Unrelated preference keys are ignored; the re-check is posted so it runs on the main thread.
     */
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (SettingSharepreferenceUtil.isExternalOutputSettingKey(key)) {
            mainHandler.post { showIfNeeded() }
        }
    }

    fun start() {
        // A repeated start is a no-op, so listeners are never registered twice.
        if (isStarted) return
        Log.e(TAG, "SecondScreenVideoManager start")
        isStarted = true
        displayManager.registerDisplayListener(displayListener, mainHandler)
        BaseApplication.getSharedPreferences().registerOnSharedPreferenceChangeListener(preferenceListener)
        // The first check is posted, not called, so it runs after start returns; a stop before it
        // runs removes it.
        mainHandler.post { showIfNeeded() }
    }

    fun stop() {
        if (!isStarted) return
        Log.e(TAG, "SecondScreenVideoManager stop")
        isStarted = false
        try {
            displayManager.unregisterDisplayListener(displayListener)
        } catch (e: Exception) {
            Log.w(TAG, "unregister second screen listener error", e)
        }
        BaseApplication.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(preferenceListener)
        // Removes every queued showIfNeeded and display-event post, so none of them runs after
        // stop.
        mainHandler.removeCallbacksAndMessages(null)
        dismissPresentation()
    }

    private fun showIfNeeded() {
        // Catches a post that was dequeued before stop removed the callbacks.
        if (!isStarted) return
        if (isMirrorMainMode()) {
            dismissPresentation()
            return
        }
        // Mode 0 passes true, so the overlay is shown; any mode other than 0 or 2 passes false.
        showOrUpdate(isWithOsdMode())
    }

    private fun showOrUpdate(showOsdOverlay: Boolean) {
        val targetDisplay = findPresentationDisplay()
        Log.e(TAG, "showOrUpdate: presentationDisplay=${targetDisplay?.displayId}, osdOverlay=$showOsdOverlay")
        // With no external presentation display, any existing presentation is removed.
        if (targetDisplay == null) {
            dismissPresentation()
            return
        }

        val currentPresentation = presentation
        // Same display and still showing: only the overlay mode changes and the presentation is
        // not recreated.
        if (currentPresentation != null && currentPresentation.isShowing && currentDisplayId == targetDisplay.displayId) {
            currentPresentation.updateOsdMode(showOsdOverlay)
            return
        }

        try {
            // The old presentation is dismissed first, so at most one exists at a time.
            dismissPresentation()
            val newPresentation = SecondScreenVideoPresentation(context, targetDisplay, showOsdOverlay)
            newPresentation.show()
            presentation = newPresentation
            currentDisplayId = targetDisplay.displayId
            Log.e(TAG, "second screen presentation show: ${targetDisplay.displayId}")
        } catch (e: Exception) {
            Log.w(TAG, "show second screen presentation error", e)
            // Both fields are cleared on failure, so the next display or preference event tries
            // again from scratch.
            presentation = null
            currentDisplayId = null
        }
    }

    private fun isMirrorMainMode(): Boolean {
        if (!isExternalScreenSupportedModel()) return true
        // Output mode 2 mirrors the main screen
        return SettingSharepreferenceUtil.externalOutputMode == 2
    }

    private fun isExternalScreenSupportedModel(): Boolean {
        return Build.MODEL in EXTERNAL_SCREEN_SUPPORTED_MODELS
    }

    private fun isWithOsdMode(): Boolean {
        // Output mode 0 shows the video with the OSD overlay
        return SettingSharepreferenceUtil.externalOutputMode == 0
    }

    private fun findPresentationDisplay(): Display? {
        val presentationDisplays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)
        presentationDisplays.forEach { display ->
            Log.e(TAG, "presentation display: id=${display.displayId}, name=${display.name}, flags=${display.flags}")
        }

        // The default display is skipped even if it is listed in the presentation category; with
        // two external displays, only the first one listed is used.
        return presentationDisplays.firstOrNull { display ->
            display.displayId != Display.DEFAULT_DISPLAY
        }
    }

    private fun findPresentationDisplay(displayId: Int): Display? {
        // Returns null when a different display now comes first, even if displayId still exists.
        return findPresentationDisplay()?.takeIf { it.displayId == displayId }
    }

    private fun dismissPresentation() {
        val currentPresentation = presentation
        // Fields are cleared before safeDismiss, so an exception there still leaves the manager
        // ready to create a new presentation.
        presentation = null
        currentDisplayId = null
        if (currentPresentation != null) {
            try {
                currentPresentation.safeDismiss()
            } catch (e: Exception) {
                Log.w(TAG, "dismiss second screen presentation error", e)
            }
        }
    }

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {
            Log.e(TAG, "onDisplayAdded: displayId=$displayId")
            // Any added display triggers a full re-evaluation, which may pick it as the target.
            mainHandler.post { showIfNeeded() }
        }

        override fun onDisplayRemoved(displayId: Int) {
            Log.e(TAG, "onDisplayRemoved: displayId=$displayId, currentDisplayId=$currentDisplayId")
            mainHandler.post {
                // Only the removal of the display in use matters; other removals are ignored.
                if (currentDisplayId == displayId) {
                    dismissPresentation()
                }
            }
        }

        override fun onDisplayChanged(displayId: Int) {
            Log.e(TAG, "onDisplayChanged: displayId=$displayId, currentDisplayId=$currentDisplayId")
            mainHandler.post {
                if (currentDisplayId == displayId) {
                    // If the changed display is no longer the chosen presentation display, its
                    // presentation is dropped first, so showIfNeeded below builds a fresh one
                    // wherever it now belongs.
                    if (findPresentationDisplay(displayId) == null) {
                        dismissPresentation()
                    }
                }
                showIfNeeded()
            }
        }
    }
}
