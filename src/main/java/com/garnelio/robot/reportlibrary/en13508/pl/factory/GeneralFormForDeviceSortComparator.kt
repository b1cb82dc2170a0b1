package com.garnelio.robot.reportlibrary.en13508.pl.factory

import com.garnelio.robot.reportlibrary.form.FormItem

class GeneralFormForDeviceSortComparator : Comparator<FormItem> {
    override fun compare(o1: FormItem, o2: FormItem): Int {
        // Ascending order of sort; a null sort precedes every value.
        return compareValues(o1.sort, o2.sort)
    }
}
