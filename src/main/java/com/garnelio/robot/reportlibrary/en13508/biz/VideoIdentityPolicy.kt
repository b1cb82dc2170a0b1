/*
 * True only for text that trims to a Long above zero, so null, blank, "0" and "-5" all give false.
 */
package com.garnelio.robot.reportlibrary.en13508.biz

val String?.isPositiveReportVideoId: Boolean
    get() = this?.trim()?.toLongOrNull()?.let { it > 0L } == true
