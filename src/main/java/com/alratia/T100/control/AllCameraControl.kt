/*
 * Coordinates PTZ camera control through one process-wide instance that owns a single
 * PtzControlHelper and a CameraControlSessionGate, both guarded by ptzControlLock. A camera change
 * starts with beginCameraRebind, which bumps the session id, releases the helper and marks control
 * not ready. A later initPtzControl or applyQueriedCameraKind carrying that session id builds the
 * new helper, while calls without an id only succeed when no rebind is pending and the kind agrees
 * with the accepted one. Zoom, focus, auto-focus and exposure commands pass through
 * withReadyPtzControl, so they are dropped while the gate cannot dispatch, and the resulting state
 * is published to observers with postValue.
 */
package com.alratia.T100.control

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.alratia.Mqtt.MqttDeviceHelper
import com.alratia.T100.datas.AppInfoLiveData
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.helpers.ptzHelper.PtzControlHelper
import com.alratia.robot.model.CameraInfoLiveData
import com.alratia.robot.presenters.crawlerControl.Ptz3zConnHelper
import com.alratia.robot.utils.LogThreadUtil
import com.alratia.robot.utils.SharePreferenceUtils
import com.alratia.robot.utils.camera.CameraPlayUtil

class AllCameraControl {

    private val TAG = "AllCameraControl"
    private var oPtzControlHelper: PtzControlHelper? = null

    /**
     * Seeded from the persisted auto-focus preference, which setFocuseAutoChange writes back.
     */
    val isAutoFocusLiveData: MutableLiveData<Boolean> = MutableLiveData(SharePreferenceUtils.getIsOpenAutoFocuse())

    // 0: stopped, 1: zooming near, 2: zooming far
    val zoomStateLiveData: MutableLiveData<Int> = MutableLiveData(0)

    // 0: stopped, 1: focusing near, 2: focusing far
    val focusStateLiveData: MutableLiveData<Int> = MutableLiveData(0)
    /**
     * Posted false at the start of a rebind and true once rebuildPtzControl has installed a new
     * helper.
     */
    val isControlReadyLiveData: MutableLiveData<Boolean> = MutableLiveData(false)
    /**
     * Holds the last white balance requested through setWhiteBlance and is posted only when one of
     * its fields changes.
     */
    val whiteBalanceLiveData: MutableLiveData<WhiteBalanceInfo> = MutableLiveData()

    data class WhiteBalanceInfo(val isAuto: Boolean, val red: Int, val blue: Int)

    private val ptzControlLock = Any()
    private val controlSessionGate = CameraControlSessionGate()
    /**
     * Mirrors the gate's latest session id so callers can tag an asynchronous camera-kind query
     * and hand the id back to applyQueriedCameraKind or initPtzControl.
     */
    private var currentCameraSessionId: Long = 0
    /**
     * Kept across rebinds so each newly built helper receives the last requested white balance.
     */
    private var latestWhiteBalanceInfo: WhiteBalanceInfo? = null

    /**
     * Returns the new session id that the detected camera kind must later be delivered with; until
     * then, commands routed through withReadyPtzControl are refused.
     */
    fun beginCameraRebind(reason: String): Long {
        synchronized(ptzControlLock) {
            // Read before beginRebind resets the gate's kind to -1; otherwise the kind-8 stop
            // commands below could not be chosen for the outgoing camera.
            val oldCameraKind = controlSessionGate.readyCameraKind()
            val sessionId = controlSessionGate.beginRebind()
            currentCameraSessionId = sessionId
            // Camera kind 8 additionally drives the 3Z PTZ connection
            if (oldCameraKind == 8) {
                // Stops zoom and continuous focus on the 3Z connection for the outgoing kind-8
                // camera before its helper is released.
                Ptz3zConnHelper.getInstance().zoomStop()
                Ptz3zConnHelper.getInstance().focuseKeepStop()
            }
            oPtzControlHelper?.release()
            oPtzControlHelper = null
            isControlReadyLiveData.postValue(false)
            zoomStateLiveData.postValue(0)
            focusStateLiveData.postValue(0)
            Log.i(TAG, "beginCameraRebind: reason=$reason, sessionId=$sessionId, oldCameraKind=$oldCameraKind")
            return sessionId
        }
    }

