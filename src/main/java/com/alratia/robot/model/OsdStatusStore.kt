/*
 * Keeps one process-wide pair of pose flags, both true at start, readable as a StateFlow or as
 * LiveData; setters change them only through atomic update, so concurrent calls keep each other's
 * writes.
 */
package com.alratia.robot.model

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

object OsdStatusStore {

    data class OsdStatus(
        val mPtzPoseStatus: Boolean = true,
        val mCrawlerPoseStatus: Boolean = true
    )

    private val _state = MutableStateFlow(OsdStatus())

    val stateFlow: StateFlow<OsdStatus> = _state.asStateFlow()

    /**
     * Collects the flow only while observed.
     */
    val liveData: LiveData<OsdStatus> = stateFlow.asLiveData()

    fun setPtzPoseStatus(status: Boolean) {
        /**
         * An unchanged flag returns the current instance, so no new value is created.
         */
        _state.update { current ->
            if (current.mPtzPoseStatus == status) current else current.copy(mPtzPoseStatus = status)
        }
    }

    fun setCrawlerPoseStatus(status: Boolean) {
        _state.update { current ->
            if (current.mCrawlerPoseStatus == status) current else current.copy(mCrawlerPoseStatus = status)
        }
    }

    /**
     * A null argument keeps that flag, e.g. setStatuses(crawler = false) changes only crawler.
     */
    fun setStatuses(ptz: Boolean? = null, crawler: Boolean? = null) {
        _state.update { current ->
            val updated = current.copy(
                mPtzPoseStatus = ptz ?: current.mPtzPoseStatus,
                mCrawlerPoseStatus = crawler ?: current.mCrawlerPoseStatus
            )
            if (updated == current) current else updated
        }
    }
}
