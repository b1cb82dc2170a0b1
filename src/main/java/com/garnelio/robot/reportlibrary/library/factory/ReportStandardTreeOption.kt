/*
 * Pairs a standard's code with its label resolved for one language.
 */
package com.garnelio.robot.reportlibrary.library.factory

data class ReportStandardTreeOption(
    val code: String,
    val label: String
)
