package com.torbenex.rtsp

import kotlin.comparisons.compareValues

/** Breaks ties on [baseComparator] with ascending [OnvifDevice.ipAddress] (lexicographic). */
class IpAddressThenComparator<T>(
    private val baseComparator: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val priorityDiff = baseComparator.compare(a, b)
        if (priorityDiff != 0) return priorityDiff
        return compareValues((a as OnvifDevice).ipAddress, (b as OnvifDevice).ipAddress)
    }
}
