package com.torbenex.rtsp

import kotlin.comparisons.compareValues

// On a tie, devices that report a manufacturer sort first.
internal class ManufacturerPresenceThenComparator(
    private val previous: Comparator<OnvifDevice>
) : Comparator<OnvifDevice> {
    override fun compare(a: OnvifDevice, b: OnvifDevice): Int {
        val previousCompare = previous.compare(a, b)
        // The wrapped comparator wins; manufacturer presence only breaks its ties, with b and a
        // swapped.
        return if (previousCompare != 0) previousCompare
        else compareValues(b.manufacturer.isNotBlank(), a.manufacturer.isNotBlank())
    }
}
