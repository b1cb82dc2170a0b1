/*
 * Reacts to a camera check for one preview init round, identified by seq. It sets up PTZ control
 * for the detected camera kind and then decides how the front preview fragment shows that camera's
 * stream. A callback whose round is no longer current, or that arrives after the lifecycle has
 * stopped, is dropped. This is checked once on the calling thread and again on the lifecycle
 * handler. The handler path keeps the fast preview, switches its url in place, or tears the
 * fragment down and builds a new one, and each of these records the detected source.
 */
package com.alratia.T100.lifecycle

import android.util.Log

import com.alratia.T100.control.AllCameraControl
import com.alratia.robot.utils.camera.CameraPlayUtil
import com.alratia.robot.utils.cameraCheckUtil.CameraCheckThread

/**
 * seq is compared with the lifecycle's mVideoInitSeq to detect stale rounds, and controlSessionId
 * is passed to initPtzControl.
 */
class FrontVideoPreviewInitVideoPlayListener(
    private val seq: Int,
    private val lifecycle: FrontVideoPreviewLifecycle,
    private val controlSessionId: Long
) : CameraCheckThread.OnCameraCheckListener {
    /**
     * Only logs, and the preview is not touched for this check.
     */
    override fun backCameraCheck(cameraKind: Int) {
        Log.i(
            "PtzVideoDiag",
            "Front backCameraCheck callback[" + seq + "]: cameraKind=" + cameraKind
        )
    }

    override fun cameraCheck(cameraKind: Int) {
        Log.i(
            "PtzVideoDiag",
            "Front cameraCheck callback[" + seq + "]: cameraKind=" + cameraKind +
                    ", currentSeq=" + lifecycle.mVideoInitSeq +
                    ", isStop=" + lifecycle.mIsStop + ", " + lifecycle.cameraInfoText()
        )
        // Stops early so no work is posted for a stale round or a stopped lifecycle.
        if (seq != lifecycle.mVideoInitSeq || lifecycle.mIsStop) {
            Log.w(
                "PtzVideoDiag",
                "Front cameraCheck callback[" + seq + "] ignored before apply: currentSeq=" + lifecycle.mVideoInitSeq + ", isStop=" + lifecycle.mIsStop
            )
            return
        }
        lifecycle.mHandle.post {
            // Repeated because mVideoInitSeq or mIsStop can change between posting and running.
            if (seq != lifecycle.mVideoInitSeq || lifecycle.mIsStop) {
                Log.w(
                    "PtzVideoDiag",
                    "Front cameraCheck callback[" + seq + "] ignored: currentSeq=" + lifecycle.mVideoInitSeq + ", isStop=" + lifecycle.mIsStop
                )
                return@post
            }
            Log.i(
                "PtzVideoDiag",
                "Front cameraCheck callback[" + seq + "] post init preview: currentSeq=" + lifecycle.mVideoInitSeq +
                        ", " + lifecycle.cameraInfoText()
            )
            // Nothing below runs unless PTZ control reports ready, so a false result leaves the
            // preview unchanged.
            val controlReady = AllCameraControl.getInstance()
                .initPtzControl(cameraKind, controlSessionId)
            Log.i(
                "PtzVideoDiag",
                "Front cameraCheck callback[" + seq + "] sync ptz control: cameraKind=" +
                        cameraKind + ", controlSessionId=" + controlSessionId +
                        ", ready=" + controlReady
            )
            if (controlReady) {
                lifecycle.finishPtzStreamRefresh()
                // Without a front fragment, only finishPtzStreamRefresh has run for this callback.
                if (lifecycle.mFragmentFront != null) {
                    // An already resolved url is only recorded; the preview is left as it is
                    if (lifecycle.resolvedRtspUrl != null) {
                        lifecycle.applyDetectedRecordingSource(cameraKind, lifecycle.resolvedRtspUrl)
                        return@post
                    }
                    var realUrl = lifecycle.resolvedRtspUrl
                    if (realUrl == null) {
                        // The url is derived from the detected camera kind.
                        realUrl = CameraPlayUtil.getPtzRtspUrl(cameraKind)
                    }
                    // When the fast preview can be reused, only the recorded kind changes.
                    // mFastPreviewUrl and the playing stream stay as they are.
                    if (lifecycle.canReuseFastPreview(cameraKind)) {
                        lifecycle.applyDetectedRecordingSource(cameraKind, realUrl)
                        Log.i(
                            "PtzVideoDiag",
                            "Front cameraCheck callback[" + seq + "] keep fast preview by same url: fastKind=" +
                                    lifecycle.mFastPreviewCameraKind + ", cameraKind=" + cameraKind +
                                    ", url=" + lifecycle.mFastPreviewUrl + ", " + lifecycle.frontFragmentStateText()
                        )
                        lifecycle.mFastPreviewCameraKind = cameraKind
                        return@post
                    }
                    // An in-place switch is tried only while a fast preview runs and the url is
                    // not blank. A null fragment yields false and falls through.
                    if (lifecycle.mFastPreviewStarted && lifecycle.mFragmentFront != null && !realUrl.isNullOrBlank()) {
                        val switched = lifecycle.mFragmentFront?.switchUrl(realUrl) ?: false
                        if (switched) {
                            lifecycle.applyDetectedRecordingSource(
                                cameraKind, realUrl
                            )
                            Log.i(
                                "PtzVideoDiag",
                                "Front cameraCheck callback[" + seq + "] switch url in place: cameraKind=" +
                                        cameraKind + ", url=" + realUrl + ", " + lifecycle.frontFragmentStateText()
                            )
                            lifecycle.mFastPreviewCameraKind = cameraKind
                            lifecycle.mFastPreviewUrl = realUrl
                            // Clearing the rendered-frame flag and arming the watchdog makes the
                            // new url wait for its own first frame.
                            lifecycle.mHasRenderedFrameForCurrentInit = false
                            lifecycle.scheduleFirstFrameWatchdog("switch url in place", true)
                            return@post
                        }
                    }
                    // Reached when no switch happened. A fast preview already on the same kind is
                    // kept.
                    if (lifecycle.mFastPreviewStarted && lifecycle.mFastPreviewCameraKind == cameraKind &&
                        lifecycle.mFragmentFront != null
                    ) {
                        lifecycle.applyDetectedRecordingSource(cameraKind, realUrl)
                        Log.i(
                            "PtzVideoDiag",
                            "Front cameraCheck callback[" + seq + "] keep fast preview: cameraKind=" +
                                    cameraKind + ", " + lifecycle.frontFragmentStateText()
                        )
                        return@post
                    }
                    // Otherwise a running fast preview is released and removed, and its flags and
                    // url are cleared, so initEasyFrontFragemnt starts from an empty state.
                    if (lifecycle.mFastPreviewStarted && lifecycle.mFragmentFront != null) {
                        Log.w(
                            "PtzVideoDiag",
                            "Front cameraCheck callback[" + seq + "] replace fast preview: fastKind=" +
                                    lifecycle.mFastPreviewCameraKind + ", cameraKind=" + cameraKind
                        )
                        lifecycle.mFragmentFront?.release()
                        lifecycle.removeFrontCamera()
                        lifecycle.mFragmentFront = null
                        lifecycle.mFastPreviewStarted = false
                        lifecycle.mFastPreviewUrl = null
                    }
                    // The source is recorded after the new fragment is created.
                    lifecycle.initEasyFrontFragemnt()
                    lifecycle.applyDetectedRecordingSource(cameraKind, realUrl)
                }
            }
        }
    }

}
