/*
 * Orders form items by ascending sort value; compareValues places null values before non-null
 * ones.
 */
package com.alratia.robot.ui.compose

import com.garnelio.robot.reportlibrary.form.FormItem

private class FormItemSortComparator : Comparator<FormItem> {
    override fun compare(o1: FormItem, o2: FormItem): Int = compareValues(o1.sort, o2.sort)
}
