package com.torbenex.rtsp

import kotlin.comparisons.compareValues

// Devices that report a model sort first.
internal class ModelPresenceComparator : Comparator<OnvifDevice> {
    /**
     * Arguments are swapped because false orders before true, putting reported models first.
     */
    override fun compare(a: OnvifDevice, b: OnvifDevice): Int =
        compareValues(b.model.isNotBlank(), a.model.isNotBlank())
}
