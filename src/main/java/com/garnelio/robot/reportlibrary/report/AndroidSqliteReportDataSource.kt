/*
 * Reads report data from a SQLite database file opened read-only, and exposes each table as
 * suspend getters that return entity objects. Every getter runs one SQL statement through query
 * (all rows) or queryOne (first row only). Each row is mapped by Cursor extension helpers that
 * read columns by name as text and convert them, giving null for missing or SQL NULL columns. All
 * statements filter out soft-deleted rows by treating deleted as an integer that defaults to 0.
 * The single SQLiteDatabase belongs to the instance, which is created only by openReadOnly and
 * released by close.
 */
package com.garnelio.robot.reportlibrary.report

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.garnelio.robot.reportlibrary.db.ReportDefectCodeEntity
import com.garnelio.robot.reportlibrary.db.ReportDefectImageAttachEntity
import com.garnelio.robot.reportlibrary.db.ReportDefectImageEntity
import com.garnelio.robot.reportlibrary.db.ReportDefectInfoEntity
import com.garnelio.robot.reportlibrary.db.ReportDictDataEntity
import com.garnelio.robot.reportlibrary.db.ReportFileStorageEntity
import com.garnelio.robot.reportlibrary.db.ReportProjectEntity
import com.garnelio.robot.reportlibrary.db.ReportTemplateEntity
import com.garnelio.robot.reportlibrary.db.ReportTitleInformationEntity
import com.garnelio.robot.reportlibrary.db.ReportVideoEntity
import com.garnelio.robot.reportlibrary.db.mybatis.preserveDatabaseErrorHandler

import java.io.Closeable
import java.io.File
import java.math.BigDecimal
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/**
 * The constructor is private, so instances come only from openReadOnly and the wrapped database is
 * always the read-only one opened there.
 */
