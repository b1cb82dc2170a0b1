/*
 * Orders form items by ascending sort, and any null sort ranks before set values.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.factory

import com.garnelio.robot.reportlibrary.form.FormItem

class CreateDetailsFormSortComparator : Comparator<FormItem> {
    override fun compare(o1: FormItem, o2: FormItem): Int {
        return compareValues(o1.sort, o2.sort)
    }
}
