/*
 * Manifest preview: project details, section count, distinct pipe types and ids of clashing local
 * projects.
 */
package com.garnelio.robot.reportlibrary.transfer

data class InspectionSummary(
    val projectId: String,
    val name: String,
    val date: String?,
    val standard: String,
    val language: String?,
    val sectionCount: Int,
    val networkTypes: List<String>,
    val duplicateProjectIds: List<String>,
)
