/*
 * Packs one project and its dependent rows from ten report tables, plus the media files they point
 * at, into a JSON manifest, and restores such a manifest into the local database. Export collects
 * rows with collect, swaps file paths for numbered logical paths through transformPaths, checks
 * the graph and embeds the local column schema and each file's size and SHA-256. Import runs parse
 * (strict JSON, matching schema, validateGraph, file list), verifies the files under a root
 * directory and swaps logical paths back to absolute ones. It then applies the conflict strategy,
 * remaps ids and inserts rows in table order, all in one transaction.
 */
package com.garnelio.robot.reportlibrary.transfer

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.garnelio.robot.reportlibrary.db.mybatis.AndroidSqlSessionFactory
import com.garnelio.robot.reportlibrary.db.persistent.SqlSessionManager
import com.garnelio.robot.reportlibrary.json.JsonUtil
import com.garnelio.robot.reportlibrary.library.factory.StandardReportRegistry
import com.garnelio.robot.reportlibrary.util.SnowflakeManager
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import java.io.File
import java.io.InterruptedIOException
import java.security.MessageDigest

object InspectionTransferStore {
    /**
     * Order matters: inserts follow it so project and file_storage come before rows that point at
     * them, and overwrite deletes walk it reversed; the list also fixes the manifest's table keys
     * and the schema compared on import.
     */
    private val tables = listOf("project", "file_storage", "video", "title_information", "defect_image",
        "defect_image_attach", "defect_info", "report", "simple_report_section", "simple_report_defect")

    /**
     * Foreign-key columns, each paired with the table whose ids their non-blank values must name;
     * remap rewrites these same columns.
     */
    private val references = mapOf(
        "project_id" to "project",
        "file_id" to "file_storage",
        "defect_image_id" to "defect_image"
    )
    /**
     * 33,554,432 characters, enforced on the serialized manifest at export and before parsing on
     * import.
     */
    private const val MAX_MANIFEST_CHARS = 32 * 1024 * 1024
    /**
     * Expected byte length and lowercase hex SHA-256 of a listed file.
     */
    private data class FileInfo(val size: Long, val sha256: String)

    /**
     * A copy, so the stricter settings stay off the shared mapper: repeated object keys or any
     * content after the root value make parsing fail.
     */
    private val mapper = JsonUtil.objectMapper.copy()
        .enable(JsonParser.Feature.STRICT_DUPLICATE_DETECTION)
        .enable(DeserializationFeature.FAIL_ON_TRAILING_TOKENS)

    /**
     * Android database behind the session factory; the cast throws ClassCastException for any
     * other factory type.
     */
    private fun database(): SQLiteDatabase =
        (SqlSessionManager.sqlSessionFactory as AndroidSqlSessionFactory).database()

    /**
     * Commits only when block returns normally; a thrown exception skips setTransactionSuccessful,
     * so endTransaction rolls back. A labelled return from block still passes through also and
     * commits.
     */
    private inline fun <T> transaction(db: SQLiteDatabase, block: () -> T): T {
        db.beginTransaction()
        return try { block().also { db.setTransactionSuccessful() } } finally { db.endTransaction() }
    }

