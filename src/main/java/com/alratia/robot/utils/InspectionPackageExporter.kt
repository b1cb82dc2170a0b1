/*
 * Builds a zip inspection package for a project inside a private cache workspace. The report
 * library is reached only by reflection: it must expose exportInspectionData(String), which
 * returns a manifest and the files it describes. Slope CSVs, the PDF reports, an optional XML
 * report and the manifest are added to that file map, every entry path is checked, and sizes are
 * measured. Each file is then streamed uncompressed into the archive while being hashed and
 * compared with the library manifest, and a package.json index is written last. The finished
 * archive is renamed into place, and callers must later pass the result to cleanup to delete its
 * workspace.
 */
package com.alratia.robot.utils

import android.content.Context
import android.os.SystemClock
import com.alratia.R
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.helper.dao.ProjectRepository
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.runInterruptible
import org.json.JSONObject
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.zip.Deflater
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

object InspectionPackageExporter {

    private const val CACHE_FOLDER = "inspection_packages"

    /**
     * Looks for a public method named exportInspectionData with exactly one String parameter on
     * LibraryFactory, and fails with a localized message when it is absent; export calls this
     * before its reflective invoke.
     */
    fun requireLibrary(context: Context) {
        val available = LibraryFactory::class.java.methods.any {
            it.name == "exportInspectionData" &&
                it.parameterTypes.contentEquals(arrayOf(String::class.java))
        }
        if (!available) {
            throw IllegalStateException(
                context.getString(R.string.aaaPackageLibraryRequired)
            )
        }
    }

