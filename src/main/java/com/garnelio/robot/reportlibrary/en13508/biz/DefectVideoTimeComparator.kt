/*
 * Orders DefectImageBO elements by videoTime through the wrapped comparator; a null comparator or
 * a non-DefectImageBO element throws.
 */
package com.garnelio.robot.reportlibrary.en13508.biz

import com.garnelio.robot.reportlibrary.model.bo.DefectImageBO

class DefectVideoTimeComparator<T>(private val comparator: Comparator<Any?>?) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return comparator!!.compare((o1 as DefectImageBO).videoTime, (o2 as DefectImageBO).videoTime)
    }
}
