package com.garnelio.robot.reportlibrary.transfer

import java.io.File

/**
 * The result of an inspection export: the manifest plus the files keyed by name.
 */
data class InspectionExport(
    val manifest: String,
    val files: Map<String, File>,
)