    fun export(projectId: String): InspectionExport {
        val db = database()
        // Reads every table inside one transaction, leaving out deleted rows.
        val rows = transaction(db) { collect(db, projectId, false) }
        // A deleted or absent project yields zero rows and fails here.
        require(rows.getValue("project").size == 1) { "Project not found: $projectId" }
        // Stamps the project id on these rows so their project_id passes validateGraph's reference
        // check and is rewritten along with the project by remap on import.
        listOf("title_information", "defect_image", "defect_info").forEach { table -> rows.getValue(table).forEach { it["project_id"] = projectId } }
        val files = LinkedHashMap<String, File>()
        val rewritten = LinkedHashMap<String, String>()
        // Each distinct source path is added to the file list once; repeats reuse the first
        // logical path.
        transformPaths(rows) { path, kind ->
            rewritten.getOrPut(path) {
                val source = File(path).canonicalFile
                if (!source.isFile || !source.canRead()) throw IllegalArgumentException("Missing inspection file: $path")
                // The counter prefix keeps names unique; e.g. '/sd/pipe 1.JPG' as the third file
                // of kind images becomes 'images/3_pipe_1.JPG'.
                val logicalPath = "$kind/${files.size + 1}_${source.name.replace(Regex("""[^\p{L}\p{N}._-]"""), "_")}"
                files[logicalPath] = source
                logicalPath
            }
        }
        // Generated XML is dropped because parse rejects any video with non-blank xml.
        rows.getValue("video").forEach { if (it.containsKey("xml")) it["xml"] = null }
        // Runs after path rewriting, so the rows are checked exactly as they are written to the
        // manifest.
        validateGraph(rows)
        // Format string and integer version must match what parse accepts.
        val root = mapper.createObjectNode().put("format", "NSP3CT-inspection").put("version", 1)
        // Local column schema, which import compares for equality.
        root.set<ObjectNode>("schema", schema(db))
        root.set<ObjectNode>("tables", mapper.valueToTree(rows))
        root.set<ObjectNode>("files", mapper.valueToTree(files.mapValues { (_, file) -> mapOf("size" to file.length(), "sha256" to sha256(file)) }))
        val json = mapper.writeValueAsString(root)
        require(json.length <= MAX_MANIFEST_CHARS) { "Inspection manifest too large" }
        return InspectionExport(json, files)
    }

    /**
     * Runs the full validation without writing anything; the summary also lists local projects
     * that would clash.
     */
    fun inspect(manifest: String): InspectionSummary {
        val db = database()
        return summary(db, parse(db, manifest).first)
    }

    /**
     * renamedName is read only for RENAME. Files are verified before the transaction opens, so a
     * bad file fails with nothing written.
     */
    fun restore(manifest: String, root: File, conflict: InspectionConflict, renamedName: String?): InspectionImportResult {
        val db = database(); val (incoming, files) = parse(db, manifest)
        // Maps each listed logical path to the verified file's absolute path under root.
        val resolved = files.mapValues { (path, info) ->
            val file = resolve(root, path)
            // Length is compared before hashing, so a size mismatch never reads the file.
            require(file.isFile && file.canRead() && file.length() == info.size && sha256(file) == info.sha256) { "Missing or corrupt file: $path" }
            file.absolutePath
        }
        // Swaps logical paths for absolute ones; parse already required every referenced path to
        // be listed.
        transformPaths(incoming) { path, _ -> resolved[path] ?: throw IllegalArgumentException("Unlisted file: $path") }
        return transaction(db) {
            val project = incoming.getValue("project").single()
            val importedProjectId = project.getValue("id")!!
            // Ids of local projects that share the imported id or, among non-deleted ones, its
            // trimmed case-insensitive name.
            val duplicates = duplicates(db, project)
            // SKIP with any clash writes nothing and reports the first clashing project as
            // skipped.
            if (duplicates.isNotEmpty() && conflict == InspectionConflict.SKIP) return@transaction InspectionImportResult(duplicates.first(), true, emptyMap())
            val idMapping = LinkedHashMap<String, String>()
            val overwriteRows =
                if (conflict == InspectionConflict.OVERWRITE && duplicates.isNotEmpty()) {
                    // An id clash with one project and a name clash with another gives two ids,
                    // which cannot both be overwritten.
                    require(duplicates.size == 1) { "ID and name refer to different projects; import with a new name" }
                    // Existing rows are read including deleted ones, so every row of that project
                    // is deleted below.
                    collect(db, duplicates.single(), true)
                } else null
            // Imported rows adopt the existing project's id, e.g. 17 -> 42, so the replacement
            // takes over the old project's id.
            overwriteRows?.getValue("project")?.single()?.getValue("id")?.let { existingId ->
                if (importedProjectId != existingId) idMapping[importedProjectId] = existingId
            }
            if (conflict == InspectionConflict.RENAME) {
                // The name is trimmed before the empty and duplicate checks and is stored trimmed.
                val name = renamedName?.trim()
                require(!name.isNullOrEmpty()) { "A new project name is required" }
                project["project_name"] = name
                require(nameDuplicates(db, name).isEmpty()) { "Project name already exists: $name" }
                // Every id in every table gets a fresh one; getOrPut sends an id value that
                // repeats across tables to the same new id, so references still line up.
                incoming.values.flatten().mapNotNull { it["id"] }.forEach { idMapping.getOrPut(it) { newId(db) } }
            } else if (duplicates.isNotEmpty() && overwriteRows == null) throw IllegalArgumentException("Project already exists")
            else if (overwriteRows != null) {
                // On overwrite the project keeps the existing id, while every child row gets a
                // fresh id.
                val childIds = incoming.filterKeys { it != "project" }.values.flatten().mapNotNull { it["id"] }
                // Ids are remapped by value, so a child sharing the project's id could not be told
                // apart from references to the project.
                require(importedProjectId !in childIds) { "Child ID conflicts with project ID" }
                childIds.forEach { idMapping.getOrPut(it) { newId(db) } }
            }
            // Rewrites ids and id references, including those inside simple report payloads.
            remap(incoming, idMapping)
            // Every row is checked before any delete or insert, so a conflict aborts with the
            // database untouched.
            incoming.forEach { (table, rows) ->
                val deletedRows = overwriteRows?.get(table) ?: emptyList()
                val deletedIds = deletedRows.mapNotNull { it["id"] }.toSet()
                // An existing ID is only accepted for rows that are replaced; stored files are never replaced
                rows.forEach { require(!exists(db, table, it.getValue("id")!!) || (table != "file_storage" && it.getValue("id") in deletedIds)) { "ID conflict in $table: ${it.getValue("id")}; import with a new name" } }
            }
            // Deletes children before parents by walking the table list backwards; old
            // file_storage rows are kept.
            overwriteRows?.let { existing ->
                tables.reversed().filter { it != "file_storage" }.forEach { table -> existing.getValue(table).forEach { db.delete(table, "id = ?", arrayOf(it.getValue("id")!!)) } }
            }
            // Inserts parents first in table order; insertOrThrow aborts the transaction on any
            // constraint failure.
            tables.forEach { table -> incoming.getValue(table).forEach { row ->
                val values = ContentValues()
                // Each value is bound as a string or NULL, as it came from the manifest.
                row.forEach { (column, value) -> if (value == null) values.putNull(column) else values.put(column, value) }
                db.insertOrThrow(table, null, values)
            } }
            // Project id after remapping: the existing id on overwrite, a fresh one on rename,
            // otherwise the imported one.
            InspectionImportResult(project.getValue("id")!!, false, idMapping)
        }
    }

    /**
     * Gathers a project's rows table by table, using ids found in earlier tables to fetch the
     * next; includeDeleted drops the deleted filter.
     */
    private fun collect(db: SQLiteDatabase, projectId: String, includeDeleted: Boolean): Map<String, MutableList<MutableMap<String, String?>>> {
        val rows = tables.associateWith { mutableListOf<MutableMap<String, String?>>() }
        // Removes duplicates, then queries in batches of at most 400 bound parameters; an empty
        // collection runs no query.
        fun fetchInto(table: String, column: String, values: Collection<String>) {
            values.distinct().chunked(400).forEach { batch ->
                val where = if (includeDeleted) "" else " AND (deleted = 0 OR deleted IS NULL)"
                rows.getValue(table) += query(db, table, "$column IN (${batch.joinToString(",") { "?" }})$where", batch.toTypedArray())
            }
        }
        // Roots: the project itself, its videos and its simple report sections.
        fetchInto("project", "id", listOf(projectId)); fetchInto("video", "project_id", listOf(projectId)); fetchInto("simple_report_section", "project_id", listOf(projectId))
        val videoIds = rows.getValue("video").mapNotNull { it["id"] }
        listOf("title_information", "defect_image", "defect_info", "report").forEach { fetchInto(it, "video_id", videoIds) }
        fetchInto("defect_image_attach", "defect_image_id", rows.getValue("defect_image").mapNotNull { it["id"] })
        // Simple report defects hang off sections through their video_id column.
        fetchInto("simple_report_defect", "video_id", rows.getValue("simple_report_section").mapNotNull { it["id"] })
        // Files come last, from the non-blank file_id values of every row collected so far.
        fetchInto("file_storage", "id", rows.values.flatten().mapNotNull { it["file_id"] }.filter { it.isNotBlank() })
        return rows
    }

    /**
     * Returns validated rows and the file list; any mismatch throws IllegalArgumentException and
     * no data is written.
     */
    private fun parse(db: SQLiteDatabase, manifest: String): Pair<Map<String, List<MutableMap<String, String?>>>, Map<String, FileInfo>> {
        require(manifest.length <= MAX_MANIFEST_CHARS) { "Inspection manifest too large" }
        val root = mapper.readTree(manifest)
        // Version must be an integral JSON number equal to 1; the string '1' or 1.0 fail.
        require(root != null && root.isObject && root.path("format").asText() == "NSP3CT-inspection" &&
            root.path("version").isIntegralNumber && root.path("version").asText() == "1") { "Unsupported inspection format" }
        // Exactly these five top-level keys, no more and no fewer.
        require(root.fieldNames().asSequence().toSet() == setOf("format", "version", "schema", "tables", "files")) { "Invalid manifest fields" }
        // JsonNode equality, so column names, types, notnull and pk flags must all match the local
        // database.
        require(root.path("schema") == schema(db)) { "Incompatible report database schema" }
        val tablesNode = root.path("tables")
        require(tablesNode.isObject && tablesNode.fieldNames().asSequence().toSet() == tables.toSet()) { "Invalid inspection tables" }
        val incoming = tables.associateWith { table ->
            val node = tablesNode.path(table); require(node.isArray) { "Invalid table: $table" }
            // Columns come from the local table, so each row must carry exactly the local columns.
            val columns = query(db, "pragma_table_info('$table')").mapNotNull { it["name"] }.toSet()
            node.map { row ->
                require(row.isObject && row.fieldNames().asSequence().toSet() == columns) { "Invalid columns: $table" }
                row.fields().asSequence().associate { (column, value) ->
                    require(value.isTextual || value.isNull) { "Invalid value: $table.$column" }
                    column to if (value.isNull) null else value.asText()
                }.toMutableMap()
            }
        }
        // Graph checks run on the raw rows, before any path or id rewriting.
        validateGraph(incoming)
        incoming.getValue("video").forEach { require(it["xml"].isNullOrBlank()) { "Generated XML must be regenerated" } }
        // Each report's template must exist locally for the project's standard.
        incoming.getValue("report").forEach { row ->
            row["template_id"]?.let { templateId ->
                val standard = incoming.getValue("project").single().getValue("standard")!!
                require(query(db, "report_template", "id = ? AND standard = ?", arrayOf(templateId, standard)).isNotEmpty()) { "Incompatible report template: $templateId" }
            }
        }
        val filesNode = root.path("files"); require(filesNode.isObject) { "Invalid file list" }
        val files = filesNode.fields().asSequence().associate { (path, info) ->
            checkRelativePath(path)
            val size = info.path("size"); val checksum = info.path("sha256").asText()
            // Size must fit a non-negative long; the checksum must be 64 lowercase hex digits, as
            // sha256 produces.
            require(size.isIntegralNumber && size.canConvertToLong() && size.asLong() >= 0) { "Invalid file size: $path" }
            require(checksum.matches(Regex("[0-9a-f]{64}"))) { "Invalid file checksum: $path" }
            path to FileInfo(size.asLong(), checksum)
        }
        val referenced = HashSet<String>()
        // Identity transform, used only to collect referenced paths; it also re-serializes each
        // simple report payload through the mapper.
        transformPaths(incoming) { path, _ -> require(files.containsKey(path)) { "Unlisted file: $path" }; referenced += path; path }
        // With the check above, referenced paths and listed paths must be the same set.
        require(referenced == files.keys) { "Unreferenced inspection files" }
        return incoming to files
    }

    /**
     * Checks a package's rows against each other without touching the database; export and parse
     * both call it.
     */
    private fun validateGraph(data: Map<String, List<MutableMap<String, String?>>>) {
        require(data.getValue("project").size == 1) { "Exactly one project is required" }
        val project = data.getValue("project").single()
        // The id must parse as a long above zero; a non-numeric id counts as 0 and fails.
        val projectId = project["id"]?.takeIf { (it.toLongOrNull() ?: 0L) > 0L } ?: throw IllegalArgumentException("Invalid project ID")
        require(!project["project_name"].isNullOrBlank()) { "Missing project name" }
        StandardReportRegistry.builtIn().require(project["standard"])
        // Per-table id sets, after rejecting blank or repeated ids within one table; the same id
        // may still appear in different tables.
        val ids = data.mapValues { (table, rows) ->
            rows.map { require(!it["id"].isNullOrBlank()) { "Missing ID: $table" }; it["id"]!! }.also { require(it.toSet().size == it.size) { "Duplicate IDs: $table" } }.toSet()
        }
        val videoIds = ids.getValue("video"); val sectionIds = ids.getValue("simple_report_section")
        // A Simple Project holds only sections, and any other standard holds only videos.
        if (project["standard"] == "Simple Project") require(videoIds.isEmpty()) { "Unexpected standard records in simple project" }
        else require(sectionIds.isEmpty()) { "Unexpected simple records in standard project" }
        (videoIds + sectionIds).forEach { require(it.toLongOrNull()?.let { n -> n > 0 } ?: false) { "Invalid section ID" } }
        data.forEach { (table, rows) -> rows.forEach { row ->
            require(row["deleted"] == null || row["deleted"] == "0") { "Deleted record in package: $table" }
            // Non-blank foreign keys must name a row in the package, e.g. a defect_image_id of 5
            // needs defect_image row 5.
            references.forEach { (column, parent) -> row[column]?.takeIf { it.isNotBlank() }?.let { require(it in ids.getValue(parent)) { "Broken reference: $table.$column" } } }
            when (table) {
                "video", "simple_report_section" -> require(row["project_id"] == projectId) { "Wrong project: $table" }
                "report", "title_information", "defect_image", "defect_info" -> require(row["video_id"] in videoIds) { "Missing video: $table" }
                "defect_image_attach" -> require(row["defect_image_id"] in ids.getValue("defect_image")) { "Missing defect image" }
                "simple_report_defect" -> require(row["video_id"] in sectionIds) { "Missing simple section" }
                "file_storage" -> require(!row["file_url"].isNullOrBlank()) { "Missing file path" }
            }
            if (table == "defect_info") {
                row["defect_image_id"]?.takeIf { it.isNotBlank() }?.let { defectImageId ->
                    val image = data.getValue("defect_image").first { it["id"] == defectImageId }
                    require(image["video_id"] == row["video_id"]) { "Defect belongs to another video" }
                }
            }
            // Rows that carry a non-blank standard must use the project's.
            row["standard"]?.takeIf { it.isNotBlank() }?.let { require(it == project["standard"]) { "Mixed inspection standards" } }
            if (table.startsWith("simple_report_")) {
                val payload = payload(row)
                // For simple reports the section id serves as the videoId, and defects point to
                // their section through video_id.
                val videoId = if (table == "simple_report_section") row["id"] else row["video_id"]
                require(payload.path("videoId").asText() == videoId) { "Invalid simple report videoId" }
                if (table == "simple_report_section") require(payload.path("projectId").asText() == projectId) { "Invalid simple report projectId" }
                payload.path("id").asText().takeIf { it.isNotBlank() }?.let { require(it == row["id"]) { "Invalid simple report payload ID" } }
            }
        } }
    }

    /**
     * Applies transform to every non-blank path column and to the videoPath and imagePath fields
     * of simple report payloads, storing the results; kind is video, images or attachments.
     */
    private fun transformPaths(data: Map<String, List<MutableMap<String, String?>>>, transform: (String, String) -> String) {
        data.forEach { (table, rows) -> rows.forEach { row ->
            listOf("file_url", "video_path", "image_path").forEach { column ->
                row[column]?.takeIf { it.isNotBlank() }?.let {
                    // The extension picks the kind unless the row is a video or the column is
                    // video_path, e.g. '/x/a.PNG' in file_url gives images and '/x/a.pdf' gives
                    // attachments.
                    val kind = when {
                        table == "video" || column == "video_path" -> "video"
                        else -> when (File(it).extension.lowercase()) {
                            "mp4", "avi" -> "video"
                            "jpg", "jpeg", "png" -> "images"
                            else -> "attachments"
                        }
                    }
                    row[column] = transform(it, kind)
                }
            }
            if (table.startsWith("simple_report_")) {
                val payload = payload(row)
                listOf("videoPath", "imagePath").forEach { column ->
                    if (payload.hasNonNull(column)) {
                        // A non-null path field must be a string; a blank one is left unchanged.
                        require(payload[column].isTextual) { "Invalid simple report path" }
                        payload[column].asText().takeIf { it.isNotBlank() }?.let { payload.put(column, transform(it, if (column == "videoPath") "video" else "images")) }
                    }
                }
                // The payload is written back for every simple report row, whether or not a path
                // changed.
                row["payload"] = mapper.writeValueAsString(payload)
            }
        } }
    }

    /**
     * Replaces ids by value, so every column holding the same value maps the same way, e.g.
     * mapping 17 -> 9001 turns id 17 and project_id 17 into 9001.
     */
    private fun remap(data: Map<String, List<MutableMap<String, String?>>>, mapping: Map<String, String>) {
        data.forEach { (table, rows) -> rows.forEach { row ->
            (references.keys + "id" + "video_id").forEach { column -> row[column]?.let { mapping[it]?.let { replacement -> row[column] = replacement } } }
            if (table.startsWith("simple_report_")) {
                val payload = payload(row)
                // Payload ids follow the same mapping; values missing from the mapping are kept.
                listOf("id", "projectId", "videoId", "defectImageId").forEach { field -> mapping[payload.path(field).asText()]?.let { payload.put(field, it) } }
                row["payload"] = mapper.writeValueAsString(payload)
            }
        } }
    }

    /**
     * The payload column must hold a JSON object.
     */
    private fun payload(row: Map<String, String?>): ObjectNode = (mapper.readTree(row["payload"] ?: throw IllegalArgumentException("Missing simple report payload")) as? ObjectNode) ?: throw IllegalArgumentException("Invalid simple report payload")

    private fun summary(db: SQLiteDatabase, data: Map<String, List<MutableMap<String, String?>>>): InspectionSummary {
        val project = data.getValue("project").single()
        val id = project.getValue("id")!!
        val name = project.getValue("project_name")!!
        // Falls back to create_time when project_date is null.
        val date = project["project_date"] ?: project["create_time"]
        val standard = project.getValue("standard")!!
        val language = project["language"]
        // Counts title rows of standard projects plus simple sections; only one of the two is
        // non-empty after validateGraph.
        val count = data.getValue("title_information").size + data.getValue("simple_report_section").size
        val pipes = data.getValue("title_information").mapNotNull { it["pipe_type"] } + data.getValue("simple_report_section").map { payload(it).path("pipeType").asText() }
        return InspectionSummary(id, name, date, standard, language, count, pipes.filter { it.isNotBlank() }.distinct(), duplicates(db, project))
    }

    /**
     * Id clashes include deleted projects, while name clashes count only live ones.
     */
    private fun duplicates(db: SQLiteDatabase, project: Map<String, String?>): List<String> =
        (query(db, "project", "id = ?", arrayOf(project.getValue("id")!!)) + nameDuplicates(db, project.getValue("project_name")!!)).mapNotNull { it["id"] }.distinct()

    /**
     * The name match ignores surrounding spaces and, through NOCASE, ASCII letter case.
     */
    private fun nameDuplicates(db: SQLiteDatabase, name: String): List<MutableMap<String, String?>> =
        query(db, "project", "(deleted = 0 OR deleted IS NULL) AND trim(project_name) = trim(?) COLLATE NOCASE", arrayOf(name))

    // Draws IDs until one is unused in every exported table
    private fun newId(db: SQLiteDatabase): String { while (true) { val id = SnowflakeManager.nextIdStr() ?: throw IllegalArgumentException("Required value was null."); if (tables.none { exists(db, it, id) }) return id } }
    /**
     * Matches a row whatever its deleted flag.
     */
    private fun exists(db: SQLiteDatabase, table: String, id: String): Boolean = db.rawQuery("SELECT 1 FROM $table WHERE id = ? LIMIT 1", arrayOf(id)).use { it.moveToFirst() }
    /**
     * Per table, columns are sorted by name and keep only name, type, notnull and pk, so column
     * order and defaults do not affect the comparison.
     */
    private fun schema(db: SQLiteDatabase): JsonNode = mapper.valueToTree(tables.associateWith { query(db, "pragma_table_info('$it')").sortedBy { column -> column["name"] }.map { column -> column.filterKeys { key -> key in setOf("name", "type", "notnull", "pk") } } })
    /**
     * Reads every column with getString and keeps NULL as null; table and where are spliced into
     * the SQL, and only args are bound.
     */
    private fun query(db: SQLiteDatabase, table: String, where: String = "1", args: Array<String> = emptyArray()): List<MutableMap<String, String?>> = db.rawQuery("SELECT * FROM $table WHERE $where", args).use { c -> buildList { while (c.moveToNext()) add(c.columnNames.mapIndexed { i, column -> column to if (c.isNull(i)) null else c.getString(i) }.toMap(mutableMapOf())) } }

    /**
     * Accepts only forward-slash relative paths: 'images/2_a.jpg' passes, while '/a', '../a',
     * 'a//b', 'c:x' or any control character fail.
     */
    private fun checkRelativePath(path: String) {
        val safe = path.isNotBlank() &&
            !path.startsWith('/') &&
            !path.contains('\\') &&
            !path.contains(':') &&
            path.all { it >= ' ' } &&
            path.split('/').all { it.isNotEmpty() && it != "." && it != ".." }
        require(safe) { "Unsafe file path: $path" }
    }

    private fun resolve(root: File, path: String): File {
        checkRelativePath(path)
        val base = root.canonicalFile
        val file = File(base, path).canonicalFile
        // Canonical paths resolve '..' and symlinks; requiring the separator stops a sibling such
        // as '/data/root2' from matching '/data/root'.
        require(file.path.startsWith(base.path + File.separator)) { "File escapes inspection directory" }
        return file
    }
    /**
     * Reads in 64 KiB chunks and checks the interrupt flag before each read, so a cancelled thread
     * stops with InterruptedIOException; the result is 64 lowercase hex digits.
     */
    private fun sha256(file: File): String { val digest = MessageDigest.getInstance("SHA-256"); file.inputStream().buffered().use { input -> val buffer = ByteArray(64 * 1024); while (true) { if (Thread.currentThread().isInterrupted) throw InterruptedIOException("Inspection transfer cancelled"); val read = input.read(buffer); if (read < 0) break; digest.update(buffer, 0, read) } }; return digest.digest().joinToString("") { "%02x".format(it.toInt() and 0xff) } }
}