    @JvmOverloads
    fun initPtzControl(cameraKind: Int = resolveCameraKindSnapshot()): Boolean {
        return rebuildPtzControl(cameraKind, null)
    }

    fun initPtzControl(cameraKind: Int, sessionId: Long): Boolean {
        return rebuildPtzControl(cameraKind, sessionId)
    }

    fun getCameraSessionId(): Long {
        synchronized(ptzControlLock) {
            return currentCameraSessionId
        }
    }

    /**
     * Example: session 5 is current and the gate is ready with kind 3; a result of 3 for session 5
     * only resyncs shared state, while a result of 8 starts session 6 and rebuilds with kind 8. A
     * stale session id or a negative kind is ignored.
     */
    fun applyQueriedCameraKind(cameraKind: Int, expectedSessionId: Long): Boolean {
        synchronized(ptzControlLock) {
            if (cameraKind < 0 || expectedSessionId != currentCameraSessionId) {
                return false
            }
            if (controlSessionGate.canDispatch() && controlSessionGate.readyCameraKind() == cameraKind) {
                syncCameraKind(cameraKind)
                if (cameraKind != 8) {
                    // A confirmed kind other than 8 releases the 3Z connection if it was set up.
                    Ptz3zConnHelper.releaseIfInitialized()
                }
                return true
            }

            // Re-entering ptzControlLock from inside this block works because JVM monitors are
            // reentrant for the same thread.
            val sessionId = beginCameraRebind("camera kind query corrected")
            return rebuildPtzControl(cameraKind, sessionId)
        }
    }

    /**
     * A null sessionId means a snapshot-based init, admitted only by acceptSnapshot; a non-null id
     * must match the pending rebind in acceptDetected.
     */
    private fun rebuildPtzControl(cameraKind: Int, sessionId: Long?): Boolean {
        Log.d(TAG, "initPtzControl: cameraKind=$cameraKind, sessionId=$sessionId")
        LogThreadUtil.writeRunLogOnThread("initPtzControl start---")
        synchronized(ptzControlLock) {
            val accepted = if (sessionId == null) {
                controlSessionGate.acceptSnapshot(cameraKind)
            } else {
                controlSessionGate.acceptDetected(sessionId, cameraKind)
            }
            if (!accepted) {
                Log.w(TAG, "initPtzControl ignored: cameraKind=$cameraKind, sessionId=$sessionId")
                return false
            }

            // The previous helper is released even when the kind is unchanged, so repeated
            // snapshot inits replace it rather than leaving two live helpers.
            oPtzControlHelper?.release()
            // Only the rebind path releases the 3Z connection for kinds other than 8; snapshot
            // inits leave it as it is.
            if (sessionId != null && cameraKind != 8) {
                Ptz3zConnHelper.releaseIfInitialized()
            }

            syncCameraKind(cameraKind)
            val helper = PtzControlHelper(cameraKind).also {
                oPtzControlHelper = it
            }
            // Replays the cached white balance so the new helper matches what was last requested,
            // including requests made while no helper was ready.
            latestWhiteBalanceInfo?.let { wb ->
                helper.setWhiteBalance(wb.isAuto, wb.red, wb.blue)
            }
            isControlReadyLiveData.postValue(true)
        }
        LogThreadUtil.writeRunLogOnThread("initPtzControl end---")
        return true
    }

