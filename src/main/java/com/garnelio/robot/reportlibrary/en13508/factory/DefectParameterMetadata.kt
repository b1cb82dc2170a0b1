/*
 * Holds the data type and optional unit suffix that DefectFormMetadata.parameter produces.
 */
package com.garnelio.robot.reportlibrary.en13508.factory

data class DefectParameterMetadata(
    val dataType: String,
    val suffix: String?
)
