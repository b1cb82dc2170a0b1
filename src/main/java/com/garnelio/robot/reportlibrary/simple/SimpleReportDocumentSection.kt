package com.garnelio.robot.reportlibrary.simple

/**
 * One section of a Simple report document.
 *
 * @property id       Optional section id.
 * @property values   Map of field key → value.
 * @property defects  List of defect maps.
 * @property slopeImagePath Path of the slope image for this section, or null.
 */
data class SimpleReportDocumentSection(
    val id: String? = null,
    val values: Map<String, Any?>,
    val defects: List<Map<String, Any?>> = emptyList(),
    val slopeImagePath: String? = null,
)