    /**
     * Pushes the kind into CameraInfoLiveData, the application flag, AppInfoLiveData and
     * VideoPreviewStateLiveData, writing each LiveData only when its value differs, which avoids
     * redundant observer notifications.
     */
    private fun syncCameraKind(cameraKind: Int) {
        val oCameraInfoLiveData = CameraInfoLiveData.getInstance()
        val previousCameraKind = oCameraInfoLiveData.value?.typeNum ?: -1
        // The model string is cleared only when a known previous kind differs, e.g. switching from
        // 3 to 8; a first assignment from -1 keeps it.
        if (previousCameraKind >= 0 && previousCameraKind != cameraKind) {
            oCameraInfoLiveData.setCamModel("")
        }
        BaseApplication.context().setbIsCameraHk(cameraKind)
        if (previousCameraKind != cameraKind) {
            oCameraInfoLiveData.setTypeNum(cameraKind)
        }
        val cameraName = CameraPlayUtil.getPtzName(cameraKind) ?: ""
        if (oCameraInfoLiveData.value?.typeName != cameraName) {
            oCameraInfoLiveData.setTypeName(cameraName)
        }
        val oAppInfoLiveData = AppInfoLiveData.getInstance()
        if (oAppInfoLiveData.value?.mCameraKind != cameraKind) {
            oAppInfoLiveData.setCameraKind(cameraKind)
        }
        val oVideoPreviewStateLiveData = VideoPreviewStateLiveData.getInstance()
        if (oVideoPreviewStateLiveData.value?.cameraKind != cameraKind) {
            oVideoPreviewStateLiveData.setVideoKind(cameraKind)
        }
    }

    /**
     * Prefers the kind held in CameraInfoLiveData and falls back to the application's stored value
     * when that is missing or negative.
     */
    private fun resolveCameraKindSnapshot(): Int {
        val cameraKind = CameraInfoLiveData.getInstance().value?.typeNum ?: -1
        if (cameraKind >= 0) {
            return cameraKind
        }

        return BaseApplication.context().isbIsCameraHk()
    }

    /**
     * Runs the action while holding ptzControlLock, so a rebind cannot release the helper in the
     * middle of a command; returns false without running it when a rebind is pending, no kind is
     * accepted or no helper exists.
     */
    private fun withReadyPtzControl(action: (PtzControlHelper, Int) -> Unit): Boolean {
        synchronized(ptzControlLock) {
            if (!controlSessionGate.canDispatch()) {
                return false
            }
            val helper = oPtzControlHelper ?: return false
            action(helper, controlSessionGate.readyCameraKind())
            return true
        }
    }

    fun focuseFar(isOpen: Boolean) {
        Log.d(TAG, "focuseFar: $isOpen")
        val focusState = if (isOpen) 2 else 0
        if (withReadyPtzControl { ptzControl, cameraKind ->
                if (isOpen) {
                    ptzControl.ptzFocuse(0)
                    if (cameraKind == 8) {
                        Ptz3zConnHelper.getInstance().focuseKeepSub()
                    }
                } else {
                    ptzControl.ptzStop(false, 0)
                    if (cameraKind == 8) {
                        Ptz3zConnHelper.getInstance().focuseKeepStop()
                    }
                }
            }) {
            // Only a dispatched command changes the published focus state, and it is posted only
            // when it differs from the current value.
            if (focusStateLiveData.value == null || focusStateLiveData.value!!.toInt() != focusState) {
                focusStateLiveData.postValue(focusState)
            }
        }
    }

    fun focuseNear(isOpen: Boolean) {
        Log.d(TAG, "focuseNear: $isOpen")
        if (withReadyPtzControl { ptzControl, cameraKind ->
                if (isOpen) {
                    ptzControl.ptzFocuse(1)
                    if (cameraKind == 8) {
                        Ptz3zConnHelper.getInstance().focuseKeepAdd()
                    }
                } else {
                    ptzControl.ptzStop(false, 1)
                    if (cameraKind == 8) {
                        Ptz3zConnHelper.getInstance().focuseKeepStop()
                    }
                }
            }) {
            if (focusStateLiveData.value == null || focusStateLiveData.value!!.toInt() != (if (isOpen) 1 else 0)) {
                focusStateLiveData.postValue(if (isOpen) 1 else 0)
            }
        }
    }

