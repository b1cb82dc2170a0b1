/*
 * Waits a set delay, then runs one helper scan tagged with that delay. It skips the scan if the
 * helper has stopped or its scan token changed during the wait.
 */
package com.alratia.robot.utils

import kotlinx.coroutines.delay

/**
 * 分段扫描任务。
 */
class PhasedScanJob(
    private val delayMs: Long,
    private val token: Int,
    private val helper: UsbSerialHelper,
    private val reason: String
) {
    suspend fun run() {
        if (delayMs > 0) {
            delay(delayMs)
        }
        // With a zero delay there is no wait, so the token is not compared.
        if (delayMs > 0 && token != helper.scanToken.get()) {
            return
        }
        if (!helper.started.get()) {
            return
        }
        helper.performScan(reason + "@" + delayMs + "ms")
    }
}
