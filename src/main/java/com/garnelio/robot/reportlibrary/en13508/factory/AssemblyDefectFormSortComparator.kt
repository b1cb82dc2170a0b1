/*
 * Orders form items by ascending sort value; both arguments are cast to FormItem, so any other
 * type throws ClassCastException.
 */
package com.garnelio.robot.reportlibrary.en13508.factory

import com.garnelio.robot.reportlibrary.form.FormItem

//Assembly Defect sort comparator
class AssemblyDefectFormSortComparator<T> : Comparator<Any>{
    override fun compare(p0: Any, p1: Any): Int {
        return compareValues( (p0 as FormItem).sort, (p1 as FormItem).sort)
    }
}
