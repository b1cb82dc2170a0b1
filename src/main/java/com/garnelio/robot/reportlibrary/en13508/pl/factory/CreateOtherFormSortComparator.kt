/*
 * Orders form items by ascending sort value; items with a null sort come first.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.factory

import com.garnelio.robot.reportlibrary.form.FormItem

class CreateOtherFormSortComparator : Comparator<FormItem> {
    override fun compare(o1: FormItem, o2: FormItem): Int {
        return compareValues(o1.sort, o2.sort)
    }
}
