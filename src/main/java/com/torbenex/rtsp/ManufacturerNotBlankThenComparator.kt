package com.torbenex.rtsp

import kotlin.comparisons.compareValues

/** Breaks ties on [baseComparator] by putting devices with a non-blank manufacturer first. */
class ManufacturerNotBlankThenComparator<T>(
    private val baseComparator: Comparator<T>
) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val priorityDiff = baseComparator.compare(a, b)
        if (priorityDiff != 0) return priorityDiff
        // Only reached on a base tie. b and a are swapped so a non-blank manufacturer sorts first.
        return compareValues(
            !(b as OnvifDevice).manufacturer.isBlank(),
            !(a as OnvifDevice).manufacturer.isBlank()
        )
    }
}