    /**
     * Preconditions are that the project resolves to a report project id and that reports is
     * non-empty with only existing files. checkIdle is called between steps and during copying,
     * and progress receives bytes written against the measured total, throttled while copying.
     */
    suspend fun export(
        context: Context,
        project: Project,
        repository: ProjectRepository,
        reports: List<File>,
        xmlFile: File?,
        checkIdle: () -> Unit,
        progress: suspend (written: Long, total: Long) -> Unit
    ): File {
        requireLibrary(context)
        checkIdle()
        // runInterruptible lets coroutine cancellation interrupt the blocking library call, and
        // unwrapping InvocationTargetException makes the library's own exception reach the caller.
        val metadata = runInterruptible {
            try {
                LibraryFactory::class.java
                    .getMethod("exportInspectionData", String::class.java)
                    .invoke(
                        LibraryFactory,
                        project.resolveReportProjectId(true)?.toString()
                            ?: throw IllegalArgumentException("Missing report project mapping")
                    )
            } catch (exception: InvocationTargetException) {
                throw exception.targetException ?: exception
            }
        }!!
        val manifest = metadata.javaClass.getMethod("getManifest").invoke(metadata) as String
        // The LinkedHashMap keeps insertion order, so archive entries follow the library's files,
        // then slope CSVs, reports, XML and inspection.json.
        val files = LinkedHashMap<String, File>()
        (metadata.javaClass.getMethod("getFiles").invoke(metadata) as Map<*, *>)
            .forEach { (key, value) -> files[key as String] = value as File }
        // Each key under the manifest's files object maps a package path to an object with size
        // and sha256 fields, which the copy loop checks later.
        val libraryFileHashes = JSONObject(manifest).getJSONObject("files")
        val slopeFiles = JSONObject()
        val baseDir = File(context.cacheDir, CACHE_FOLDER)
        if (!baseDir.isDirectory && !baseDir.mkdirs()) {
            throw IllegalStateException("Cannot create export directory")
        }
        // A random task- name gives each export its own workspace, and mkdir fails rather than
        // reusing a directory that already exists.
        val tempDir = File(baseDir, "task-${UUID.randomUUID()}")
        if (!tempDir.mkdir()) {
            throw IllegalStateException("Cannot create export workspace")
        }
        try {
            // Slope sensor data of each video goes into the package as CSV
            files.filterKeys { it.startsWith("video/") }.forEach { (video, source) ->
                currentCoroutineContext().ensureActive()
                checkIdle()
                // The slope record is read from CSV data tied to the video path first; failing
                // that, the repository is searched by path and then by the matching sensor's sdId.
                val record = SlopeCsv.read(source.absolutePath)
                    ?: repository.querySlopeByPath(source.absolutePath)?.let {
                        repository.querySensorBySdId(it.sdId)
                    }
                if (record != null) {
                    // slopeFiles gains one entry for every video, including videos without data,
                    // so the third video examined is written to slope-2.csv whether or not earlier
                    // videos had data.
                    val csv = File(tempDir, "slope-${slopeFiles.length()}.csv")
                    SlopeCsv.writeFile(csv, record)
                    val name = "slope/${File(video).name}.csv"
                    files[name] =
                        csv
                    slopeFiles.put(video, name)
                } else {
                    slopeFiles.put(video, JSONObject.NULL)
                }
            }
            // This check runs after the slope step, so a missing report still fails only after any
            // slope CSVs have been written into the workspace.
            require(reports.isNotEmpty() && reports.all(File::isFile)) {
                "Inspection report was not generated"
            }
            // The first report becomes report.pdf, and later ones are numbered from 2, for example
            // reports/report-2.pdf.
            reports.forEachIndexed { index, report ->
                files[
                    if (index == 0) "report.pdf" else "reports/report-${index + 1}.pdf"
                ] = report
            }
            xmlFile?.let { files["report.xml"] = it }
            File(tempDir, "inspection.json")
                .apply { writeText(manifest, Charsets.UTF_8); files["inspection.json"] = this }
            files.keys.forEach(::checkEntryPath)
            // These sizes are captured before copying and are used both for the progress total and
            // to detect files that change while being copied.
            val sizes = files.mapValues { (_, source) ->
                require(source.isFile && source.canRead()) {
                    "Missing inspection file: ${source.name}"
                }
                source.length()
            }
            // Math.addExact throws ArithmeticException instead of letting an overflowing total
            // wrap around.
            val total = sizes.values.fold(0L) { sum, size -> Math.addExact(sum, size) }
            // Entries are stored without compression, so the archive is roughly the total plus
            // headers, and 16 MiB of headroom is required on top: a 100 MiB total needs more than
            // 116 MiB free.
            check(
                tempDir.usableSpace > total + 16L * 1024 * 1024
            ) {
                "Not enough storage for inspection package"
            }
            val projectName =
                project.projectName.get().orEmpty()
                    .replace(Regex(""), "_")
                    .trim()
                    .trim(*charArrayOf())
                    .take(80)
                    .ifBlank { "Inspection" }
            val date = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
                .format(Date(project.createTime ?: System.currentTimeMillis()))
            // Every entry is placed under this root folder, built from the project name and its
            // creation date (or today when none is set).
            val root = "${projectName}_$date"
            val name =
                "${projectName}_${SimpleDateFormat("", Locale.ROOT)
                    .format(Date())}" + ""
            val output = File(tempDir, name)
            // The archive is written to a temporary file and renamed once complete
            val temporary = File(tempDir, "package.part")
            val hashes = JSONObject()
            var written = 0L
            // Starting at zero makes the first chunk report progress at once; after that, reports
            // come at most every 200 ms of elapsed realtime.
            var lastProgress = 0L
            progress(0L, total)
            temporary.outputStream().use { file ->
                ZipOutputStream(file.buffered()).use { archive ->
                    archive.setLevel(Deflater.NO_COMPRESSION)
                    val buffer = ByteArray(256 * 1024)
                    files.forEach { (path, source) ->
                        currentCoroutineContext().ensureActive()
                        checkIdle()
                        val sha256 = MessageDigest.getInstance("SHA-256")
                        var size = 0L
                        archive.putNextEntry(ZipEntry("$root/$path"))
                        source.inputStream().buffered().use { input ->
                            while (true) {
                                currentCoroutineContext().ensureActive()
                                val read = input.read(buffer)
                                if (read < 0) {
                                    break
                                }
                                archive.write(buffer, 0, read)
                                sha256.update(buffer, 0, read)
                                size += read
                                written += read
                                val now = SystemClock.elapsedRealtime()
                                if (now - lastProgress >= 200L) {
                                    checkIdle()
                                    progress(written, total)
                                    lastProgress = now
                                }
                            }
                        }
                        archive.closeEntry()
                        val digest =
                            sha256.digest().joinToString("") { "".format(it.toInt() and 0xff) }
                        // The byte count read now must equal the length measured before copying
                        // began.
                        require(size == sizes.getValue(path)) { "File changed during export: $path" }
                        // Files described by the library manifest must match its size and hash
                        if (libraryFileHashes.has(path)) {
                            val source = libraryFileHashes.getJSONObject(path)
                            require(
                                size == source.getLong("size") &&
                                    digest == source.getString("sha256")
                            ) {
                                "File changed during export: $path"
                            }
                        }
                        hashes.put(path, JSONObject().put("size", size).put("sha256", digest))
                    }
                    // package.json is written last and lists the size and hash of every other
                    // entry, plus a map from each video path to its slope CSV path or null.
                    archive.putNextEntry(ZipEntry("$root/package.json"))
                    archive.write(
                        JSONObject()
                            .put("format", "")
                            .put("version", 1)
                            .put("inspection", "inspection.json")
                            .put("files", hashes)
                            .put("slopes", slopeFiles)
                            .toString(2)
                            .toByteArray(Charsets.UTF_8)
                    )
                    archive.closeEntry()
                    currentCoroutineContext().ensureActive()
                    checkIdle()
                    // finish, flush and fd.sync make the archive bytes durable on disk before the
                    // rename below exposes the final file.
                    archive.finish()
                    archive.flush()
                    file.fd.sync()
                }
            }
            currentCoroutineContext().ensureActive()
            check(temporary.renameTo(output)) { "Cannot finalize inspection package" }
            progress(total, total)
            return output
        } catch (exception: Throwable) {
            cleanupDirectory(context, tempDir)
            throw exception
        }
    }

    fun cleanup(context: Context, packageFile: File) {
        // The package's parent is its task- workspace, so the whole export's temporary files are
        // removed together.
        packageFile.parentFile?.let { cleanupDirectory(context, it) }
    }

    private fun cleanupDirectory(context: Context, directory: File) {
        val root = File(context.cacheDir, CACHE_FOLDER).canonicalFile
        // Deletion only happens for a directory named task- directly inside the cache export root;
        // any other path passed in is left untouched.
        if (
            directory.canonicalFile.parentFile == root && directory.name.startsWith("task-")
        ) {
            // Only regular files are deleted, so a workspace that somehow holds a subdirectory
            // stays non-empty and File.delete leaves it in place.
            directory.listFiles()?.filter(File::isFile)?.forEach(File::delete)
            directory.delete()
        }
    }

    private fun checkEntryPath(path: String) {
        // An entry path is rejected if it is absolute, contains a backslash or colon, or has an
        // empty, "." or ".." segment, so no entry can leave the package root.
        if (
            path.startsWith('/') ||
            path.contains('\\') ||
            ':' in path ||
            path.split(*charArrayOf()).any { it.isEmpty() || it == "." || it == ".." }
        ) {
            throw IllegalArgumentException("Invalid package path")
        }
    }
}
