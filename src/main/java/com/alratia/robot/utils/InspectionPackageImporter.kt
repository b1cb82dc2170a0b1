package com.alratia.robot.utils

import android.content.Context
import android.net.Uri
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import com.garnelio.robot.reportlibrary.transfer.InspectionConflict
import com.garnelio.robot.reportlibrary.transfer.InspectionImportResult
import com.garnelio.robot.reportlibrary.transfer.InspectionSummary
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import org.json.JSONObject
import java.io.File
import java.util.UUID
import java.util.zip.ZipFile

/**
 * Reads the inspection packages that InspectionPackageExporter writes (a ZIP holding
 * <root>/package.json, <root>/inspection.json and the media) and restores them through the report
 * library into a folder of the save path.
 */
object InspectionPackageImporter {

    private const val CACHE_FOLDER = "inspection_import"

    /** A package found: its archive, where it came from, its library manifest and summary. */
    class Candidate(
        val archive: File,
        val fromUsb: Boolean,
        val root: String,
        val manifest: String,
        val summary: InspectionSummary,
    )

    /** Reads the package in [archive]; throws when it is none. */
    fun readCandidate(archive: File, fromUsb: Boolean): Candidate {
        ZipFile(archive).use { zip ->
            val packageEntry = zip.entries().asSequence().firstOrNull {
                !it.isDirectory && it.name.substringAfterLast('/') == "package.json"
            } ?: throw IllegalArgumentException("Not an inspection package: ${archive.name}")
            val root = packageEntry.name.substringBeforeLast('/', "")
            val prefix = if (root.isEmpty()) "" else "$root/"
            val packageJson = JSONObject(zip.getInputStream(packageEntry).use { it.readBytes().toString(Charsets.UTF_8) })
            val inspectionEntry = zip.getEntry(prefix + packageJson.optString("inspection", "inspection.json"))
                ?: throw IllegalArgumentException("Missing inspection.json: ${archive.name}")
            val manifest = zip.getInputStream(inspectionEntry).use { it.readBytes().toString(Charsets.UTF_8) }
            return Candidate(archive, fromUsb, root, manifest, LibraryFactory.inspectInspectionData(manifest))
        }
    }

    /** Copies the chosen document into the cache and reads it. */
    fun openZip(context: Context, uri: Uri): Candidate {
        val dir = File(File(context.cacheDir, CACHE_FOLDER), "task-${UUID.randomUUID()}")
        check(dir.mkdirs()) { "Cannot create import workspace" }
        val copy = File(dir, "package.zip")
        try {
            val input = context.contentResolver.openInputStream(uri)
                ?: throw IllegalArgumentException("Cannot open $uri")
            input.use { source -> copy.outputStream().use { source.copyTo(it) } }
            return readCandidate(copy, false)
        } catch (e: Exception) {
            cleanupDirectory(context, dir)
            throw e
        }
    }

    fun scanZips(context: Context, uris: List<Uri>, onCandidate: (Candidate) -> Unit, onMessage: (String) -> Unit) {
        uris.forEach { uri ->
            try {
                onCandidate(openZip(context, uri))
            } catch (e: Exception) {
                onMessage(e.message.orEmpty())
            }
        }
    }

    /** Looks for packages in the top two folder levels of each storage volume but the internal one. */
    fun scanUsb(context: Context, onCandidate: (Candidate) -> Unit, onMessage: (String) -> Unit) {
        val internal = File(FileUtil.getSDPath()).absolutePath
        FileUtil.getRealExtSDCardPath(context, true)
            .filter { File(it).absolutePath != internal }
            .forEach { volume ->
                File(volume).walkTopDown().maxDepth(2)
                    .filter { it.isFile && it.name.endsWith(".zip", true) }
                    .forEach { zip ->
                        try {
                            onCandidate(readCandidate(zip, true))
                        } catch (e: Exception) {
                            onMessage("${zip.name}: ${e.message.orEmpty()}")
                        }
                    }
            }
    }

    /** The summary as the library sees it now (duplicates included). */
    fun readSummary(candidate: Candidate): InspectionSummary = LibraryFactory.inspectInspectionData(candidate.manifest)

    /** Imports the package; false when the library skipped it. */
    suspend fun importPackage(
        context: Context,
        candidate: Candidate,
        summary: InspectionSummary,
        conflict: InspectionConflict,
        renamedName: String?,
    ): Boolean = !restore(context, candidate, conflict, renamedName, {}, {}, { _, _ -> }).skipped

    /**
     * Unpacks the package into Project/<name>_<time>/ of the save path (slope CSVs land next to
     * their videos, where SlopeCsv reads them) and hands the manifest to the report library.
     */
    suspend fun restore(
        context: Context,
        candidate: Candidate,
        conflict: InspectionConflict,
        renamedName: String?,
        checkIdle: () -> Unit,
        onResult: (InspectionImportResult) -> Unit,
        progress: suspend (Long, Long) -> Unit,
    ): InspectionImportResult {
        checkIdle()
        val name = (renamedName ?: candidate.summary.name).removeUnwant().ifBlank { "Inspection" }
        val target = File(FileUtil.getFileSavePath() + "Project/", name + "_" + TimeUtil.getTimeNum()).canonicalFile
        val created = !target.isDirectory
        check(target.isDirectory || target.mkdirs()) { "Cannot create ${target.path}" }
        val prefix = if (candidate.root.isEmpty()) "" else candidate.root + "/"
        val result = try {
            ZipFile(candidate.archive).use { zip ->
                val entries = zip.entries().asSequence()
                    .filter { !it.isDirectory && it.name.startsWith(prefix) && it.name != prefix + "package.json" }
                    .toList()
                val total = entries.sumOf { it.size.coerceAtLeast(0L) }
                var done = 0L
                progress(0L, total)
                for (entry in entries) {
                    currentCoroutineContext().ensureActive()
                    checkIdle()
                    val file = File(target, entry.name.removePrefix(prefix)).canonicalFile
                    require(file.path.startsWith(target.path + File.separator)) { "Invalid package path" }
                    file.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input -> file.outputStream().use { input.copyTo(it) } }
                    done += entry.size.coerceAtLeast(0L)
                    progress(done, total)
                }
            }
            LibraryFactory.importInspectionData(candidate.manifest, target, conflict, renamedName)
        } catch (e: Exception) {
            if (created) FileUtil.del(target)
            throw e
        }
        if (result.skipped) FileUtil.del(target)
        onResult(result)
        return result
    }

    /** Drops the cached copy of a chosen package (USB packages stay where they are). */
    fun afterImport(context: Context, candidate: Candidate) = cleanup(context, candidate)

    fun cleanup(context: Context, candidate: Candidate) {
        if (!candidate.fromUsb) candidate.archive.parentFile?.let { cleanupDirectory(context, it) }
    }

    fun cleanup(context: Context, candidates: List<Candidate>) = candidates.forEach { cleanup(context, it) }

    private fun cleanupDirectory(context: Context, directory: File) {
        val root = File(context.cacheDir, CACHE_FOLDER).canonicalFile
        if (directory.canonicalFile.parentFile == root && directory.name.startsWith("task-")) {
            directory.deleteRecursively()
        }
    }
}
