/*
 * Sorts form items ascending by sort; compareValues ranks a null sort below any value.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.factory

import com.garnelio.robot.reportlibrary.form.FormItem

class CreateInspectionLocationFormSortComparator : Comparator<FormItem> {
    override fun compare(o1: FormItem, o2: FormItem): Int {
        return compareValues(o1.sort, o2.sort)
    }
}
