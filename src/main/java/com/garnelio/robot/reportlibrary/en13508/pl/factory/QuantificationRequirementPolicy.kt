/*
 * Quantification counts as required for every main code except BCD and BCE, compared
 * case-insensitively; a null code counts as required.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.factory

internal object QuantificationRequirementPolicy {

    private val OPTIONAL_MAIN_CODES = setOf("BCD", "BCE")

    fun isRequired(mainCode: String?): Boolean =
        OPTIONAL_MAIN_CODES.none { it.equals(mainCode, ignoreCase = true) }
}
