/*
 * Tracks which camera kind PTZ commands may target and whether a rebind is pending, using a
 * session counter so only the kind detected for the latest rebind can complete it; every method is
 * synchronized on the instance.
 */
package com.alratia.T100.control

class CameraControlSessionGate {
    private var sessionId: Long = 0
    private var cameraKind: Int = INVALID_CAMERA_KIND
    private var rebinding = false

    @Synchronized
    fun beginRebind(): Long {
        sessionId += 1
        rebinding = true
        cameraKind = INVALID_CAMERA_KIND
        return sessionId
    }

    @Synchronized
    fun acceptDetected(expectedSessionId: Long, detectedCameraKind: Int): Boolean {
        if (!rebinding || expectedSessionId != sessionId || detectedCameraKind < 0) {
            return false
        }
        rebinding = false
        cameraKind = detectedCameraKind
        return true
    }

    @Synchronized
    fun acceptSnapshot(snapshotCameraKind: Int): Boolean {
        if (rebinding || snapshotCameraKind < 0) {
            return false
        }
        val previousCameraKind = cameraKind
        if (previousCameraKind >= 0 && previousCameraKind != snapshotCameraKind) {
            return false
        }
        cameraKind = snapshotCameraKind
        return true
    }

    @Synchronized
    fun canDispatch(): Boolean = !rebinding && cameraKind >= 0

    @Synchronized
    fun readyCameraKind(): Int = cameraKind

    companion object {
        private const val INVALID_CAMERA_KIND = -1
    }
}
