package com.garnelio.robot.reportlibrary.en13508.pl.factory

import com.garnelio.robot.reportlibrary.form.FormItem

class OtherFormForDeviceSortComparator : Comparator<FormItem> {
    override fun compare(o1: FormItem, o2: FormItem): Int {
        // Sorted ascending on sort; compareValues puts null before values.
        return compareValues(o1.sort, o2.sort)
    }
}
