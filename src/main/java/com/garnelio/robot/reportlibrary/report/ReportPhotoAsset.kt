/*
 * Holds a report photo's path and file name as a value.
 */
package com.garnelio.robot.reportlibrary.report

data class ReportPhotoAsset(
    val path: String,
    val fileName: String
)
