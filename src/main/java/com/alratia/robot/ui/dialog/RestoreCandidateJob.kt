/*
 * Runs the importer's restore for one candidate with the user's decision, whose first part is the
 * conflict mode and second the optional new name.
 */
package com.alratia.robot.ui.dialog

import com.alratia.robot.utils.InspectionPackageImporter
import com.garnelio.robot.reportlibrary.transfer.InspectionConflict
import com.garnelio.robot.reportlibrary.transfer.InspectionImportResult
import com.garnelio.robot.reportlibrary.transfer.InspectionSummary
import kotlin.jvm.internal.Ref

class RestoreCandidateJob(
    private val dialog: InspectionImportDialog,
    private val candidate: InspectionPackageImporter.Candidate,
    private val decision: Pair<InspectionConflict, String?>,
    private val skipped: Ref.IntRef,
    private val imported: Ref.IntRef,
    private val summary: InspectionSummary,
) {
    /**
     * The result callback counts each outcome into the shared counters, while CheckIdleCallback
     * and ProgressReporter route idle checks and byte progress back to the dialog.
     */
    suspend fun run(): InspectionImportResult =
        InspectionPackageImporter.restore(
            dialog.appContext,
            candidate,
            decision.first,
            decision.second,
            CheckIdleCallback(dialog),
            { result: InspectionImportResult ->
                if (result.skipped) {
                    // Each result raises exactly one counter; being IntRefs passed in, the counts
                    // stay visible to the caller after this job returns.
                    skipped.element += 1
                } else {
                    imported.element += 1
                }
            },
            ProgressReporter(dialog, summary),
        )
}
