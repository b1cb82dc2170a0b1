/*
 * Builds, checks and wires the Room database behind ProjectDatabase for seven tables: project,
 * ReportStandardCodeInfo, section, defect, Slope, Sensor and WifiConfig. Room calls the open
 * delegate to create these tables in a new file and to run migrations on an older one. On each
 * open, the delegate switches on foreign keys. It also checks the live schema against the expected
 * columns, keys and indices. The same seven names feed the invalidation tracker and
 * clearAllTables, so a table added to createAllTables must also be added to both lists, to
 * dropAllTables and to onValidateSchema. The DAO is built lazily from this instance, and its
 * converters and the single auto migration are handed to Room by the overrides at the end.
 */
package com.alratia.robot.helper

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.alratia.robot.helper.dao.ProjectDao
import com.alratia.robot.helper.dao.ProjectDao_Impl
import kotlin.reflect.KClass

/**
 * Concrete ProjectDatabase whose overrides give Room the schema, the table names to track and
 * clear, and the DAO. The only state it holds is the lazily built DAO.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST")
class ProjectDatabase_Impl : ProjectDatabase() {
  /**
   * Built on the first projectDao() call and reused after that. Kotlin's default lazy mode
   * synchronizes that first build, so concurrent first calls still share one ProjectDao_Impl,
   * which receives this database.
   */
  private val _projectDao: Lazy<ProjectDao> = lazy {
    ProjectDao_Impl(this)
  }

  /**
   * Returns a new delegate on each call. Room calls its hooks to create, migrate, validate and
   * open the file, and every table list inside it must agree with the others below.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The first argument is the schema version Room compares with the version stored in the file
    // to decide whether migrations run. The first hash must stay identical to the one
    // createAllTables writes into room_master_table, because Room compares the stored hash with it
    // when opening.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(6,
        "69550f60b06569a0ffd2a4708252771e", "73c7168b57fd1154d914fc70b306f8a1") {
      // Runs when Room creates the file. Each parent table (project, section, Slope) is created
      // before the table whose foreign key points at it, and each child's index follows right
      // after the child. IF NOT EXISTS keeps a repeated call from failing on tables that already
      // exist.
      public override fun createAllTables(connection: SQLiteConnection) {
        // create_time and update_time lack NOT NULL here, so they may hold null, which matches
        // notNull false in onValidateSchema. The inspector, address, address_exact, zip_code and
        // city columns default to an empty string, so inserts that omit them still satisfy NOT
        // NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `project` (`Pid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `project_name` TEXT NOT NULL, `reference` TEXT NOT NULL, `projectManager` TEXT NOT NULL, `customer` TEXT NOT NULL, `country` TEXT NOT NULL, `company` TEXT NOT NULL, `language` TEXT NOT NULL, `standard` TEXT NOT NULL, `comment` TEXT NOT NULL, `create_time` INTEGER DEFAULT CURRENT_TIMESTAMP, `update_time` INTEGER DEFAULT CURRENT_TIMESTAMP, `unitSelect` INTEGER NOT NULL, `inspector` TEXT NOT NULL DEFAULT '', `address` TEXT NOT NULL DEFAULT '', `address_exact` TEXT NOT NULL DEFAULT '', `zip_code` TEXT NOT NULL DEFAULT '', `city` TEXT NOT NULL DEFAULT '', `pfid` INTEGER DEFAULT null, `selected` INTEGER NOT NULL DEFAULT false)")
        // Keyed by the text code with no autoincrement id, so writing a second row with an
        // existing code conflicts instead of adding a row.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `ReportStandardCodeInfo` (`code` TEXT NOT NULL, `description` TEXT NOT NULL, `screenShoted` INTEGER NOT NULL, `clocked` INTEGER NOT NULL, `inputTexted` INTEGER NOT NULL, `detailDescription` TEXT NOT NULL, `Sequence` INTEGER NOT NULL, PRIMARY KEY(`code`))")
        // Each section belongs to one project through Pid. ON DELETE CASCADE removes a project's
        // sections when the project row is deleted, but only while onOpen has foreign keys
        // enabled. Unlike project, create_time here is NOT NULL.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `section` (`Sid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Pid` INTEGER NOT NULL, `section_name` TEXT NOT NULL, `start_distance` REAL NOT NULL, `finish_distance` REAL NOT NULL, `startManhole` TEXT NOT NULL, `finishManhole` TEXT NOT NULL, `location` TEXT NOT NULL, `shape` TEXT NOT NULL, `length` TEXT NOT NULL, `height` TEXT NOT NULL, `width` TEXT NOT NULL, `startNodeDepth` TEXT NOT NULL DEFAULT '0', `finishNodeDepth` TEXT NOT NULL DEFAULT '0', `startAltitude` TEXT NOT NULL DEFAULT '0', `finishAltitude` TEXT NOT NULL DEFAULT '0', `year` INTEGER NOT NULL, `material` TEXT NOT NULL, `liningMaterial` TEXT NOT NULL, `typeOfSewer` TEXT NOT NULL, `useOfSewer` TEXT NOT NULL, `inspectionProcedure` TEXT NOT NULL, `usedStandard` TEXT NOT NULL, `direction` INTEGER NOT NULL, `cleaned` TEXT NOT NULL, `temperature` INTEGER NOT NULL, `weather` TEXT NOT NULL, `create_time` INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP, `update_time` INTEGER DEFAULT CURRENT_TIMESTAMP, `comment` TEXT NOT NULL DEFAULT '', `unitSelect` INTEGER NOT NULL, `video_path` TEXT NOT NULL, `defect_list` TEXT NOT NULL, `selected` INTEGER NOT NULL, `videoId` INTEGER NOT NULL DEFAULT 0, `inspectionType` TEXT NOT NULL, FOREIGN KEY(`Pid`) REFERENCES `project`(`Pid`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Non-unique index on the foreign key column, so lookups and cascades by Pid need not scan
        // the whole section table.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_section_Pid` ON `section` (`Pid`)")
        // Cascades from section: deleting a project removes its sections, and that delete in turn
        // removes their defects.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `defect` (`Did` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Sid` INTEGER NOT NULL, `defect_item` TEXT NOT NULL, `repair_status` INTEGER NOT NULL, `create_time` INTEGER DEFAULT CURRENT_TIMESTAMP, `update_time` INTEGER DEFAULT CURRENT_TIMESTAMP, FOREIGN KEY(`Sid`) REFERENCES `section`(`Sid`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_defect_Sid` ON `defect` (`Sid`)")
        // Pid and Sid are nullable and carry no foreign key, so deleting a project or section
        // leaves its Slope rows in place.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Slope` (`sdId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `Pid` INTEGER, `Sid` INTEGER, `videoPath` TEXT NOT NULL, `zeroed` INTEGER NOT NULL, `createTime` INTEGER NOT NULL)")
        // The primary key is the pair (sdId, absDistance). Readings for slope 7 at absDistance 1.5
        // and 2.0 are two rows, but a second reading for slope 7 at 1.5 conflicts. Rows are
        // removed when their Slope row is deleted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Sensor` (`sdId` INTEGER NOT NULL, `currentTime` INTEGER NOT NULL, `videoTime` INTEGER NOT NULL, `ptzPitchAngle` REAL NOT NULL, `ptzRollAngle` REAL NOT NULL, `crawlPitchAngle` REAL NOT NULL, `crawlRollAngle` REAL NOT NULL, `courseAngle` REAL NOT NULL, `distance` REAL NOT NULL, `absDistance` REAL NOT NULL, PRIMARY KEY(`sdId`, `absDistance`), FOREIGN KEY(`sdId`) REFERENCES `Slope`(`sdId`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_Sensor_sdId` ON `Sensor` (`sdId`)")
        // One row per ssid. password, ip and deviceType may be null, but type may not.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `WifiConfig` (`ssid` TEXT NOT NULL, `password` TEXT, `type` TEXT NOT NULL, `ip` TEXT, `deviceType` TEXT, PRIMARY KEY(`ssid`))")
        // Room's bookkeeping table. It is not dropped by dropAllTables, nor listed for tracking or
        // clearing.
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        // Stores the identity hash passed to the delegate above. The two strings must match, or
        // Room reports an integrity mismatch on a later open.
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '69550f60b06569a0ffd2a4708252771e')")
      }

      // Drops the seven entity tables but keeps room_master_table. Room uses this when it
      // recreates the schema instead of migrating it.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `project`")
        connection.execSQL("DROP TABLE IF EXISTS `ReportStandardCodeInfo`")
        connection.execSQL("DROP TABLE IF EXISTS `section`")
        connection.execSQL("DROP TABLE IF EXISTS `defect`")
        connection.execSQL("DROP TABLE IF EXISTS `Slope`")
        connection.execSQL("DROP TABLE IF EXISTS `Sensor`")
        connection.execSQL("DROP TABLE IF EXISTS `WifiConfig`")
      }

      // Adds nothing after createAllTables, so a new database starts with every entity table
      // empty.
      public override fun onCreate(connection: SQLiteConnection) {
      }

      // Runs on every open, after any creation or migration has finished.
      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Sets up the tracker built by createInvalidationTracker on this connection, so observers
        // of the seven tables learn about writes.
        internalInitInvalidationTracker(connection)
      }

      // Called by Room before migration steps run. The helper removes any full-text-search sync
      // triggers in the file before tables are altered.
      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      // Nothing extra after migrations; the schema is still checked by onValidateSchema.
      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected TableInfo for each table in turn and reads the live one with read().
      // It returns a failing result at the first table that differs, so later tables are not
      // checked. The expected values must mirror the CREATE statements above column for column,
      // including defaults and nullability.
      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsProject: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The Column arguments are: name, declared type, not-null flag, position in the primary
        // key (0 when not part of it), default value as SQL text, and a trailing value that is 1
        // for every column here. Pid is the sole key column, so its position is 1.
        _columnsProject.put("Pid", TableInfo.Column("Pid", "INTEGER", true, 1, null, 1))
        _columnsProject.put("project_name", TableInfo.Column("project_name", "TEXT", true, 0,
            null, 1))
        _columnsProject.put("reference", TableInfo.Column("reference", "TEXT", true, 0, null, 1))
        _columnsProject.put("projectManager", TableInfo.Column("projectManager", "TEXT", true, 0,
            null, 1))
        _columnsProject.put("customer", TableInfo.Column("customer", "TEXT", true, 0, null, 1))
        _columnsProject.put("country", TableInfo.Column("country", "TEXT", true, 0, null, 1))
        _columnsProject.put("company", TableInfo.Column("company", "TEXT", true, 0, null, 1))
        _columnsProject.put("language", TableInfo.Column("language", "TEXT", true, 0, null, 1))
        _columnsProject.put("standard", TableInfo.Column("standard", "TEXT", true, 0, null, 1))
        _columnsProject.put("comment", TableInfo.Column("comment", "TEXT", true, 0, null, 1))
        // notNull is false because the SQL omits NOT NULL. The default is kept as the SQL text
        // CURRENT_TIMESTAMP rather than as a computed value.
        _columnsProject.put("create_time", TableInfo.Column("create_time", "INTEGER", false, 0,
            "CURRENT_TIMESTAMP", 1))
        _columnsProject.put("update_time", TableInfo.Column("update_time", "INTEGER", false, 0,
            "CURRENT_TIMESTAMP", 1))
        _columnsProject.put("unitSelect", TableInfo.Column("unitSelect", "INTEGER", true, 0, null,
            1))
        // Defaults are written exactly as they appear in the CREATE statement, so an empty-string
        // default is the two-quote literal.
        _columnsProject.put("inspector", TableInfo.Column("inspector", "TEXT", true, 0, "''", 1))
        _columnsProject.put("address", TableInfo.Column("address", "TEXT", true, 0, "''", 1))
        _columnsProject.put("address_exact", TableInfo.Column("address_exact", "TEXT", true, 0,
            "''", 1))
        _columnsProject.put("zip_code", TableInfo.Column("zip_code", "TEXT", true, 0, "''", 1))
        _columnsProject.put("city", TableInfo.Column("city", "TEXT", true, 0, "''", 1))
        // The default is the word null as text, matching DEFAULT null in the CREATE statement. A
        // Kotlin null here would instead mean no default at all.
        _columnsProject.put("pfid", TableInfo.Column("pfid", "INTEGER", false, 0, "null", 1))
        // The CREATE statement says DEFAULT false, so the expected default is the literal false.
        _columnsProject.put("selected", TableInfo.Column("selected", "INTEGER", true, 0, "false",
            1))
        // project declares no foreign keys or indices, so both sets stay empty.
        val _foreignKeysProject: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesProject: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoProject: TableInfo = TableInfo("project", _columnsProject, _foreignKeysProject,
            _indicesProject)
        // Reads the live table's columns, foreign keys and indices from the open connection.
        val _existingProject: TableInfo = read(connection, "project")
        // A mismatch in any column, key or index of this table fails validation for the whole
        // database.
        if (!_infoProject.equals(_existingProject)) {
          // The message names the table and its entity class. It then prints the expected and
          // found descriptions one after the other, so the differing part can be read off
          // directly.
          return RoomOpenDelegate.ValidationResult(false,
              """
              |project(com.alratia.robot.helper.dao.Project).
              | Expected:
              |""".trimMargin() + _infoProject + """
              |
              | Found:
              |""".trimMargin() + _existingProject)
        }
        // ReportStandardCodeInfo has only the text code as its key, at position 1, and declares no
        // foreign keys or indices.
        val _columnsReportStandardCodeInfo: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsReportStandardCodeInfo.put("code", TableInfo.Column("code", "TEXT", true, 1, null,
            1))
        _columnsReportStandardCodeInfo.put("description", TableInfo.Column("description", "TEXT",
            true, 0, null, 1))
        _columnsReportStandardCodeInfo.put("screenShoted", TableInfo.Column("screenShoted",
            "INTEGER", true, 0, null, 1))
        _columnsReportStandardCodeInfo.put("clocked", TableInfo.Column("clocked", "INTEGER", true,
            0, null, 1))
        _columnsReportStandardCodeInfo.put("inputTexted", TableInfo.Column("inputTexted", "INTEGER",
            true, 0, null, 1))
        _columnsReportStandardCodeInfo.put("detailDescription", TableInfo.Column("detailDescription",
            "TEXT", true, 0, null, 1))
        _columnsReportStandardCodeInfo.put("Sequence", TableInfo.Column("Sequence", "INTEGER", true,
            0, null, 1))
        val _foreignKeysReportStandardCodeInfo: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReportStandardCodeInfo: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoReportStandardCodeInfo: TableInfo = TableInfo("ReportStandardCodeInfo",
            _columnsReportStandardCodeInfo, _foreignKeysReportStandardCodeInfo,
            _indicesReportStandardCodeInfo)
        val _existingReportStandardCodeInfo: TableInfo = read(connection,
            "ReportStandardCodeInfo")
        if (!_infoReportStandardCodeInfo.equals(_existingReportStandardCodeInfo)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |ReportStandardCodeInfo(com.alratia.robot.helper.dao.ReportStandardCodeInfo).
              | Expected:
              |""".trimMargin() + _infoReportStandardCodeInfo + """
              |
              | Found:
              |""".trimMargin() + _existingReportStandardCodeInfo)
        }
        // section carries the one foreign key to project and the Pid index. A new section column
        // must be added both here and to its CREATE statement.
        val _columnsSection: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSection.put("Sid", TableInfo.Column("Sid", "INTEGER", true, 1, null, 1))
        _columnsSection.put("Pid", TableInfo.Column("Pid", "INTEGER", true, 0, null, 1))
        _columnsSection.put("section_name", TableInfo.Column("section_name", "TEXT", true, 0, null,
            1))
        _columnsSection.put("start_distance", TableInfo.Column("start_distance", "REAL", true, 0,
            null, 1))
        _columnsSection.put("finish_distance", TableInfo.Column("finish_distance", "REAL", true, 0,
            null, 1))
        _columnsSection.put("startManhole", TableInfo.Column("startManhole", "TEXT", true, 0, null,
            1))
        _columnsSection.put("finishManhole", TableInfo.Column("finishManhole", "TEXT", true, 0,
            null, 1))
        _columnsSection.put("location", TableInfo.Column("location", "TEXT", true, 0, null, 1))
        _columnsSection.put("shape", TableInfo.Column("shape", "TEXT", true, 0, null, 1))
        _columnsSection.put("length", TableInfo.Column("length", "TEXT", true, 0, null, 1))
        _columnsSection.put("height", TableInfo.Column("height", "TEXT", true, 0, null, 1))
        _columnsSection.put("width", TableInfo.Column("width", "TEXT", true, 0, null, 1))
        // Depth and altitude values are stored as text with the default '0', quotes included, as
        // written in the CREATE statement.
        _columnsSection.put("startNodeDepth", TableInfo.Column("startNodeDepth", "TEXT", true, 0,
            "'0'", 1))
        _columnsSection.put("finishNodeDepth", TableInfo.Column("finishNodeDepth", "TEXT", true, 0,
            "'0'", 1))
        _columnsSection.put("startAltitude", TableInfo.Column("startAltitude", "TEXT", true, 0,
            "'0'", 1))
        _columnsSection.put("finishAltitude", TableInfo.Column("finishAltitude", "TEXT", true, 0,
            "'0'", 1))
        _columnsSection.put("year", TableInfo.Column("year", "INTEGER", true, 0, null, 1))
        _columnsSection.put("material", TableInfo.Column("material", "TEXT", true, 0, null, 1))
        _columnsSection.put("liningMaterial", TableInfo.Column("liningMaterial", "TEXT", true, 0,
            null, 1))
        _columnsSection.put("typeOfSewer", TableInfo.Column("typeOfSewer", "TEXT", true, 0, null,
            1))
        _columnsSection.put("useOfSewer", TableInfo.Column("useOfSewer", "TEXT", true, 0, null, 1))
        _columnsSection.put("inspectionProcedure", TableInfo.Column("inspectionProcedure", "TEXT",
            true, 0, null, 1))
        _columnsSection.put("usedStandard", TableInfo.Column("usedStandard", "TEXT", true, 0, null,
            1))
        _columnsSection.put("direction", TableInfo.Column("direction", "INTEGER", true, 0, null, 1))
        _columnsSection.put("cleaned", TableInfo.Column("cleaned", "TEXT", true, 0, null, 1))
        _columnsSection.put("temperature", TableInfo.Column("temperature", "INTEGER", true, 0, null,
            1))
        _columnsSection.put("weather", TableInfo.Column("weather", "TEXT", true, 0, null, 1))
        // Here notNull is true because section.create_time is declared NOT NULL, unlike in project
        // and defect. update_time stays nullable.
        _columnsSection.put("create_time", TableInfo.Column("create_time", "INTEGER", true, 0,
            "CURRENT_TIMESTAMP", 1))
        _columnsSection.put("update_time", TableInfo.Column("update_time", "INTEGER", false, 0,
            "CURRENT_TIMESTAMP", 1))
        _columnsSection.put("comment", TableInfo.Column("comment", "TEXT", true, 0, "''", 1))
        _columnsSection.put("unitSelect", TableInfo.Column("unitSelect", "INTEGER", true, 0, null,
            1))
        _columnsSection.put("video_path", TableInfo.Column("video_path", "TEXT", true, 0, null, 1))
        _columnsSection.put("defect_list", TableInfo.Column("defect_list", "TEXT", true, 0, null,
            1))
        _columnsSection.put("selected", TableInfo.Column("selected", "INTEGER", true, 0, null, 1))
        // The 0 is unquoted because videoId is INTEGER, unlike the quoted '0' text defaults above.
        _columnsSection.put("videoId", TableInfo.Column("videoId", "INTEGER", true, 0, "0", 1))
        _columnsSection.put("inspectionType", TableInfo.Column("inspectionType", "TEXT", true, 0,
            null, 1))
        val _foreignKeysSection: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // The arguments are: referenced table, ON DELETE action, ON UPDATE action, local columns
        // and referenced columns. Together they mirror FOREIGN KEY(Pid) REFERENCES project(Pid) ON
        // UPDATE NO ACTION ON DELETE CASCADE.
        _foreignKeysSection.add(TableInfo.ForeignKey("project", "CASCADE", "NO ACTION",
            listOf("Pid"), listOf("Pid")))
        val _indicesSection: MutableSet<TableInfo.Index> = mutableSetOf()
        // The arguments are: name, unique flag, columns and sort orders. This is a non-unique
        // ascending index on Pid, matching index_section_Pid from createAllTables.
        _indicesSection.add(TableInfo.Index("index_section_Pid", false, listOf("Pid"),
            listOf("ASC")))
        val _infoSection: TableInfo = TableInfo("section", _columnsSection, _foreignKeysSection,
            _indicesSection)
        val _existingSection: TableInfo = read(connection, "section")
        if (!_infoSection.equals(_existingSection)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |section(com.alratia.robot.helper.dao.Section).
              | Expected:
              |""".trimMargin() + _infoSection + """
              |
              | Found:
              |""".trimMargin() + _existingSection)
        }
        // defect follows the same pattern as section, one level down: its Sid points at section
        // with a cascading delete.
        val _columnsDefect: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsDefect.put("Did", TableInfo.Column("Did", "INTEGER", true, 1, null, 1))
        _columnsDefect.put("Sid", TableInfo.Column("Sid", "INTEGER", true, 0, null, 1))
        _columnsDefect.put("defect_item", TableInfo.Column("defect_item", "TEXT", true, 0, null, 1))
        _columnsDefect.put("repair_status", TableInfo.Column("repair_status", "INTEGER", true, 0,
            null, 1))
        _columnsDefect.put("create_time", TableInfo.Column("create_time", "INTEGER", false, 0,
            "CURRENT_TIMESTAMP", 1))
        _columnsDefect.put("update_time", TableInfo.Column("update_time", "INTEGER", false, 0,
            "CURRENT_TIMESTAMP", 1))
        val _foreignKeysDefect: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysDefect.add(TableInfo.ForeignKey("section", "CASCADE", "NO ACTION",
            listOf("Sid"), listOf("Sid")))
        val _indicesDefect: MutableSet<TableInfo.Index> = mutableSetOf()
        // Matches index_defect_Sid: non-unique and ascending on Sid.
        _indicesDefect.add(TableInfo.Index("index_defect_Sid", false, listOf("Sid"), listOf("ASC")))
        val _infoDefect: TableInfo = TableInfo("defect", _columnsDefect, _foreignKeysDefect,
            _indicesDefect)
        val _existingDefect: TableInfo = read(connection, "defect")
        if (!_infoDefect.equals(_existingDefect)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |defect(com.alratia.robot.helper.dao.Defect).
              | Expected:
              |""".trimMargin() + _infoDefect + """
              |
              | Found:
              |""".trimMargin() + _existingDefect)
        }
        // Slope keys on sdId alone. Pid and Sid are expected nullable with no foreign keys,
        // matching their bare INTEGER declarations.
        val _columnsSlope: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSlope.put("sdId", TableInfo.Column("sdId", "INTEGER", true, 1, null, 1))
        _columnsSlope.put("Pid", TableInfo.Column("Pid", "INTEGER", false, 0, null, 1))
        _columnsSlope.put("Sid", TableInfo.Column("Sid", "INTEGER", false, 0, null, 1))
        _columnsSlope.put("videoPath", TableInfo.Column("videoPath", "TEXT", true, 0, null, 1))
        _columnsSlope.put("zeroed", TableInfo.Column("zeroed", "INTEGER", true, 0, null, 1))
        _columnsSlope.put("createTime", TableInfo.Column("createTime", "INTEGER", true, 0, null, 1))
        val _foreignKeysSlope: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesSlope: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoSlope: TableInfo = TableInfo("Slope", _columnsSlope, _foreignKeysSlope,
            _indicesSlope)
        val _existingSlope: TableInfo = read(connection, "Slope")
        if (!_infoSlope.equals(_existingSlope)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |Slope(com.alratia.robot.helper.dao.SlopeData).
              | Expected:
              |""".trimMargin() + _infoSlope + """
              |
              | Found:
              |""".trimMargin() + _existingSlope)
        }
        // Sensor is the only table here with a two-column primary key.
        val _columnsSensor: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsSensor.put("sdId", TableInfo.Column("sdId", "INTEGER", true, 1, null, 1))
        _columnsSensor.put("currentTime", TableInfo.Column("currentTime", "INTEGER", true, 0, null,
            1))
        _columnsSensor.put("videoTime", TableInfo.Column("videoTime", "INTEGER", true, 0, null, 1))
        _columnsSensor.put("ptzPitchAngle", TableInfo.Column("ptzPitchAngle", "REAL", true, 0, null,
            1))
        _columnsSensor.put("ptzRollAngle", TableInfo.Column("ptzRollAngle", "REAL", true, 0, null,
            1))
        _columnsSensor.put("crawlPitchAngle", TableInfo.Column("crawlPitchAngle", "REAL", true, 0,
            null, 1))
        _columnsSensor.put("crawlRollAngle", TableInfo.Column("crawlRollAngle", "REAL", true, 0,
            null, 1))
        _columnsSensor.put("courseAngle", TableInfo.Column("courseAngle", "REAL", true, 0, null, 1))
        _columnsSensor.put("distance", TableInfo.Column("distance", "REAL", true, 0, null, 1))
        // Key position 2 places absDistance after sdId at position 1, matching PRIMARY KEY(sdId,
        // absDistance). Swapping the two positions would fail validation against the live table.
        _columnsSensor.put("absDistance", TableInfo.Column("absDistance", "REAL", true, 2, null, 1))
        val _foreignKeysSensor: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Sensor rows depend on Slope through sdId and are deleted along with it.
        _foreignKeysSensor.add(TableInfo.ForeignKey("Slope", "CASCADE", "NO ACTION", listOf("sdId"),
            listOf("sdId")))
        val _indicesSensor: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesSensor.add(TableInfo.Index("index_Sensor_sdId", false, listOf("sdId"),
            listOf("ASC")))
        val _infoSensor: TableInfo = TableInfo("Sensor", _columnsSensor, _foreignKeysSensor,
            _indicesSensor)
        val _existingSensor: TableInfo = read(connection, "Sensor")
        if (!_infoSensor.equals(_existingSensor)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |Sensor(com.alratia.robot.helper.dao.SensorData).
              | Expected:
              |""".trimMargin() + _infoSensor + """
              |
              | Found:
              |""".trimMargin() + _existingSensor)
        }
        // WifiConfig keys on ssid. password, ip and deviceType are its nullable columns.
        val _columnsWifiConfig: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsWifiConfig.put("ssid", TableInfo.Column("ssid", "TEXT", true, 1, null, 1))
        _columnsWifiConfig.put("password", TableInfo.Column("password", "TEXT", false, 0, null, 1))
        _columnsWifiConfig.put("type", TableInfo.Column("type", "TEXT", true, 0, null, 1))
        _columnsWifiConfig.put("ip", TableInfo.Column("ip", "TEXT", false, 0, null, 1))
        _columnsWifiConfig.put("deviceType", TableInfo.Column("deviceType", "TEXT", false, 0, null,
            1))
        val _foreignKeysWifiConfig: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWifiConfig: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoWifiConfig: TableInfo = TableInfo("WifiConfig", _columnsWifiConfig,
            _foreignKeysWifiConfig, _indicesWifiConfig)
        val _existingWifiConfig: TableInfo = read(connection, "WifiConfig")
        if (!_infoWifiConfig.equals(_existingWifiConfig)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |WifiConfig(com.alratia.robot.helper.WifiConfig).
              | Expected:
              |""".trimMargin() + _infoWifiConfig + """
              |
              | Found:
              |""".trimMargin() + _existingWifiConfig)
        }
        // Reached only when all seven tables matched their expected descriptions.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  /**
   * The shadow and view maps stay empty because the schema creates no full-text tables or views.
   * The seven names listed are the tables whose changes the tracker reports to observers.
   */
  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "project",
        "ReportStandardCodeInfo", "section", "defect", "Slope", "Sensor", "WifiConfig")
  }

  /**
   * Deletes the rows of all seven tables through Room. The true flag tells performClear that the
   * schema has foreign keys, as section, defect and Sensor do.
   */
  public override fun clearAllTables() {
    super.performClear(true, "project", "ReportStandardCodeInfo", "section", "defect", "Slope",
        "Sensor", "WifiConfig")
  }

  /**
   * Only ProjectDao is listed, and the converter classes it requires come from ProjectDao_Impl.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ProjectDao::class, ProjectDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto migration needs a spec class, so the set is empty and there are no spec instances to
   * pass into createAutoMigrations.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  /**
   * Returns ProjectDatabase_AutoMigration_4_5_Impl as the one auto migration. The
   * autoMigrationSpecs map is not read, which is consistent with the empty spec set above.
   */
  public
      override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    _autoMigrations.add(ProjectDatabase_AutoMigration_4_5_Impl())
    return _autoMigrations
  }

  /**
   * Returns the same DAO on every call, built on first use by _projectDao.
   */
  public override fun projectDao(): ProjectDao = _projectDao.value
}
