/*
 * Suspending job that reads a candidate's manifest through LibraryFactory and returns its
 * InspectionSummary, whose name the progress text later shows.
 */
package com.alratia.robot.ui.dialog

import com.alratia.robot.utils.InspectionPackageImporter
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import com.garnelio.robot.reportlibrary.transfer.InspectionSummary

class InspectSummaryJob(
    private val candidate: InspectionPackageImporter.Candidate,
) {
    suspend fun run(): InspectionSummary = LibraryFactory.inspectInspectionData(candidate.manifest)
}
