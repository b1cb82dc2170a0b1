/*
 * Keeps one process-wide read-only SQLite report source and a project report generator built on
 * it, and forwards report requests to that generator. init must run before any
 * generateReportForProject call, and it closes earlier state first, so calling it again switches
 * databases. String overloads wrap paths in File, and the overloads without a listener pass null.
 */
package com.garnelio.robot.reportlibrary

import com.garnelio.robot.reportlibrary.i18n.TranslationStore
import com.garnelio.robot.reportlibrary.model.query.GenerateReportQuery
import com.garnelio.robot.reportlibrary.report.AndroidSqliteReportDataSource
import com.garnelio.robot.reportlibrary.report.BmwProjectReportGenerator
import com.garnelio.robot.reportlibrary.report.ReportProgressListener

import java.io.File

import kotlin.jvm.JvmStatic

object ReportFactory {

    /**
     * Owned by this object: close closes and clears it, and init replaces it.
     */
    private var dataSource: AndroidSqliteReportDataSource? = null
    private var projectReportGenerator: BmwProjectReportGenerator? = null

    @JvmStatic
    fun init(dbFile: File, translationsDir: File? = null) {
        // Runs first, so if openReadOnly then throws, both fields stay null rather than pointing
        // at the old, closed source.
        close()
        // Translations are configured only when a directory is given; with null, TranslationStore
        // is left as it was.
        translationsDir?.let(TranslationStore::configure)
        val source = AndroidSqliteReportDataSource.openReadOnly(dbFile)
        projectReportGenerator = BmwProjectReportGenerator(source)
        dataSource = source
    }

    @JvmStatic
    fun init(dbFilePath: String, translationsDirPath: String? = null) {
        // A null translationsDirPath stays null instead of being wrapped in a File.
        init(File(dbFilePath), translationsDirPath?.let(::File))
    }

    @JvmStatic
    fun close() {
        dataSource?.close()
        dataSource = null
        projectReportGenerator = null
    }

    @JvmStatic
    suspend fun generateReportForProject(
        standard: String,
        targetFile: File,
        projectId: String,
        tid: Int?,
        lang: String,
        progressListener: ReportProgressListener? = null
    ): String {
        // Throws IllegalStateException if init hasn't run or close was called since.
        val generator = checkNotNull(projectReportGenerator) {
            "LibraryFactory is not initialized. Call LibraryFactory.init(dbFile) first."
        }
        return generator.generateReportForProject(
            outputFile = targetFile,
            projectId = projectId,
            tid = tid,
            lang = lang,
            standard = standard,
            progressListener = progressListener
        )
    }

    @JvmStatic
    suspend fun generateReportForProject(
        standard: String,
        targetFile: String,
        projectId: String,
        tid: Int?,
        lang: String,
        progressListener: ReportProgressListener? = null
    ): String {
        return generateReportForProject(
            standard = standard,
            targetFile = File(targetFile),
            projectId = projectId,
            tid = tid,
            lang = lang,
            progressListener = progressListener
        )
    }

    @JvmStatic
    suspend fun generateReportForProject(
        standard: String,
        query: GenerateReportQuery
    ): String {
        val generator = checkNotNull(projectReportGenerator) {
            "LibraryFactory is not initialized. Call LibraryFactory.init(dbFile) first."
        }
        return generator.generateReportForProject(standard, query)
    }

    @JvmStatic
    fun init(dbFile: File) {
        init(dbFile, translationsDir = null)
    }

    @JvmStatic
    fun init(dbFilePath: String) {
        init(dbFilePath, translationsDirPath = null)
    }

    /**
     * Listener-less forms for Java callers, which pass progressListener = null to the full
     * overloads.
     */
    @JvmStatic
    suspend fun generateReportForProject(
        standard: String,
        targetFile: File,
        projectId: String,
        tid: Int?,
        lang: String
    ): String {
        return generateReportForProject(
            standard = standard,
            targetFile = targetFile,
            projectId = projectId,
            tid = tid,
            lang = lang,
            progressListener = null
        )
    }

    @JvmStatic
    suspend fun generateReportForProject(
        standard: String,
        targetFile: String,
        projectId: String,
        tid: Int?,
        lang: String
    ): String {
        return generateReportForProject(
            standard = standard,
            targetFile = File(targetFile),
            projectId = projectId,
            tid = tid,
            lang = lang,
            progressListener = null
        )
    }
}
