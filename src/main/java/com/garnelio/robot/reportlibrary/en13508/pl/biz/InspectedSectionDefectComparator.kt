/*
 * Casts both arguments to DefectInfo and passes their positions to the wrapped comparator. Any
 * other argument type throws ClassCastException.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.biz

import com.garnelio.robot.reportlibrary.model.DefectInfo

/**
 * Orders defect records by their position.
 */
class InspectedSectionDefectComparator<T>(private val comparator: Comparator<Any?>) : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        return comparator.compare((o1 as DefectInfo).position, (o2 as DefectInfo).position)
    }
}
