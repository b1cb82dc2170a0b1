/*
 * Restore outcome: resulting project id, skip flag and remapped ids.
 */
package com.garnelio.robot.reportlibrary.transfer

data class InspectionImportResult(
    val projectId: String,
    val skipped: Boolean,
    val idMap: Map<String, String>,
)