    fun zoomNear(isOpen: Boolean) {
        Log.d("AllCameraControl", "zoomNear: $isOpen")
        if (withReadyPtzControl { ptzControl, cameraKind ->
                if (isOpen) {
                    ptzControl.ptzZoom(0)
                    if (cameraKind == 8) {
                        Ptz3zConnHelper.getInstance().zoomIn()
                    }
                } else {
                    ptzControl.ptzStop(true, 0)
                    if (cameraKind == 8) {
                        Ptz3zConnHelper.getInstance().zoomStop()
                    }
                }
            }) {
            // Zoom state follows the same rule as focus: 1 while zooming near, back to 0 on stop,
            // posted only after a successful dispatch.
            if (zoomStateLiveData.value == null || zoomStateLiveData.value!!.toInt() != (if (isOpen) 1 else 0)) {
                zoomStateLiveData.postValue(if (isOpen) 1 else 0)
            }
        }
    }

    fun zoomFar(isOpen: Boolean) {
        Log.d(TAG, "zoomFar: $isOpen")
        val zoomState = if (isOpen) 2 else 0
        if (withReadyPtzControl { ptzControl, cameraKind ->
                if (isOpen) {
                    ptzControl.ptzZoom(1)
                    if (cameraKind == 8) {
                        Ptz3zConnHelper.getInstance().zoomOut()
                    }
                } else {
                    ptzControl.ptzStop(true, 1)
                    if (cameraKind == 8) {
                        Ptz3zConnHelper.getInstance().zoomStop()
                    }
                }
            }) {
            if (zoomStateLiveData.value == null || zoomStateLiveData.value!!.toInt() != zoomState) {
                zoomStateLiveData.postValue(zoomState)
            }
        }
    }

    /**
     * Hands out the helper only while the gate can dispatch; during a rebind callers get null.
     */
    fun getPtzControl(): PtzControlHelper? {
        synchronized(ptzControlLock) {
            return if (controlSessionGate.canDispatch()) {
                oPtzControlHelper
            } else {
                null
            }
        }
    }

    /**
     * The MQTT status, the preference and the LiveData are updated even when no helper is ready;
     * the camera itself is only told when the dispatch succeeds. Returns its argument.
     */
    fun setFocuseAutoChange(isopen: Boolean): Boolean {
        MqttDeviceHelper.getInstance().sendCameraAutofocusStatus(isopen)
        SharePreferenceUtils.setIsOpenAutoFocuse(isopen)
        withReadyPtzControl { ptzControl, _ ->
            ptzControl.setAutoFocus(isopen)
        }
        if (isAutoFocusLiveData.value != isopen) {
            isAutoFocusLiveData.postValue(isopen)
        }
        return isopen
    }

    /**
     * Does nothing for kinds other than 8 or when control is not ready.
     */
    fun setAutoFocuseOnce() {
        withReadyPtzControl { _, cameraKind ->
            if (cameraKind == 8) {
                Ptz3zConnHelper.getInstance().setAutoFocuse()
            }
        }
    }

    /**
     * The value is cached under the lock before the readiness check, so a request made during a
     * rebind is applied when rebuildPtzControl creates the next helper.
     */
    fun setWhiteBlance(isAuto: Boolean, red: Int, blue: Int) {
        val info = WhiteBalanceInfo(isAuto, red, blue)
        synchronized(ptzControlLock) {
            latestWhiteBalanceInfo = info
            if (controlSessionGate.canDispatch()) {
                oPtzControlHelper?.setWhiteBalance(isAuto, red, blue)
            }
            val current = whiteBalanceLiveData.value
            if (current == null || current.isAuto != isAuto || current.red != red || current.blue != blue) {
                whiteBalanceLiveData.postValue(info)
            }
        }
    }


    fun setExposureModel(mode: Int, aperture: Int, shutterSpeed: Int, gain: Int) {
        Log.d(TAG, "setExposureModel: xxxxxxx")
        withReadyPtzControl { ptzControl, _ ->
            ptzControl.setExposureModel(mode, aperture, shutterSpeed, gain)
        }
    }


    companion object {
        @Volatile
        private var instance: AllCameraControl? = null
        fun getInstance(): AllCameraControl {
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = AllCameraControl()
                    }
                }
            }
            return instance!!
        }
    }
}
