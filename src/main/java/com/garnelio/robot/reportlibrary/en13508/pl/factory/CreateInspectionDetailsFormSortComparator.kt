/*
 * Compares form items by their sort field alone, ascending, and puts a null sort first.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.factory

import com.garnelio.robot.reportlibrary.form.FormItem

class CreateInspectionDetailsFormSortComparator : Comparator<FormItem> {
    override fun compare(o1: FormItem, o2: FormItem): Int {
        return compareValues(o1.sort, o2.sort)
    }
}
