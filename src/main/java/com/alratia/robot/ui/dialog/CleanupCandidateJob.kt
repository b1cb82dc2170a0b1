/*
 * Suspending job that hands one import candidate to the importer's cleanup, using the dialog's
 * application context.
 */
package com.alratia.robot.ui.dialog

import com.alratia.robot.utils.InspectionPackageImporter

class CleanupCandidateJob(
    private val dialog: InspectionImportDialog,
    private val candidate: InspectionPackageImporter.Candidate,
) {
    suspend fun run() {
        InspectionPackageImporter.cleanup(dialog.appContext, candidate)
    }
}
