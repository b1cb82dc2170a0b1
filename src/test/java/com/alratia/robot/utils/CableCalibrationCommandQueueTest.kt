package com.alratia.robot.utils

import org.junit.Assert.assertEquals
import org.junit.Test

/** Cable drum calibration commands: one at a time, each reset after its duration, then a guard gap. */
class CableCalibrationCommandQueueTest {
    private val sent = mutableListOf<String>()
    private val scheduled = ArrayDeque<Pair<Long, () -> Unit>>()
    private val queue = CableCalibrationCommandQueue(
        commandSender = { torque, action -> sent += "cmd $torque/$action" },
        schedule = { delayMs, action -> scheduled.addLast(delayMs to action) },
        speedCoefficientCommandSender = { coefficient -> sent += "speed $coefficient" },
    )

    private fun runNext(): Long = scheduled.removeFirst().let { (delay, action) -> action(); delay }

    @Test
    fun commandsRunOneAfterAnotherWithResetAndGuard() {
        queue.enqueueTorqueCalibration(450)
        queue.enqueueWireTakeupSpeedCoefficient(20)
        queue.enqueueLiftZeroCalibration()
        // Torque is clamped to 300 and only the first command goes out at once.
        assertEquals(listOf("cmd 300/1"), sent)

        assertEquals(2000L, runNext())
        assertEquals(200L, runNext())
        // The coefficient is clamped to 50 and uses its own channel for 3 s.
        assertEquals(listOf("cmd 300/1", "cmd 0/0", "speed 50"), sent)
        assertEquals(3000L, runNext())
        assertEquals(200L, runNext())
        assertEquals(listOf("cmd 300/1", "cmd 0/0", "speed 50", "speed 0", "cmd 0/3"), sent)
    }

    @Test
    fun cancelAllResetsAndDropsPendingAndScheduledWork() {
        queue.enqueueTorqueCalibration(-5)
        queue.enqueueLiftZeroCalibration()
        queue.cancelAll()
        assertEquals(listOf("cmd 0/1", "cmd 0/0"), sent)

        // The callback scheduled before the cancel does nothing any more.
        runNext()
        assertEquals(2, sent.size)
        queue.enqueueLiftZeroCalibration()
        assertEquals("cmd 0/3", sent.last())
    }
}
