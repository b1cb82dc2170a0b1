package com.alratia.robot.utils.algorithm

import kotlin.math.abs

/**
 * Threshold filter: a value that jumps more than [threshold] from the last accepted one is taken only
 * once it has come [confirmCount] times in a row (a lasting change); single spikes are dropped.
 */
class YuzhiFilter(private val threshold: Int = 50, private val confirmCount: Int = 3) {
    private var accepted: Int? = null
    private var jumpCount = 0

    fun addData(value: Int) {
        val last = accepted
        if (last == null || abs(value - last) <= threshold) {
            accepted = value
            jumpCount = 0
        } else if (++jumpCount >= confirmCount) {
            accepted = value
            jumpCount = 0
        }
    }

    val data: Int
        get() = accepted ?: -1
}
