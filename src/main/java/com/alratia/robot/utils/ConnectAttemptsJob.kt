/*
 * Retries connecting to one device, waiting the given delay before each try. It stops early when
 * the scope is cancelled, the helper stops, a connection already exists or an attempt succeeds.
 */
package com.alratia.robot.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * 连接重试任务。
 */
class ConnectAttemptsJob(
    private val safeDelays: List<Long>,
    private val helper: UsbSerialHelper,
    private val deviceId: Int,
    private val reason: String
) {
    suspend fun run(scope: CoroutineScope) {
        try {
            safeDelays.forEachIndexed { i, d ->
                if (!scope.isActive || !helper.started.get()) {
                    return
                }
                // This is checked before each wait, so a connection made elsewhere ends the
                // retries.
                if (helper.activeConnections.containsKey(deviceId)) {
                    return
                }
                if (d > 0) {
                    delay(d)
                }
                if (helper.connectByDeviceIdOnce(deviceId, reason + "#attempt=" + i)) return
            }
        } finally {
            // This runs on every exit, cancellation included, so the device's pending-job entry is
            // always cleared.
            helper.pendingConnectJobs.remove(deviceId)
        }
    }
}
