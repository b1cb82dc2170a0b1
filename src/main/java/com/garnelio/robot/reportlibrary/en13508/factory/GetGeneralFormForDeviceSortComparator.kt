/*
 * Orders form items ascending by sort; each argument is cast with as to FormItem and throws for
 * any other type.
 */
package com.garnelio.robot.reportlibrary.en13508.factory

import com.garnelio.robot.reportlibrary.form.FormItem

class GetGeneralFormForDeviceSortComparator<T> : Comparator<Any>{
    override fun compare(p0: Any, p1: Any): Int {
        return compareValues( (p0 as FormItem).sort, (p1 as FormItem).sort)
    }
}
