/*
 * Orders DefectInfo elements by position through the wrapped comparator; a null comparator or a
 * non-DefectInfo element throws.
 */
package com.garnelio.robot.reportlibrary.en13508.biz

import com.garnelio.robot.reportlibrary.model.DefectInfo

class DefectPositionComparator<T>(private val comparator: Comparator<Any?>?) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return comparator!!.compare((o1 as DefectInfo).position, (o2 as DefectInfo).position)
    }
}
