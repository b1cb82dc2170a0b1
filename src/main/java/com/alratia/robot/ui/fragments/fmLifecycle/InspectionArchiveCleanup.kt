/*
 * Deletes an exported inspection archive through the exporter's cleanup, and does nothing when the
 * archive is null.
 */
package com.alratia.robot.ui.fragments.fmLifecycle

import com.alratia.robot.utils.InspectionPackageExporter
import java.io.File

internal fun LifecycleProjectUi.cleanupInspectionArchive(archive: File?) {
    archive?.let { InspectionPackageExporter.cleanup(context, it) }
}
