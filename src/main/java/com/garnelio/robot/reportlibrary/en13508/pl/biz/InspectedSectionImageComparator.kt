/*
 * Casts both arguments to the model bo DefectImageBO and passes their videoTime values to the
 * wrapped comparator. Any other argument type throws ClassCastException.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.biz

import com.garnelio.robot.reportlibrary.model.bo.DefectImageBO

/**
 * Orders defect images by their video time.
 */
class InspectedSectionImageComparator<T>(private val comparator: Comparator<Any?>) : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        return comparator.compare((o1 as DefectImageBO).videoTime, (o2 as DefectImageBO).videoTime)
    }
}
