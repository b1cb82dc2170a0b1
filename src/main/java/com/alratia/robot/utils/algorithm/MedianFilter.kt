package com.alratia.robot.utils.algorithm

/** Median of the last [size] values added; [initial] until the first value comes. */
class MedianFilter(private val size: Int, private val initial: Float) {
    private val values = ArrayDeque<Float>()

    fun addData(value: Float) {
        values.addLast(value)
        while (values.size > size) values.removeFirst()
    }

    val data: Float
        get() {
            if (values.isEmpty()) return initial
            val sorted = values.sorted()
            return sorted[sorted.size / 2]
        }
}