class AndroidSqliteReportDataSource private constructor(
    private val database: SQLiteDatabase,
) : BmwReportDataSource, Closeable {

    /**
     * Returns null when no live row has this id. The COALESCE/CAST filter counts both a NULL
     * deleted and a text '0' as 0, so a row whose deleted is '1' is excluded. A missing id column
     * becomes an empty string.
     */
    override suspend fun getProject(projectId: String): ReportProjectEntity? {
        return queryOne(
            "SELECT * FROM project WHERE id = ? AND COALESCE(CAST(deleted AS INTEGER), 0) = 0",
            arrayOf(projectId),
        ) {
            ReportProjectEntity(
                id = it.string("id").orEmpty(),
                projectName = it.string("project_name"),
                projectDate = it.localDate("project_date"),
                clientOrganization = it.string("client_organization"),
                participants = it.string("participants"),
                country = it.string("country"),
                standard = it.string("standard"),
                language = it.string("language"),
                unitSystem = it.string("unit_system"),
                companyName = it.string("company_name"),
                clientAddress = it.string("client_address"),
                addressDetail = it.string("address_detail"),
                clientPostalCode = it.string("client_postal_code"),
                clientCity = it.string("client_city"),
                nameOfSewerSystem = it.string("name_of_sewer_system"),
                townVillageName = it.string("town_village_name"),
                district = it.string("district"),
                landOwnership = it.string("land_ownership"),
                createTime = it.localDateTime("create_time"),
                deleted = it.int("deleted") ?: 0,
            )
        }
    }

    /**
     * Live videos of the project in ascending create_time order; an empty list when none match.
     */
    override suspend fun getVideosByProject(projectId: String): List<ReportVideoEntity> {
        return query(
            "SELECT * FROM video WHERE project_id = ? AND COALESCE(CAST(deleted AS INTEGER), 0) = 0 ORDER BY create_time ASC",
            arrayOf(projectId),
        ) {
            ReportVideoEntity(
                id = it.string("id").orEmpty(),
                projectId = it.string("project_id").orEmpty(),
                videoName = it.string("video_name"),
                fileId = it.string("file_id"),
                inspectionType = it.string("inspection_type"),
                standard = it.string("standard"),
                createTime = it.localDateTime("create_time"),
                deleted = it.int("deleted") ?: 0,
            )
        }
    }

    /**
     * Selects titles by the owning video's project_id, not by title_information.project_id. The
     * inner join drops titles whose video is missing or soft-deleted, as well as titles that are
     * deleted themselves.
     */
    override suspend fun getTitleInformationByProject(projectId: String): List<ReportTitleInformationEntity> {
        return query(
            """
            SELECT title_information.*
            FROM title_information
            INNER JOIN video
                ON video.id = title_information.video_id
            WHERE video.project_id = ?
                AND COALESCE(CAST(title_information.deleted AS INTEGER), 0) = 0
                AND COALESCE(CAST(video.deleted AS INTEGER), 0) = 0
            ORDER BY title_information.create_time ASC
            """.trimIndent(),
            arrayOf(projectId),
        ) {
            ReportTitleInformationEntity(
                id = it.string("id").orEmpty(),
                projectId = it.string("project_id"),
                videoId = it.string("video_id").orEmpty(),
                standard = it.string("standard"),
                inspectionType = it.string("inspection_type"),
                location = it.string("location"),
                pipeShape = it.string("pipe_shape"),
                material = it.string("material"),
                width = it.bigDecimal("width"),
                height = it.bigDecimal("height"),
                length = it.bigDecimal("length"),
                anticipatedInspectionLength = it.bigDecimal("anticipated_inspection_length"),
                inspectionLength = it.bigDecimal("inspection_length"),
                pipeLengthRef = it.string("pipe_length_ref"),
                startNodeRef = it.string("start_node_ref"),
                nodeRefTwo = it.string("node_ref_two"),
                inspectionDirection = it.string("inspection_direction"),
                inspectionDate = it.localDate("inspection_date"),
                longRefPoint = it.string("long_ref_point"),
                cleaning = it.string("cleaning"),
                createTime = it.localDateTime("create_time"),
                deleted = it.int("deleted") ?: 0,
            )
        }
    }

    /**
     * Live images for one video, oldest first. video_time is read as text and parsed to Long, so a
     * non-integer value becomes null.
     */
    override suspend fun getDefectImagesByVideo(videoId: String): List<ReportDefectImageEntity> {
        return query(
            "SELECT * FROM defect_image WHERE video_id = ? AND COALESCE(CAST(deleted AS INTEGER), 0) = 0 ORDER BY create_time ASC",
            arrayOf(videoId),
        ) {
            ReportDefectImageEntity(
                id = it.string("id").orEmpty(),
                videoId = it.string("video_id").orEmpty(),
                fileId = it.string("file_id"),
                imageName = it.string("image_name"),
                videoTime = it.long("video_time"),
                createTime = it.localDateTime("create_time"),
                deleted = it.int("deleted") ?: 0,
            )
        }
    }

    /**
     * Defect records are ordered by position, not by time. joint and video_time become null when
     * their text does not parse as a whole number.
     */
    override suspend fun getDefectInfosByImage(defectImageId: String): List<ReportDefectInfoEntity> {
        return query(
            "SELECT * FROM defect_info WHERE defect_image_id = ? AND COALESCE(CAST(deleted AS INTEGER), 0) = 0 ORDER BY position ASC",
            arrayOf(defectImageId),
        ) {
            ReportDefectInfoEntity(
                id = it.string("id").orEmpty(),
                videoId = it.string("video_id").orEmpty(),
                defectImageId = it.string("defect_image_id").orEmpty(),
                mainCode = it.string("main_code"),
                characterisationFirst = it.string("characterisation_first"),
                characterisationSecond = it.string("characterisation_second"),
                quantificationFirst = it.string("quantification_first"),
                quantificationSecond = it.string("quantification_second"),
                circumferentialLocationFirst = it.string("circumferential_location_first"),
                circumferentialLocationSecond = it.string("circumferential_location_second"),
                position = it.bigDecimal("position"),
                videoTime = it.long("video_time"),
                joint = it.int("joint"),
                createTime = it.localDateTime("create_time"),
                deleted = it.int("deleted") ?: 0,
            )
        }
    }

    override suspend fun getDefectImageAttaches(defectImageId: String): List<ReportDefectImageAttachEntity> {
        return query(
            "SELECT * FROM defect_image_attach WHERE defect_image_id = ? AND COALESCE(CAST(deleted AS INTEGER), 0) = 0 ORDER BY create_time ASC",
            arrayOf(defectImageId),
        ) {
            ReportDefectImageAttachEntity(
                id = it.string("id").orEmpty(),
                defectImageId = it.string("defect_image_id").orEmpty(),
                fileId = it.string("file_id"),
                createTime = it.localDateTime("create_time"),
                deleted = it.int("deleted") ?: 0,
            )
        }
    }

    /**
     * Looks up one file record by id; returns null when the record is absent or soft-deleted.
     */
    override suspend fun getFileStorage(fileId: String): ReportFileStorageEntity? {
        return queryOne(
            "SELECT * FROM file_storage WHERE id = ? AND COALESCE(CAST(deleted AS INTEGER), 0) = 0",
            arrayOf(fileId),
        ) {
            ReportFileStorageEntity(
                id = it.string("id").orEmpty(),
                fileName = it.string("file_name"),
                fileType = it.string("file_type"),
                fileUrl = it.string("file_url"),
                businessType = it.string("business_type"),
                createTime = it.localDateTime("create_time"),
                deleted = it.int("deleted") ?: 0,
            )
        }
    }

    /**
     * Loads every live dictionary entry across all types, ordered by sort. Rows with a NULL sort
     * come first, because SQLite orders NULL below other values in ascending order.
     */
    override suspend fun getDictData(): List<ReportDictDataEntity> {
        return query(
            "SELECT * FROM dict_data WHERE COALESCE(CAST(deleted AS INTEGER), 0) = 0 ORDER BY sort ASC",
            emptyArray(),
        ) {
            ReportDictDataEntity(
                id = it.string("id").orEmpty(),
                typeId = it.string("type_id"),
                typeCode = it.string("type_code"),
                dictValue = it.string("dict_value"),
                dictName = it.string("dict_name"),
                enName = it.string("en_name"),
                deName = it.string("de_name"),
                zhName = it.string("zh_name"),
                status = it.int("status"),
                sort = it.int("sort"),
                deleted = it.int("deleted") ?: 0,
            )
        }
    }

    /**
     * Builds a type_code to standard_code map and drops pairs where either side is null or blank.
     * There is no ORDER BY, so when a type_code appears twice, the row read later wins. Any
     * exception thrown while querying or mapping is swallowed and yields an empty map, so callers
     * cannot tell a failure from an empty table.
     */
    override suspend fun getDictTypeStandardCodes(): Map<String, String> {
        return runCatching {
            query(
                "SELECT * FROM dict_type WHERE COALESCE(CAST(deleted AS INTEGER), 0) = 0",
                emptyArray(),
            ) {
                it.string("type_code") to it.string("standard_code")
            }
                .filter { (typeCode, standardCode) -> !typeCode.isNullOrBlank() && !standardCode.isNullOrBlank() }
                .associate { it.first.orEmpty() to it.second.orEmpty() }
        }.getOrElse { emptyMap() }
    }

    /**
     * A null inspectionType removes that condition entirely and returns codes of every inspection
     * type for the standard; it does not select only rows whose inspection_type is NULL. The SQL
     * text and its argument array are chosen together as a Pair, so the placeholders and arguments
     * always match.
     */
    override suspend fun getDefectCodes(standard: String, inspectionType: String?): List<ReportDefectCodeEntity> {
        val sql = if (inspectionType == null) {
            "SELECT * FROM defect_code WHERE standard = ? AND COALESCE(CAST(deleted AS INTEGER), 0) = 0" to
                arrayOf(standard)
        } else {
            "SELECT * FROM defect_code WHERE standard = ? AND inspection_type = ? AND COALESCE(CAST(deleted AS INTEGER), 0) = 0" to
                arrayOf(standard, inspectionType)
        }
        return query(sql.first, sql.second) {
            // id falls back to 0 when the column is missing or its text is not an integer.
            ReportDefectCodeEntity(
                id = it.int("id") ?: 0,
                pid = it.int("pid"),
                code = it.string("code"),
                fullCode = it.string("full_code"),
                uniqueCode = it.string("unique_code"),
                name = it.string("name"),
                enName = it.string("en_name"),
                deName = it.string("de_name"),
                zhName = it.string("zh_name"),
                level = it.int("level"),
                description = it.string("description"),
                type = it.int("type"),
                params = it.string("params"),
                standard = it.string("standard"),
                inspectionType = it.string("inspection_type"),
                deleted = it.int("deleted") ?: 0,
            )
        }
    }

    /**
     * The Int id is bound as text because rawQuery accepts only String arguments.
     */
    override suspend fun getReportTemplate(templateId: Int): ReportTemplateEntity? {
        return queryOne(
            "SELECT * FROM report_template WHERE id = ? AND COALESCE(CAST(deleted AS INTEGER), 0) = 0",
            arrayOf(templateId.toString()),
            ::toReportTemplate,
        )
    }

    /**
     * Templates for one standard are ordered by sort, and id breaks ties so rows with equal sort
     * values keep a stable order.
     */
    override suspend fun getReportTemplates(standard: String): List<ReportTemplateEntity> {
        return query(
            "SELECT * FROM report_template WHERE standard = ? AND COALESCE(CAST(deleted AS INTEGER), 0) = 0 ORDER BY sort ASC, id ASC",
            arrayOf(standard),
            ::toReportTemplate,
        )
    }

    /**
     * Closes the owned database; the instance cannot run queries afterwards.
     */
    override fun close() {
        database.close()
    }

    /**
     * Row mapper shared by both template getters, passed by reference so single and list lookups
     * build identical entities.
     */
    private fun toReportTemplate(cursor: Cursor) = ReportTemplateEntity(
        id = cursor.int("id") ?: 0,
        name = cursor.string("name"),
        standard = cursor.string("standard"),
        filePath = cursor.string("file_path"),
        storeType = cursor.int("store_type"),
        enName = cursor.string("en_name"),
        deName = cursor.string("de_name"),
        zhName = cursor.string("zh_name"),
        status = cursor.int("status"),
        sort = cursor.int("sort"),
        deleted = cursor.int("deleted") ?: 0,
    )

    /**
     * Runs sql with positional args and maps every row in cursor order. use closes the cursor even
     * if mapper throws, and the return inside use exits only after the cursor is closed.
     */
    private fun <T> query(
        sql: String,
        args: Array<String>,
        mapper: (Cursor) -> T,
    ): List<T> {
        database.rawQuery(sql, args).use { cursor ->
            return buildList {
                // moveToNext starts before the first row, so the loop visits each row once, and an
                // empty result gives an empty list.
                while (cursor.moveToNext()) {
                    add(mapper(cursor))
                }
            }
        }
    }

    /**
     * Maps only the first row, or returns null when there is none. Further rows are ignored, and
     * without ORDER BY the choice of first row is left to SQLite.
     */
    private fun <T> queryOne(
        sql: String,
        args: Array<String>,
        mapper: (Cursor) -> T,
    ): T? {
        database.rawQuery(sql, args).use { cursor ->
            return if (cursor.moveToFirst()) mapper(cursor) else null
        }
    }

    /**
     * Reads any column as text by name and is the base of every typed helper below. getColumnIndex
     * returns -1 for an unknown column, so a column absent from the result gives null instead of
     * an exception, as SQL NULL does.
     */
    private fun Cursor.string(column: String): String? {
        val index = getColumnIndex(column)
        return if (index >= 0 && !isNull(index)) getString(index) else null
    }

    /**
     * Integers are parsed from their text form: '42' gives 42, while '4.2' or a number outside Int
     * range gives null.
     */
    private fun Cursor.int(column: String) = string(column)?.toIntOrNull()

    /**
     * Parses the same way as int but into Long, so a value beyond Int range such as '3000000000'
     * still parses.
     */
    private fun Cursor.long(column: String) = string(column)?.toLongOrNull()

    /**
     * Blank text becomes null before parsing. Non-blank text goes straight to the BigDecimal
     * constructor, which keeps its scale, e.g. '12.50' stays 12.50 with scale 2.
     */
    private fun Cursor.bigDecimal(column: String) = string(column)?.takeIf { it.isNotBlank() }?.let(::BigDecimal)

    private fun Cursor.localDate(column: String) = string(column)?.let(::parseLocalDate)

    private fun Cursor.localDateTime(column: String) = string(column)?.let(::parseLocalDateTime)

    /**
     * Keeps only the first 10 characters, the length of yyyy-MM-dd, so a stored date-time such as
     * 'yyyy-MM-ddTHH:mm:ss' still yields its date. Anything that does not parse gives null.
     */
    private fun parseLocalDate(value: String): LocalDate? {
        return runCatching { LocalDate.parse(value.take(10)) }.getOrNull()
    }

    /**
     * Accepts either a full date-time or a date alone. listOfNotNull builds its list eagerly, so
     * all three attempts are evaluated, and the first non-null result wins. A full date-time
     * therefore takes precedence over the date-only fallback, and if all three fail the result is
     * null.
     */
    private fun parseLocalDateTime(value: String): LocalDateTime? {
        // SQLite-style 'yyyy-MM-dd HH:mm:ss' becomes ISO 'yyyy-MM-ddTHH:mm:ss', which
        // LocalDateTime.parse accepts.
        val normalized = value.replace(' ', 'T')
        return listOfNotNull(
            runCatching { LocalDateTime.parse(normalized) }.getOrNull(),
            runCatching { LocalDate.parse(value.take(10)).atStartOfDay() }.getOrNull(),
            runCatching { LocalDateTime.parse(normalized, DateTimeFormatter.ISO_LOCAL_DATE_TIME) }.getOrNull(),
        ).firstOrNull()
    }

    companion object {
        /**
         * Opens the file at its absolute path read-only, with no cursor factory and with
         * preserveDatabaseErrorHandler as the error handler. The returned instance owns the
         * connection and is Closeable, so the caller must close it.
         */
        fun openReadOnly(dbFile: File): AndroidSqliteReportDataSource {
            return AndroidSqliteReportDataSource(
                SQLiteDatabase.openDatabase(
                    dbFile.absolutePath,
                    null,
                    SQLiteDatabase.OPEN_READONLY,
                    preserveDatabaseErrorHandler,
                ),
            )
        }
    }
}
