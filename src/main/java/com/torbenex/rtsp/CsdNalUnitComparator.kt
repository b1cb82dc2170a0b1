package com.torbenex.rtsp

import java.util.Comparator
import kotlin.comparisons.compareValues

// Orders map entries by their string key.
class CsdNalUnitComparator : Comparator<Map.Entry<String, *>> {
    /**
     * Plain string ordering, so key "10" sorts before "9".
     */
    override fun compare(a: Map.Entry<String, *>, b: Map.Entry<String, *>): Int =
        compareValues(a.key, b.key)
}
