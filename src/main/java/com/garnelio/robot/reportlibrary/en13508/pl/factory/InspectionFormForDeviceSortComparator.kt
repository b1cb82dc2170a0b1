package com.garnelio.robot.reportlibrary.en13508.pl.factory

import com.garnelio.robot.reportlibrary.form.FormItem

class InspectionFormForDeviceSortComparator : Comparator<FormItem> {
    override fun compare(o1: FormItem, o2: FormItem): Int {
        // Orders by sort ascending; a null sort goes first.
        return compareValues(o1.sort, o2.sort)
    }
}
