/*
 * Common contract for player engines. The ByAvi variants, captureCurrentBitmap and setZTop have
 * defaults, so an engine must implement only the abstract members.
 */
package com.alratia.robot.ui.fragments.playFragment

import android.graphics.Bitmap
import androidx.fragment.app.Fragment

interface PlayerEngineRuntime {
    val capabilities: PlayerCapabilities
    fun getFragment(): Fragment?

    fun recordAction(path: String?): Boolean
    /**
     * Delegates unless overridden, and drops the Boolean from recordAction.
     */
    fun recordByAvi(path: String?) {
        recordAction(path)
    }
    fun recordPause()
    fun recordPauseByAvi() {
        recordPause()
    }
    fun recordResume()
    fun recordResumeByAvi() {
        recordResume()
    }
    fun stopRecord()
    fun isRecording(): Boolean
    fun isRecordPause(): Boolean
    fun takePicture(path: String): Boolean
    /**
     * The default still calls back with null.
     */
    fun captureCurrentBitmap(callback: (Bitmap?) -> Unit): Boolean {
        callback(null)
        return false
    }
    fun setZTop(isTop: Boolean) {}
    fun release()
}
