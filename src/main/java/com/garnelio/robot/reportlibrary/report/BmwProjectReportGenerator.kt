/*
 * Offers the project-level entry points: they check that the project exists in a
 * BmwReportDataSource and then pass the query on to LibraryFactory. The convenience overload packs
 * its arguments into a GenerateReportQuery and calls the query-based one. A separate helper keeps
 * only the title records that belong to active videos.
 */
package com.garnelio.robot.reportlibrary.report

import com.garnelio.robot.reportlibrary.db.ReportTitleInformationEntity
import com.garnelio.robot.reportlibrary.db.ReportVideoEntity

/**
 * Keeps titles with deleted == 0 whose videoId belongs to a video with deleted == 0, preserving
 * title order. For example, with videos A (deleted 0) and B (deleted 1), only A's live titles
 * remain.
 */
fun activeReportTitles(
    videos: List<ReportVideoEntity>,
    titles: List<ReportTitleInformationEntity>,
): List<ReportTitleInformationEntity> {
    val activeVideoIds = videos.asSequence()
        .filter { it.deleted == 0 }
        .map { it.id }
        .toHashSet()
    return titles.filter { it.deleted == 0 && it.videoId in activeVideoIds }
}

/**
 * Generates a project's report for ReportFactory: checks the project in [source], then runs the
 * library's own report chain (LibraryFactory) for the standard.
 */
class BmwProjectReportGenerator(private val source: BmwReportDataSource) {

    /**
     * Fills a new query with the absolute output path, project id, tid, language and listener; the
     * standard is passed separately.
     */
    suspend fun generateReportForProject(
        outputFile: java.io.File,
        projectId: String,
        tid: Int?,
        lang: String,
        standard: String,
        progressListener: ReportProgressListener?
    ): String = generateReportForProject(standard, com.garnelio.robot.reportlibrary.model.query.GenerateReportQuery().also {
        it.targetFile = outputFile.absolutePath
        it.projectId = projectId
        it.tid = tid
        it.lang = lang
        it.progressListener = progressListener
    })

    suspend fun generateReportForProject(
        standard: String,
        query: com.garnelio.robot.reportlibrary.model.query.GenerateReportQuery
    ): String {
        // A null projectId raises IllegalArgumentException. A missing project, or a null result
        // from LibraryFactory, raises IllegalStateException. The project is only checked for
        // existence and is not passed on.
        val projectId = requireNotNull(query.projectId) { "projectId is required" }
        checkNotNull(source.getProject(projectId)) { "Project not found: $projectId" }
        return checkNotNull(com.garnelio.robot.reportlibrary.library.factory.LibraryFactory.generateReportForProject(standard, query)) { "No report generated" }
    }
}
