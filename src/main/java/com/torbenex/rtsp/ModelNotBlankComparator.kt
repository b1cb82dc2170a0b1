package com.torbenex.rtsp

import kotlin.comparisons.compareValues

/** Orders devices that have a non-blank [OnvifDevice.model] first. */
class ModelNotBlankComparator<T> : Comparator<T> {
    /**
     * Arguments are swapped so a non-blank model (true) sorts before blank (false). Casts throw if
     * T is not OnvifDevice.
     */
    override fun compare(a: T, b: T): Int = compareValues(
        !(b as OnvifDevice).model.isBlank(),
        !(a as OnvifDevice).model.isBlank()
    )
}
