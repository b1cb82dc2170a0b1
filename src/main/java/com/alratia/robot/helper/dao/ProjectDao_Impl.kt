/*
 * Implements ProjectDao over a RoomDatabase by preparing SQLite statements directly for seven
 * tables: project, section, defect, ReportStandardCodeInfo, Slope, Sensor and WifiConfig. The
 * constructor builds one insert, delete or update adapter per entity. Each adapter pairs a fixed
 * SQL string with a bind function that writes entity properties to numbered parameters, and the
 * public write methods hand an entity to the matching adapter. Read methods prepare a SELECT, bind
 * their arguments, copy each result row into a new entity column by column, and close the
 * statement in a finally block. One DataConverters instance is shared by all binders and readers
 * to turn the observable and list properties into column values and back, so both directions
 * depend on it. Every overriding method runs through performBlocking and so holds the calling
 * thread until the database work ends.
 */
package com.alratia.robot.helper.dao

import androidx.databinding.ObservableField
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.getTotalChangedRows
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

import com.alratia.robot.helper.WifiConfig
import com.alratia.robot.model.DefectItem

import kotlin.reflect.KClass

/**
 * ProjectDao implementation that holds the database handle and all write adapters. The adapters
 * are created once in init and reused by every call, so the column order of each write lives in
 * their SQL strings and bind functions, which must stay aligned parameter by parameter.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class ProjectDao_Impl(
  __db: RoomDatabase,
) : ProjectDao {
  /**
   * Database every method passes to performBlocking. It is assigned first in init; the adapters
   * take a connection per call instead of keeping the database themselves.
   */
  private val __db: RoomDatabase

  /**
   * Single converter shared by every binder and reader. It unwraps the observable name and flag
   * properties and serializes the videoPath and defectList lists into text for binding, and
   * performs the reverse mapping when rows are read.
   */
  private val __dataConverters: DataConverters = DataConverters()

  /**
   * Writes a whole project row with INSERT OR REPLACE. An insert that collides with an existing
   * key therefore deletes and re-inserts that row instead of failing.
   */
  private val __insertAdapterOfProject: EntityInsertAdapter<Project>

  /**
   * Insert adapter for section rows. It binds all 36 columns, two of which hold lists serialized
   * to text through __dataConverters.
   */
  private val __insertAdapterOfSection: EntityInsertAdapter<Section>

  /**
   * Insert adapter for defect rows. The Did key goes through nullif, so a defect with id 0 is
   * stored with a key chosen by the database.
   */
  private val __insertAdapterOfDefect: EntityInsertAdapter<Defect>

  /**
   * Insert adapter for ReportStandardCodeInfo rows. The code column is bound exactly as given,
   * with no nullif step, so the caller always decides the stored code.
   */
  private val __insertAdapterOfReportStandardCodeInfo: EntityInsertAdapter<ReportStandardCodeInfo>

  /**
   * Insert adapter for Slope rows. Its sdId key goes through nullif in the same way as the
   * project, section and defect keys.
   */
  private val __insertAdapterOfSlopeData: EntityInsertAdapter<SlopeData>

  /**
   * Insert adapter for Sensor rows. Every column, including sdId, is bound as given with no
   * nullif, so the stored sdId is always the caller's value.
   */
  private val __insertAdapterOfSensorData: EntityInsertAdapter<SensorData>

  /**
   * Insert adapter for WifiConfig rows. Password, ip and deviceType may be null and are then
   * written as SQL NULL.
   */
  private val __insertAdapterOfWifiConfig: EntityInsertAdapter<WifiConfig>

  /**
   * Deletes one Slope row matched on sdId alone.
   */
  private val __deleteAdapterOfSlopeData: EntityDeleteOrUpdateAdapter<SlopeData>

  /**
   * Deletes Sensor rows matched on the pair sdId and currentTime. Both values must equal the
   * stored ones for a row to go.
   */
  private val __deleteAdapterOfSensorData: EntityDeleteOrUpdateAdapter<SensorData>

  /**
   * Rewrites every project column in the row whose Pid matches. UPDATE OR ABORT makes a constraint
   * violation fail the statement and raise an error instead of skipping the row.
   */
  private val __updateAdapterOfProject: EntityDeleteOrUpdateAdapter<Project>

  /**
   * Rewrites every section column in the row whose Sid matches. Sid is bound twice: once as the
   * new value and once in the WHERE clause.
   */
  private val __updateAdapterOfSection: EntityDeleteOrUpdateAdapter<Section>

  /**
   * Rewrites a defect row matched on Did, with the same trailing-key pattern as the other update
   * adapters.
   */
  private val __updateAdapterOfDefect: EntityDeleteOrUpdateAdapter<Defect>

  /**
   * Rewrites a Slope row matched on sdId. Nullable Pid and Sid may be cleared to NULL this way.
   */
  private val __updateAdapterOfSlopeData: EntityDeleteOrUpdateAdapter<SlopeData>

  /**
   * Rewrites a Sensor row matched on the composite pair sdId and currentTime.
   */
  private val __updateAdapterOfSensorData: EntityDeleteOrUpdateAdapter<SensorData>

  /**
   * Rewrites a WifiConfig row matched on ssid. Passing null for password, ip or deviceType clears
   * the stored value.
   */
  private val __updateAdapterOfWifiConfig: EntityDeleteOrUpdateAdapter<WifiConfig>
  init {
    // Stored before the adapters are built, because the adapters are used only through methods
    // that read this field.
    this.__db = __db
    // The first parameter is wrapped in nullif(?, 0), so a Project whose pid is still 0 is written
    // with NULL in Pid and the database picks its key. Any other pid is written as is, and
    // replaces the row if that key already exists.
    this.__insertAdapterOfProject = object : EntityInsertAdapter<Project>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `project` (`Pid`,`project_name`,`reference`,`projectManager`,`customer`,`country`,`company`,`language`,`standard`,`comment`,`create_time`,`update_time`,`unitSelect`,`inspector`,`address`,`address_exact`,`zip_code`,`city`,`pfid`,`selected`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds parameters in exactly the order of the column list in createQuery. Adding or moving
      // a column means shifting every later index here and in the update binder for project.
      protected override fun bind(statement: SQLiteStatement, entity: Project) {
        statement.bindLong(1, entity.pid)
        // projectName is an ObservableField, so it is unwrapped to String? first. A null result is
        // stored as SQL NULL, which every project reader later rejects with an error.
        val _tmpProjectName: String? = __dataConverters.observableToString(entity.projectName)
        if (_tmpProjectName == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpProjectName)
        }
        // bindText takes a non-null String, so these text properties must hold values. Only the
        // converted name, the timestamps and pfid have explicit null branches.
        statement.bindText(3, entity.reference)
        statement.bindText(4, entity.projectManager)
        statement.bindText(5, entity.customer)
        statement.bindText(6, entity.country)
        statement.bindText(7, entity.company)
        statement.bindText(8, entity.language)
        statement.bindText(9, entity.standard)
        statement.bindText(10, entity.comment)
        // Timestamps are nullable here. A null is written as SQL NULL and is read back as null
        // rather than as 0.
        val _tmpCreateTime: Long? = entity.createTime
        if (_tmpCreateTime == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpCreateTime)
        }
        val _tmpUpdateTime: Long? = entity.updateTime
        if (_tmpUpdateTime == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpUpdateTime)
        }
        // unitSelect is an Int widened to Long for SQLite. The readers narrow it back with toInt.
        statement.bindLong(13, entity.unitSelect.toLong())
        statement.bindText(14, entity.inspector)
        statement.bindText(15, entity.address)
        statement.bindText(16, entity.addressExact)
        statement.bindText(17, entity.zipCode)
        statement.bindText(18, entity.city)
        // pfid is optional and stays NULL in the row when the project has none.
        val _tmpPfid: Long? = entity.pfid
        if (_tmpPfid == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpPfid)
        }
        // The selected flag is stored as 1 or 0. Readers turn any non-zero integer back into true.
        val _tmp: Int = if (__dataConverters.observableToBoolean(entity.selected)) 1 else 0
        statement.bindLong(20, _tmp.toLong())
      }
    }
    // Sid passes through nullif, so a section with sid 0 receives a key chosen by the database.
    // Pid is bound as given and is the value getSectionsByProject and getSectionByName filter on.
    this.__insertAdapterOfSection = object : EntityInsertAdapter<Section>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `section` (`Sid`,`Pid`,`section_name`,`start_distance`,`finish_distance`,`startManhole`,`finishManhole`,`location`,`shape`,`length`,`height`,`width`,`startNodeDepth`,`finishNodeDepth`,`startAltitude`,`finishAltitude`,`year`,`material`,`liningMaterial`,`typeOfSewer`,`useOfSewer`,`inspectionProcedure`,`usedStandard`,`direction`,`cleaned`,`temperature`,`weather`,`create_time`,`update_time`,`comment`,`unitSelect`,`video_path`,`defect_list`,`selected`,`videoId`,`inspectionType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Thirty-six parameters in the column order of the INSERT above. The update binder repeats
      // the same sequence and then appends Sid.
      protected override fun bind(statement: SQLiteStatement, entity: Section) {
        statement.bindLong(1, entity.sid)
        statement.bindLong(2, entity.pid)
        // The section name follows the same observable-to-text path as the project name; NULL
        // written here makes the section readers throw.
        val _tmpSectionName: String? = __dataConverters.observableToString(entity.sectionName)
        if (_tmpSectionName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpSectionName)
        }
        // Distances are REAL values bound with bindDouble. By contrast, length, height, width,
        // node depths and altitudes below are bound as text, so they are stored exactly as the
        // strings held on the entity.
        statement.bindDouble(4, entity.startDistance)
        statement.bindDouble(5, entity.finishDistance)
        statement.bindText(6, entity.startManhole)
        statement.bindText(7, entity.finishManhole)
        statement.bindText(8, entity.location)
        statement.bindText(9, entity.shape)
        statement.bindText(10, entity.length)
        statement.bindText(11, entity.height)
        statement.bindText(12, entity.width)
        statement.bindText(13, entity.startNodeDepth)
        statement.bindText(14, entity.finishNodeDepth)
        statement.bindText(15, entity.startAltitude)
        statement.bindText(16, entity.finishAltitude)
        // year is an Int written as an integer column.
        statement.bindLong(17, entity.year.toLong())
        statement.bindText(18, entity.material)
        statement.bindText(19, entity.liningMaterial)
        statement.bindText(20, entity.typeOfSewer)
        statement.bindText(21, entity.useOfSewer)
        statement.bindText(22, entity.inspectionProcedure)
        statement.bindText(23, entity.usedStandard)
        // direction is unwrapped from its observable to a Boolean and stored as 1 for true or 0
        // for false.
        val _tmp: Int = if (__dataConverters.observableToBoolean(entity.direction)) 1 else 0
        statement.bindLong(24, _tmp.toLong())
        statement.bindText(25, entity.cleaned)
        statement.bindLong(26, entity.temperature.toLong())
        statement.bindText(27, entity.weather)
        // A section's createTime is non-null and bound directly. Only updateTime has a null
        // branch, which matches the readers using getLong on create_time without a null check.
        statement.bindLong(28, entity.createTime)
        val _tmpUpdateTime: Long? = entity.updateTime
        if (_tmpUpdateTime == null) {
          statement.bindNull(29)
        } else {
          statement.bindLong(29, _tmpUpdateTime)
        }
        statement.bindText(30, entity.comment)
        statement.bindLong(31, entity.unitSelect.toLong())
        // videoPath is a list serialized to one text column. If the converter yields null, NULL is
        // stored, and the readers later pass that null straight to stringToVideoList.
        val _tmpVideoPath: String? = __dataConverters.videoListToString(entity.videoPath)
        if (_tmpVideoPath == null) {
          statement.bindNull(32)
        } else {
          statement.bindText(32, _tmpVideoPath)
        }
        // defectList is serialized the same way into defect_list. The list lives inside the
        // section row, separate from the defect table.
        val _tmpDefectList: String? = __dataConverters.defectListToString(entity.defectList)
        if (_tmpDefectList == null) {
          statement.bindNull(33)
        } else {
          statement.bindText(33, _tmpDefectList)
        }
        // A second 0/1 flag, kept in its own temporary so it does not clash with the direction
        // value above.
        val _tmp_1: Int = if (__dataConverters.observableToBoolean(entity.selected)) 1 else 0
        statement.bindLong(34, _tmp_1.toLong())
        // videoId and inspectionType close the column list at positions 35 and 36.
        statement.bindLong(35, entity.videoId)
        statement.bindText(36, entity.inspectionType)
      }
    }
    // Did passes through nullif so a zero id gets a database-chosen key. Did and Sid are Int on
    // the entity and are widened with toLong; the readers narrow them back with toInt, so stored
    // values outside the Int range do not come back unchanged.
    this.__insertAdapterOfDefect = object : EntityInsertAdapter<Defect>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `defect` (`Did`,`Sid`,`defect_item`,`repair_status`,`create_time`,`update_time`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Defect) {
        statement.bindLong(1, entity.did.toLong())
        statement.bindLong(2, entity.sid.toLong())
        statement.bindText(3, entity.defectItem)
        // repairStatus is an Int status code stored as an integer.
        statement.bindLong(4, entity.repairStatus.toLong())
        // Both defect timestamps are optional and are written as NULL when missing.
        val _tmpCreate_time: Long? = entity.createTime
        if (_tmpCreate_time == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpCreate_time)
        }
        val _tmpUpdate_time: Long? = entity.updateTime
        if (_tmpUpdate_time == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpUpdate_time)
        }
      }
    }
    // Three Booleans (screenShoted, clocked, inputTexted) are each stored as 1 or 0. Sequence
    // holds the number queryStandardCodeInfo sorts by.
    this.__insertAdapterOfReportStandardCodeInfo = object : EntityInsertAdapter<ReportStandardCodeInfo>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `ReportStandardCodeInfo` (`code`,`description`,`screenShoted`,`clocked`,`inputTexted`,`detailDescription`,`Sequence`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ReportStandardCodeInfo) {
        statement.bindText(1, entity.code)
        statement.bindText(2, entity.description)
        val _tmp: Int = if (entity.screenShoted) 1 else 0
        statement.bindLong(3, _tmp.toLong())
        val _tmp_1: Int = if (entity.clocked) 1 else 0
        statement.bindLong(4, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.inputTexted) 1 else 0
        statement.bindLong(5, _tmp_2.toLong())
        statement.bindText(6, entity.detailDescription)
        statement.bindLong(7, entity.sequence.toLong())
      }
    }
    // Pid and Sid are optional on a slope record and are written as NULL when absent. zeroed is
    // stored as 1 or 0.
    this.__insertAdapterOfSlopeData = object : EntityInsertAdapter<SlopeData>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `Slope` (`sdId`,`Pid`,`Sid`,`videoPath`,`zeroed`,`createTime`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SlopeData) {
        statement.bindLong(1, entity.sdId)
        val _tmpPid: Long? = entity.pid
        if (_tmpPid == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpPid)
        }
        val _tmpSid: Long? = entity.sid
        if (_tmpSid == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpSid)
        }
        // videoPath is non-null and is the lookup key for querySlopeByPath and deleteSlopeByPath.
        statement.bindText(4, entity.videoPath)
        val _tmp: Int = if (entity.zeroed) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        statement.bindLong(6, entity.createTime)
      }
    }
    // The ten columns are two integer times (currentTime and videoTime) followed by seven REAL
    // values. sdId and currentTime are also the pair the Sensor delete and update adapters match
    // on.
    this.__insertAdapterOfSensorData = object : EntityInsertAdapter<SensorData>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `Sensor` (`sdId`,`currentTime`,`videoTime`,`ptzPitchAngle`,`ptzRollAngle`,`crawlPitchAngle`,`crawlRollAngle`,`courseAngle`,`distance`,`absDistance`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: SensorData) {
        statement.bindLong(1, entity.sdId)
        statement.bindLong(2, entity.currentTime)
        statement.bindLong(3, entity.videoTime)
        statement.bindDouble(4, entity.ptzPitchAngle)
        statement.bindDouble(5, entity.ptzRollAngle)
        statement.bindDouble(6, entity.crawlPitchAngle)
        statement.bindDouble(7, entity.crawlRollAngle)
        statement.bindDouble(8, entity.courseAngle)
        statement.bindDouble(9, entity.distance)
        statement.bindDouble(10, entity.absDistance)
      }
    }
    // ssid and type are non-null and bound directly. The other three columns have null branches.
    this.__insertAdapterOfWifiConfig = object : EntityInsertAdapter<WifiConfig>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `WifiConfig` (`ssid`,`password`,`type`,`ip`,`deviceType`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: WifiConfig) {
        statement.bindText(1, entity.ssid)
        val _tmpPassword: String? = entity.password
        if (_tmpPassword == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpPassword)
        }
        statement.bindText(3, entity.type)
        val _tmpIp: String? = entity.ip
        if (_tmpIp == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpIp)
        }
        val _tmpDeviceType: String? = entity.deviceType
        if (_tmpDeviceType == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDeviceType)
        }
      }
    }
    // Only the key is bound, so the rest of the SlopeData is ignored. Any instance carrying the
    // right sdId removes the row.
    this.__deleteAdapterOfSlopeData = object : EntityDeleteOrUpdateAdapter<SlopeData>() {
      protected override fun createQuery(): String =
          "DELETE FROM `Slope` WHERE `sdId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SlopeData) {
        statement.bindLong(1, entity.sdId)
      }
    }
    // Binds the two key parts in the order of the WHERE clause: sdId first, then currentTime.
    this.__deleteAdapterOfSensorData = object : EntityDeleteOrUpdateAdapter<SensorData>() {
      protected override fun createQuery(): String =
          "DELETE FROM `Sensor` WHERE `sdId` = ? AND `currentTime` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SensorData) {
        statement.bindLong(1, entity.sdId)
        statement.bindLong(2, entity.currentTime)
      }
    }
    // Twenty SET parameters mirror the insert binder, and parameter 21 repeats pid for WHERE. If
    // no row has that pid nothing changes and updateProject returns 0.
    this.__updateAdapterOfProject = object : EntityDeleteOrUpdateAdapter<Project>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `project` SET `Pid` = ?,`project_name` = ?,`reference` = ?,`projectManager` = ?,`customer` = ?,`country` = ?,`company` = ?,`language` = ?,`standard` = ?,`comment` = ?,`create_time` = ?,`update_time` = ?,`unitSelect` = ?,`inspector` = ?,`address` = ?,`address_exact` = ?,`zip_code` = ?,`city` = ?,`pfid` = ?,`selected` = ? WHERE `Pid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Project) {
        statement.bindLong(1, entity.pid)
        val _tmpProjectName: String? = __dataConverters.observableToString(entity.projectName)
        if (_tmpProjectName == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpProjectName)
        }
        statement.bindText(3, entity.reference)
        statement.bindText(4, entity.projectManager)
        statement.bindText(5, entity.customer)
        statement.bindText(6, entity.country)
        statement.bindText(7, entity.company)
        statement.bindText(8, entity.language)
        statement.bindText(9, entity.standard)
        statement.bindText(10, entity.comment)
        val _tmpCreateTime: Long? = entity.createTime
        if (_tmpCreateTime == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmpCreateTime)
        }
        val _tmpUpdateTime: Long? = entity.updateTime
        if (_tmpUpdateTime == null) {
          statement.bindNull(12)
        } else {
          statement.bindLong(12, _tmpUpdateTime)
        }
        statement.bindLong(13, entity.unitSelect.toLong())
        statement.bindText(14, entity.inspector)
        statement.bindText(15, entity.address)
        statement.bindText(16, entity.addressExact)
        statement.bindText(17, entity.zipCode)
        statement.bindText(18, entity.city)
        val _tmpPfid: Long? = entity.pfid
        if (_tmpPfid == null) {
          statement.bindNull(19)
        } else {
          statement.bindLong(19, _tmpPfid)
        }
        val _tmp: Int = if (__dataConverters.observableToBoolean(entity.selected)) 1 else 0
        statement.bindLong(20, _tmp.toLong())
        // WHERE key. It equals parameter 1, so the project keeps its Pid through the update.
        statement.bindLong(21, entity.pid)
      }
    }
    // Thirty-six SET parameters in the insert's order, plus Sid as parameter 37 for WHERE.
    this.__updateAdapterOfSection = object : EntityDeleteOrUpdateAdapter<Section>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `section` SET `Sid` = ?,`Pid` = ?,`section_name` = ?,`start_distance` = ?,`finish_distance` = ?,`startManhole` = ?,`finishManhole` = ?,`location` = ?,`shape` = ?,`length` = ?,`height` = ?,`width` = ?,`startNodeDepth` = ?,`finishNodeDepth` = ?,`startAltitude` = ?,`finishAltitude` = ?,`year` = ?,`material` = ?,`liningMaterial` = ?,`typeOfSewer` = ?,`useOfSewer` = ?,`inspectionProcedure` = ?,`usedStandard` = ?,`direction` = ?,`cleaned` = ?,`temperature` = ?,`weather` = ?,`create_time` = ?,`update_time` = ?,`comment` = ?,`unitSelect` = ?,`video_path` = ?,`defect_list` = ?,`selected` = ?,`videoId` = ?,`inspectionType` = ? WHERE `Sid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Section) {
        statement.bindLong(1, entity.sid)
        statement.bindLong(2, entity.pid)
        val _tmpSectionName: String? = __dataConverters.observableToString(entity.sectionName)
        if (_tmpSectionName == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpSectionName)
        }
        statement.bindDouble(4, entity.startDistance)
        statement.bindDouble(5, entity.finishDistance)
        statement.bindText(6, entity.startManhole)
        statement.bindText(7, entity.finishManhole)
        statement.bindText(8, entity.location)
        statement.bindText(9, entity.shape)
        statement.bindText(10, entity.length)
        statement.bindText(11, entity.height)
        statement.bindText(12, entity.width)
        statement.bindText(13, entity.startNodeDepth)
        statement.bindText(14, entity.finishNodeDepth)
        statement.bindText(15, entity.startAltitude)
        statement.bindText(16, entity.finishAltitude)
        statement.bindLong(17, entity.year.toLong())
        statement.bindText(18, entity.material)
        statement.bindText(19, entity.liningMaterial)
        statement.bindText(20, entity.typeOfSewer)
        statement.bindText(21, entity.useOfSewer)
        statement.bindText(22, entity.inspectionProcedure)
        statement.bindText(23, entity.usedStandard)
        val _tmp: Int = if (__dataConverters.observableToBoolean(entity.direction)) 1 else 0
        statement.bindLong(24, _tmp.toLong())
        statement.bindText(25, entity.cleaned)
        statement.bindLong(26, entity.temperature.toLong())
        statement.bindText(27, entity.weather)
        statement.bindLong(28, entity.createTime)
        val _tmpUpdateTime: Long? = entity.updateTime
        if (_tmpUpdateTime == null) {
          statement.bindNull(29)
        } else {
          statement.bindLong(29, _tmpUpdateTime)
        }
        statement.bindText(30, entity.comment)
        statement.bindLong(31, entity.unitSelect.toLong())
        val _tmpVideoPath: String? = __dataConverters.videoListToString(entity.videoPath)
        if (_tmpVideoPath == null) {
          statement.bindNull(32)
        } else {
          statement.bindText(32, _tmpVideoPath)
        }
        val _tmpDefectList: String? = __dataConverters.defectListToString(entity.defectList)
        if (_tmpDefectList == null) {
          statement.bindNull(33)
        } else {
          statement.bindText(33, _tmpDefectList)
        }
        val _tmp_1: Int = if (__dataConverters.observableToBoolean(entity.selected)) 1 else 0
        statement.bindLong(34, _tmp_1.toLong())
        statement.bindLong(35, entity.videoId)
        statement.bindText(36, entity.inspectionType)
        // WHERE key for the section. It matches parameter 1, so Sid itself is not changed.
        statement.bindLong(37, entity.sid)
      }
    }
    // Six SET parameters plus Did as parameter 7. Did is narrowed Int data widened to Long, as in
    // the insert binder.
    this.__updateAdapterOfDefect = object : EntityDeleteOrUpdateAdapter<Defect>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `defect` SET `Did` = ?,`Sid` = ?,`defect_item` = ?,`repair_status` = ?,`create_time` = ?,`update_time` = ? WHERE `Did` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Defect) {
        statement.bindLong(1, entity.did.toLong())
        statement.bindLong(2, entity.sid.toLong())
        statement.bindText(3, entity.defectItem)
        statement.bindLong(4, entity.repairStatus.toLong())
        val _tmpCreate_time: Long? = entity.createTime
        if (_tmpCreate_time == null) {
          statement.bindNull(5)
        } else {
          statement.bindLong(5, _tmpCreate_time)
        }
        val _tmpUpdate_time: Long? = entity.updateTime
        if (_tmpUpdate_time == null) {
          statement.bindNull(6)
        } else {
          statement.bindLong(6, _tmpUpdate_time)
        }
        // WHERE key for the defect, the same value as parameter 1.
        statement.bindLong(7, entity.did.toLong())
      }
    }
    // Six SET parameters plus sdId as parameter 7 for WHERE.
    this.__updateAdapterOfSlopeData = object : EntityDeleteOrUpdateAdapter<SlopeData>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `Slope` SET `sdId` = ?,`Pid` = ?,`Sid` = ?,`videoPath` = ?,`zeroed` = ?,`createTime` = ? WHERE `sdId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SlopeData) {
        statement.bindLong(1, entity.sdId)
        val _tmpPid: Long? = entity.pid
        if (_tmpPid == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmpPid)
        }
        val _tmpSid: Long? = entity.sid
        if (_tmpSid == null) {
          statement.bindNull(3)
        } else {
          statement.bindLong(3, _tmpSid)
        }
        statement.bindText(4, entity.videoPath)
        val _tmp: Int = if (entity.zeroed) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        statement.bindLong(6, entity.createTime)
        // WHERE key for the slope record, the same value as parameter 1.
        statement.bindLong(7, entity.sdId)
      }
    }
    // Parameters 11 and 12 form the WHERE pair. Parameters 1 and 2 bind the same two values, so
    // the row's composite key is left as it was.
    this.__updateAdapterOfSensorData = object : EntityDeleteOrUpdateAdapter<SensorData>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `Sensor` SET `sdId` = ?,`currentTime` = ?,`videoTime` = ?,`ptzPitchAngle` = ?,`ptzRollAngle` = ?,`crawlPitchAngle` = ?,`crawlRollAngle` = ?,`courseAngle` = ?,`distance` = ?,`absDistance` = ? WHERE `sdId` = ? AND `currentTime` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: SensorData) {
        statement.bindLong(1, entity.sdId)
        statement.bindLong(2, entity.currentTime)
        statement.bindLong(3, entity.videoTime)
        statement.bindDouble(4, entity.ptzPitchAngle)
        statement.bindDouble(5, entity.ptzRollAngle)
        statement.bindDouble(6, entity.crawlPitchAngle)
        statement.bindDouble(7, entity.crawlRollAngle)
        statement.bindDouble(8, entity.courseAngle)
        statement.bindDouble(9, entity.distance)
        statement.bindDouble(10, entity.absDistance)
        statement.bindLong(11, entity.sdId)
        statement.bindLong(12, entity.currentTime)
      }
    }
    // Five SET parameters plus ssid as parameter 6. As the key is both set and matched, this call
    // cannot rename an ssid.
    this.__updateAdapterOfWifiConfig = object : EntityDeleteOrUpdateAdapter<WifiConfig>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `WifiConfig` SET `ssid` = ?,`password` = ?,`type` = ?,`ip` = ?,`deviceType` = ? WHERE `ssid` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: WifiConfig) {
        statement.bindText(1, entity.ssid)
        val _tmpPassword: String? = entity.password
        if (_tmpPassword == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmpPassword)
        }
        statement.bindText(3, entity.type)
        val _tmpIp: String? = entity.ip
        if (_tmpIp == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpIp)
        }
        val _tmpDeviceType: String? = entity.deviceType
        if (_tmpDeviceType == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpDeviceType)
        }
        // WHERE key: the same ssid as parameter 1.
        statement.bindText(6, entity.ssid)
      }
    }
  }

  /**
   * Runs the insert with a writable connection inside a transaction and returns the row id SQLite
   * reports for the inserted row. For a pid of 0 that is the newly chosen key; the project object
   * is not updated here, so a caller that keeps it must copy the id into pid itself.
   */
  public override fun insertProject(project: Project): Long {
    val _result: Long = performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfProject.insertAndReturnId(_connection, project)
    }
    return _result
  }

  /**
   * Inserts or replaces one section in a write transaction. The returned row id is the new Sid
   * when the section was passed with sid 0.
   */
  public override fun insertSection(section: Section): Long {
    val _result: Long = performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfSection.insertAndReturnId(_connection, section)
    }
    return _result
  }

  /**
   * Inserts or replaces one defect. The returned Long is the row id, while Defect stores Did as an
   * Int.
   */
  public override fun insertDefect(defect: Defect): Long {
    val _result: Long = performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfDefect.insertAndReturnId(_connection, defect)
    }
    return _result
  }

  /**
   * Inserts or replaces a ReportStandardCodeInfo row. The returned value is SQLite's numeric row
   * id, not the code string the row is looked up by.
   */
  public override fun insertStandardCodeInfo(info: ReportStandardCodeInfo): Long {
    val _result: Long = performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfReportStandardCodeInfo.insertAndReturnId(_connection, info)
    }
    return _result
  }

  /**
   * Inserts or replaces a Slope record. With sdId 0 the returned row id is the key the database
   * chose.
   */
  public override fun insertSlopeData(info: SlopeData): Long {
    val _result: Long = performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfSlopeData.insertAndReturnId(_connection, info)
    }
    return _result
  }

  /**
   * Inserts or replaces one sensor sample, with sdId taken exactly from the entity.
   */
  public override fun insertSensorData(info: SensorData): Long {
    val _result: Long = performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfSensorData.insertAndReturnId(_connection, info)
    }
    return _result
  }

  /**
   * Inserts or replaces a WifiConfig, matched on whichever unique key the table declares.
   */
  public override fun insertWifiConfig(info: WifiConfig): Long {
    val _result: Long = performBlocking(__db, false, true) { _connection ->
      __insertAdapterOfWifiConfig.insertAndReturnId(_connection, info)
    }
    return _result
  }

  /**
   * Removes the Slope row with this sdId and returns the count reported by the adapter, 0 when no
   * row matched. Sensor rows sharing the sdId are not touched here; deleteSensorBysdId removes
   * those.
   */
  public override fun deleteSlope(`data`: SlopeData): Int? {
    val _result: Int? = performBlocking(__db, false, true) { _connection ->
      __deleteAdapterOfSlopeData.handle(_connection, `data`)
    }
    return _result
  }

  /**
   * Removes the sensor sample whose sdId and currentTime both match. Returns the number of rows
   * removed.
   */
  public override fun deleteSensor(`data`: SensorData): Int? {
    val _result: Int? = performBlocking(__db, false, true) { _connection ->
      __deleteAdapterOfSensorData.handle(_connection, `data`)
    }
    return _result
  }

  /**
   * Applies the project update in a write transaction. Returns the number of rows changed: 1 when
   * the pid exists, 0 otherwise.
   */
  public override fun updateProject(project: Project): Int {
    val _result: Int = performBlocking(__db, false, true) { _connection ->
      __updateAdapterOfProject.handle(_connection, project)
    }
    return _result
  }

  /**
   * Applies the section update. Returns 1 when a row with the Sid was rewritten, or 0.
   */
  public override fun updateSection(section: Section): Int {
    val _result: Int = performBlocking(__db, false, true) { _connection ->
      __updateAdapterOfSection.handle(_connection, section)
    }
    return _result
  }

  /**
   * Applies the defect update and returns the number of rows changed.
   */
  public override fun updateDefect(defect: Defect): Int {
    val _result: Int = performBlocking(__db, false, true) { _connection ->
      __updateAdapterOfDefect.handle(_connection, defect)
    }
    return _result
  }

  /**
   * Applies the Slope update. The parameter is named defect but carries a SlopeData; the return
   * value is the changed-row count.
   */
  public override fun updateSlopeData(defect: SlopeData): Int {
    val _result: Int = performBlocking(__db, false, true) { _connection ->
      __updateAdapterOfSlopeData.handle(_connection, defect)
    }
    return _result
  }

  /**
   * Applies the Sensor update keyed on sdId and currentTime, returning the changed-row count.
   */
  public override fun updateSensorData(defect: SensorData): Int {
    val _result: Int = performBlocking(__db, false, true) { _connection ->
      __updateAdapterOfSensorData.handle(_connection, defect)
    }
    return _result
  }

  /**
   * Applies the WifiConfig update keyed on ssid, returning 0 when no stored config has that ssid.
   */
  public override fun updateWifiConfig(defect: WifiConfig): Int {
    val _result: Int = performBlocking(__db, false, true) { _connection ->
      __updateAdapterOfWifiConfig.handle(_connection, defect)
    }
    return _result
  }

  /**
   * Finds a project by exact project_name, bound as a text parameter so no quoting is needed. Only
   * the first row is mapped; with no ORDER BY, if two projects share a name SQLite decides which
   * one is returned. Returns null when none match.
   */
  public override fun getProjectByName(projectName: String): Project? {
    val _sql: String = "SELECT * FROM project WHERE project_name = ?"
    // Read-only connection with no transaction, as in every SELECT method here.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, projectName)
        // Column positions are looked up by name in the SELECT * result, so the mapping does not
        // rely on the table's physical column order. getColumnIndexOrThrow throws if a column is
        // missing.
        val _columnIndexOfPid: Int = getColumnIndexOrThrow(_stmt, "Pid")
        val _columnIndexOfProjectName: Int = getColumnIndexOrThrow(_stmt, "project_name")
        val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
        val _columnIndexOfProjectManager: Int = getColumnIndexOrThrow(_stmt, "projectManager")
        val _columnIndexOfCustomer: Int = getColumnIndexOrThrow(_stmt, "customer")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        val _columnIndexOfCompany: Int = getColumnIndexOrThrow(_stmt, "company")
        val _columnIndexOfLanguage: Int = getColumnIndexOrThrow(_stmt, "language")
        val _columnIndexOfStandard: Int = getColumnIndexOrThrow(_stmt, "standard")
        val _columnIndexOfComment: Int = getColumnIndexOrThrow(_stmt, "comment")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "update_time")
        val _columnIndexOfUnitSelect: Int = getColumnIndexOrThrow(_stmt, "unitSelect")
        val _columnIndexOfInspector: Int = getColumnIndexOrThrow(_stmt, "inspector")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfAddressExact: Int = getColumnIndexOrThrow(_stmt, "address_exact")
        val _columnIndexOfZipCode: Int = getColumnIndexOrThrow(_stmt, "zip_code")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfPfid: Int = getColumnIndexOrThrow(_stmt, "pfid")
        val _columnIndexOfSelected: Int = getColumnIndexOrThrow(_stmt, "selected")
        val _result: Project?
        if (_stmt.step()) {
          // Project is built with its no-argument constructor and then filled property by
          // property.
          _result = Project()
          _result.pid = _stmt.getLong(_columnIndexOfPid)
          // project_name goes from text to String? to an ObservableField. A stored NULL, or a
          // converter that returns null, reaches error() and throws IllegalStateException instead
          // of returning a partial Project.
          val _tmpProjectName: ObservableField<String>?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfProjectName)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfProjectName)
          }
          if (_tmp == null) {
            _tmpProjectName = null
          } else {
            _tmpProjectName = __dataConverters.StringToObservable(_tmp)
          }
          if (_tmpProjectName == null) {
            error("Expected NON-NULL 'androidx.databinding.ObservableField<kotlin.String>', but it was NULL.")
          }
          _result.projectName = _tmpProjectName
          _result.reference = _stmt.getText(_columnIndexOfReference)
          _result.projectManager = _stmt.getText(_columnIndexOfProjectManager)
          _result.customer = _stmt.getText(_columnIndexOfCustomer)
          _result.country = _stmt.getText(_columnIndexOfCountry)
          _result.company = _stmt.getText(_columnIndexOfCompany)
          _result.language = _stmt.getText(_columnIndexOfLanguage)
          _result.standard = _stmt.getText(_columnIndexOfStandard)
          _result.comment = _stmt.getText(_columnIndexOfComment)
          // Nullable integer columns are checked with isNull first. A bare getLong would turn NULL
          // into 0 and lose the difference between unset and zero.
          if (_stmt.isNull(_columnIndexOfCreateTime)) {
            _result.createTime = null
          } else {
            _result.createTime = _stmt.getLong(_columnIndexOfCreateTime)
          }
          if (_stmt.isNull(_columnIndexOfUpdateTime)) {
            _result.updateTime = null
          } else {
            _result.updateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          }
          _result.unitSelect = _stmt.getLong(_columnIndexOfUnitSelect).toInt()
          _result.inspector = _stmt.getText(_columnIndexOfInspector)
          _result.address = _stmt.getText(_columnIndexOfAddress)
          _result.addressExact = _stmt.getText(_columnIndexOfAddressExact)
          _result.zipCode = _stmt.getText(_columnIndexOfZipCode)
          _result.city = _stmt.getText(_columnIndexOfCity)
          if (_stmt.isNull(_columnIndexOfPfid)) {
            _result.pfid = null
          } else {
            _result.pfid = _stmt.getLong(_columnIndexOfPfid)
          }
          // selected is read as an integer and compared with 0, so 0 gives false and 1 or any
          // other non-zero value gives true. It is then wrapped back into an observable.
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfSelected).toInt()
          val _tmpSelected: Boolean = _tmp_1 != 0
          _result.selected = __dataConverters.booleanToObservable(_tmpSelected)
        } else {
          _result = null
        }
        // The last expression of the try block is the lambda's value. The finally still closes the
        // statement whether the method returns or throws.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same mapping as getProjectByName, but matched on Pid, the column the project update adapter
   * also matches on. Returns null when no project has that id.
   */
  public override fun getProjectById(pid: Long): Project? {
    val _sql: String = "SELECT * FROM project WHERE Pid = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Pid is bound as a Long, and the first row read becomes the result.
        _stmt.bindLong(_argIndex, pid)
        val _columnIndexOfPid: Int = getColumnIndexOrThrow(_stmt, "Pid")
        val _columnIndexOfProjectName: Int = getColumnIndexOrThrow(_stmt, "project_name")
        val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
        val _columnIndexOfProjectManager: Int = getColumnIndexOrThrow(_stmt, "projectManager")
        val _columnIndexOfCustomer: Int = getColumnIndexOrThrow(_stmt, "customer")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        val _columnIndexOfCompany: Int = getColumnIndexOrThrow(_stmt, "company")
        val _columnIndexOfLanguage: Int = getColumnIndexOrThrow(_stmt, "language")
        val _columnIndexOfStandard: Int = getColumnIndexOrThrow(_stmt, "standard")
        val _columnIndexOfComment: Int = getColumnIndexOrThrow(_stmt, "comment")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "update_time")
        val _columnIndexOfUnitSelect: Int = getColumnIndexOrThrow(_stmt, "unitSelect")
        val _columnIndexOfInspector: Int = getColumnIndexOrThrow(_stmt, "inspector")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfAddressExact: Int = getColumnIndexOrThrow(_stmt, "address_exact")
        val _columnIndexOfZipCode: Int = getColumnIndexOrThrow(_stmt, "zip_code")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfPfid: Int = getColumnIndexOrThrow(_stmt, "pfid")
        val _columnIndexOfSelected: Int = getColumnIndexOrThrow(_stmt, "selected")
        val _result: Project?
        if (_stmt.step()) {
          _result = Project()
          _result.pid = _stmt.getLong(_columnIndexOfPid)
          val _tmpProjectName: ObservableField<String>?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfProjectName)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfProjectName)
          }
          if (_tmp == null) {
            _tmpProjectName = null
          } else {
            _tmpProjectName = __dataConverters.StringToObservable(_tmp)
          }
          // As with lookup by name, a NULL project_name makes the lookup throw rather than return
          // null.
          if (_tmpProjectName == null) {
            error("Expected NON-NULL 'androidx.databinding.ObservableField<kotlin.String>', but it was NULL.")
          }
          _result.projectName = _tmpProjectName
          _result.reference = _stmt.getText(_columnIndexOfReference)
          _result.projectManager = _stmt.getText(_columnIndexOfProjectManager)
          _result.customer = _stmt.getText(_columnIndexOfCustomer)
          _result.country = _stmt.getText(_columnIndexOfCountry)
          _result.company = _stmt.getText(_columnIndexOfCompany)
          _result.language = _stmt.getText(_columnIndexOfLanguage)
          _result.standard = _stmt.getText(_columnIndexOfStandard)
          _result.comment = _stmt.getText(_columnIndexOfComment)
          if (_stmt.isNull(_columnIndexOfCreateTime)) {
            _result.createTime = null
          } else {
            _result.createTime = _stmt.getLong(_columnIndexOfCreateTime)
          }
          if (_stmt.isNull(_columnIndexOfUpdateTime)) {
            _result.updateTime = null
          } else {
            _result.updateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          }
          _result.unitSelect = _stmt.getLong(_columnIndexOfUnitSelect).toInt()
          _result.inspector = _stmt.getText(_columnIndexOfInspector)
          _result.address = _stmt.getText(_columnIndexOfAddress)
          _result.addressExact = _stmt.getText(_columnIndexOfAddressExact)
          _result.zipCode = _stmt.getText(_columnIndexOfZipCode)
          _result.city = _stmt.getText(_columnIndexOfCity)
          if (_stmt.isNull(_columnIndexOfPfid)) {
            _result.pfid = null
          } else {
            _result.pfid = _stmt.getLong(_columnIndexOfPfid)
          }
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfSelected).toInt()
          val _tmpSelected: Boolean = _tmp_1 != 0
          _result.selected = __dataConverters.booleanToObservable(_tmpSelected)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every project whose selected column equals the flag written as 1 or 0. A row holding
   * some other non-zero value matches neither argument, even though readers would turn it into
   * true.
   */
  public override fun obtainProjectBySelected(selected: Boolean): List<Project> {
    val _sql: String = "SELECT * FROM project WHERE selected = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The Boolean argument is turned into 1 or 0, the same encoding the binders use.
        val _tmp: Int = if (selected) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        val _columnIndexOfPid: Int = getColumnIndexOrThrow(_stmt, "Pid")
        val _columnIndexOfProjectName: Int = getColumnIndexOrThrow(_stmt, "project_name")
        val _columnIndexOfReference: Int = getColumnIndexOrThrow(_stmt, "reference")
        val _columnIndexOfProjectManager: Int = getColumnIndexOrThrow(_stmt, "projectManager")
        val _columnIndexOfCustomer: Int = getColumnIndexOrThrow(_stmt, "customer")
        val _columnIndexOfCountry: Int = getColumnIndexOrThrow(_stmt, "country")
        val _columnIndexOfCompany: Int = getColumnIndexOrThrow(_stmt, "company")
        val _columnIndexOfLanguage: Int = getColumnIndexOrThrow(_stmt, "language")
        val _columnIndexOfStandard: Int = getColumnIndexOrThrow(_stmt, "standard")
        val _columnIndexOfComment: Int = getColumnIndexOrThrow(_stmt, "comment")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "update_time")
        val _columnIndexOfUnitSelect: Int = getColumnIndexOrThrow(_stmt, "unitSelect")
        val _columnIndexOfInspector: Int = getColumnIndexOrThrow(_stmt, "inspector")
        val _columnIndexOfAddress: Int = getColumnIndexOrThrow(_stmt, "address")
        val _columnIndexOfAddressExact: Int = getColumnIndexOrThrow(_stmt, "address_exact")
        val _columnIndexOfZipCode: Int = getColumnIndexOrThrow(_stmt, "zip_code")
        val _columnIndexOfCity: Int = getColumnIndexOrThrow(_stmt, "city")
        val _columnIndexOfPfid: Int = getColumnIndexOrThrow(_stmt, "pfid")
        val _columnIndexOfSelected: Int = getColumnIndexOrThrow(_stmt, "selected")
        // The list starts empty, so a query with no matches returns an empty list rather than
        // null.
        val _result: MutableList<Project> = mutableListOf()
        // Each step() advances one row. The loop ends when step() returns false after the last
        // row.
        while (_stmt.step()) {
          val _item: Project
          _item = Project()
          _item.pid = _stmt.getLong(_columnIndexOfPid)
          val _tmpProjectName: ObservableField<String>?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfProjectName)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfProjectName)
          }
          if (_tmp_1 == null) {
            _tmpProjectName = null
          } else {
            _tmpProjectName = __dataConverters.StringToObservable(_tmp_1)
          }
          if (_tmpProjectName == null) {
            error("Expected NON-NULL 'androidx.databinding.ObservableField<kotlin.String>', but it was NULL.")
          }
          _item.projectName = _tmpProjectName
          _item.reference = _stmt.getText(_columnIndexOfReference)
          _item.projectManager = _stmt.getText(_columnIndexOfProjectManager)
          _item.customer = _stmt.getText(_columnIndexOfCustomer)
          _item.country = _stmt.getText(_columnIndexOfCountry)
          _item.company = _stmt.getText(_columnIndexOfCompany)
          _item.language = _stmt.getText(_columnIndexOfLanguage)
          _item.standard = _stmt.getText(_columnIndexOfStandard)
          _item.comment = _stmt.getText(_columnIndexOfComment)
          if (_stmt.isNull(_columnIndexOfCreateTime)) {
            _item.createTime = null
          } else {
            _item.createTime = _stmt.getLong(_columnIndexOfCreateTime)
          }
          if (_stmt.isNull(_columnIndexOfUpdateTime)) {
            _item.updateTime = null
          } else {
            _item.updateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          }
          _item.unitSelect = _stmt.getLong(_columnIndexOfUnitSelect).toInt()
          _item.inspector = _stmt.getText(_columnIndexOfInspector)
          _item.address = _stmt.getText(_columnIndexOfAddress)
          _item.addressExact = _stmt.getText(_columnIndexOfAddressExact)
          _item.zipCode = _stmt.getText(_columnIndexOfZipCode)
          _item.city = _stmt.getText(_columnIndexOfCity)
          if (_stmt.isNull(_columnIndexOfPfid)) {
            _item.pfid = null
          } else {
            _item.pfid = _stmt.getLong(_columnIndexOfPfid)
          }
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfSelected).toInt()
          val _tmpSelected: Boolean = _tmp_2 != 0
          _item.selected = __dataConverters.booleanToObservable(_tmpSelected)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists all projects, newest create_time first. Under DESC, rows with NULL create_time come
   * after all dated rows, since SQLite sorts NULL lowest.
   */
  public override fun getAllProjects(): List<Project> {
    // The SELECT names each column in a fixed order, so the reader below uses positions 0 to 19
    // instead of looking them up. Any change to this list must shift those indexes.
    val _sql: String = "SELECT `project`.`Pid` AS `Pid`, `project`.`project_name` AS `project_name`, `project`.`reference` AS `reference`, `project`.`projectManager` AS `projectManager`, `project`.`customer` AS `customer`, `project`.`country` AS `country`, `project`.`company` AS `company`, `project`.`language` AS `language`, `project`.`standard` AS `standard`, `project`.`comment` AS `comment`, `project`.`create_time` AS `create_time`, `project`.`update_time` AS `update_time`, `project`.`unitSelect` AS `unitSelect`, `project`.`inspector` AS `inspector`, `project`.`address` AS `address`, `project`.`address_exact` AS `address_exact`, `project`.`zip_code` AS `zip_code`, `project`.`city` AS `city`, `project`.`pfid` AS `pfid`, `project`.`selected` AS `selected` FROM project ORDER BY create_time DESC"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Project> = mutableListOf()
        while (_stmt.step()) {
          val _item: Project
          _item = Project()
          // Position 0 is Pid, 1 is project_name, and so on through 19 for selected, following the
          // SELECT list.
          _item.pid = _stmt.getLong(0)
          val _tmpProjectName: ObservableField<String>?
          val _tmp: String?
          if (_stmt.isNull(1)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(1)
          }
          if (_tmp == null) {
            _tmpProjectName = null
          } else {
            _tmpProjectName = __dataConverters.StringToObservable(_tmp)
          }
          // The same non-null rule on project_name as the keyed lookups. A single bad row makes
          // the whole listing throw.
          if (_tmpProjectName == null) {
            error("Expected NON-NULL 'androidx.databinding.ObservableField<kotlin.String>', but it was NULL.")
          }
          _item.projectName = _tmpProjectName
          _item.reference = _stmt.getText(2)
          _item.projectManager = _stmt.getText(3)
          _item.customer = _stmt.getText(4)
          _item.country = _stmt.getText(5)
          _item.company = _stmt.getText(6)
          _item.language = _stmt.getText(7)
          _item.standard = _stmt.getText(8)
          _item.comment = _stmt.getText(9)
          if (_stmt.isNull(10)) {
            _item.createTime = null
          } else {
            _item.createTime = _stmt.getLong(10)
          }
          if (_stmt.isNull(11)) {
            _item.updateTime = null
          } else {
            _item.updateTime = _stmt.getLong(11)
          }
          _item.unitSelect = _stmt.getLong(12).toInt()
          _item.inspector = _stmt.getText(13)
          _item.address = _stmt.getText(14)
          _item.addressExact = _stmt.getText(15)
          _item.zipCode = _stmt.getText(16)
          _item.city = _stmt.getText(17)
          if (_stmt.isNull(18)) {
            _item.pfid = null
          } else {
            _item.pfid = _stmt.getLong(18)
          }
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(19).toInt()
          val _tmpSelected: Boolean = _tmp_1 != 0
          _item.selected = __dataConverters.booleanToObservable(_tmpSelected)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Matches on both section name and owning project, so the same name may appear under different
   * projects. The two arguments are bound in placeholder order: name first, then pid.
   */
  public override fun getSectionByName(sectionName: String, pid: Long): Section? {
    val _sql: String = "SELECT * FROM section WHERE section_name = ? And Pid=?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, sectionName)
        _argIndex = 2
        _stmt.bindLong(_argIndex, pid)
        // All 36 section columns are located by name. The block is repeated in every section
        // reader, so a schema change touches each of them.
        val _columnIndexOfSid: Int = getColumnIndexOrThrow(_stmt, "Sid")
        val _columnIndexOfPid: Int = getColumnIndexOrThrow(_stmt, "Pid")
        val _columnIndexOfSectionName: Int = getColumnIndexOrThrow(_stmt, "section_name")
        val _columnIndexOfStartDistance: Int = getColumnIndexOrThrow(_stmt, "start_distance")
        val _columnIndexOfFinishDistance: Int = getColumnIndexOrThrow(_stmt, "finish_distance")
        val _columnIndexOfStartManhole: Int = getColumnIndexOrThrow(_stmt, "startManhole")
        val _columnIndexOfFinishManhole: Int = getColumnIndexOrThrow(_stmt, "finishManhole")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfShape: Int = getColumnIndexOrThrow(_stmt, "shape")
        val _columnIndexOfLength: Int = getColumnIndexOrThrow(_stmt, "length")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfStartNodeDepth: Int = getColumnIndexOrThrow(_stmt, "startNodeDepth")
        val _columnIndexOfFinishNodeDepth: Int = getColumnIndexOrThrow(_stmt, "finishNodeDepth")
        val _columnIndexOfStartAltitude: Int = getColumnIndexOrThrow(_stmt, "startAltitude")
        val _columnIndexOfFinishAltitude: Int = getColumnIndexOrThrow(_stmt, "finishAltitude")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfMaterial: Int = getColumnIndexOrThrow(_stmt, "material")
        val _columnIndexOfLiningMaterial: Int = getColumnIndexOrThrow(_stmt, "liningMaterial")
        val _columnIndexOfTypeOfSewer: Int = getColumnIndexOrThrow(_stmt, "typeOfSewer")
        val _columnIndexOfUseOfSewer: Int = getColumnIndexOrThrow(_stmt, "useOfSewer")
        val _columnIndexOfInspectionProcedure: Int = getColumnIndexOrThrow(_stmt, "inspectionProcedure")
        val _columnIndexOfUsedStandard: Int = getColumnIndexOrThrow(_stmt, "usedStandard")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfCleaned: Int = getColumnIndexOrThrow(_stmt, "cleaned")
        val _columnIndexOfTemperature: Int = getColumnIndexOrThrow(_stmt, "temperature")
        val _columnIndexOfWeather: Int = getColumnIndexOrThrow(_stmt, "weather")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "update_time")
        val _columnIndexOfComment: Int = getColumnIndexOrThrow(_stmt, "comment")
        val _columnIndexOfUnitSelect: Int = getColumnIndexOrThrow(_stmt, "unitSelect")
        val _columnIndexOfVideoPath: Int = getColumnIndexOrThrow(_stmt, "video_path")
        val _columnIndexOfDefectList: Int = getColumnIndexOrThrow(_stmt, "defect_list")
        val _columnIndexOfSelected: Int = getColumnIndexOrThrow(_stmt, "selected")
        val _columnIndexOfVideoId: Int = getColumnIndexOrThrow(_stmt, "videoId")
        val _columnIndexOfInspectionType: Int = getColumnIndexOrThrow(_stmt, "inspectionType")
        val _result: Section?
        if (_stmt.step()) {
          // Section is filled through its setters, like Project.
          _result = Section()
          _result.sid = _stmt.getLong(_columnIndexOfSid)
          _result.pid = _stmt.getLong(_columnIndexOfPid)
          val _tmpSectionName: ObservableField<String>?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfSectionName)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfSectionName)
          }
          if (_tmp == null) {
            _tmpSectionName = null
          } else {
            _tmpSectionName = __dataConverters.StringToObservable(_tmp)
          }
          // A NULL section_name throws here, the mirror of the null branch in the section binders.
          if (_tmpSectionName == null) {
            error("Expected NON-NULL 'androidx.databinding.ObservableField<kotlin.String>', but it was NULL.")
          }
          _result.sectionName = _tmpSectionName
          _result.startDistance = _stmt.getDouble(_columnIndexOfStartDistance)
          _result.finishDistance = _stmt.getDouble(_columnIndexOfFinishDistance)
          _result.startManhole = _stmt.getText(_columnIndexOfStartManhole)
          _result.finishManhole = _stmt.getText(_columnIndexOfFinishManhole)
          _result.location = _stmt.getText(_columnIndexOfLocation)
          _result.shape = _stmt.getText(_columnIndexOfShape)
          _result.length = _stmt.getText(_columnIndexOfLength)
          _result.height = _stmt.getText(_columnIndexOfHeight)
          _result.width = _stmt.getText(_columnIndexOfWidth)
          _result.startNodeDepth = _stmt.getText(_columnIndexOfStartNodeDepth)
          _result.finishNodeDepth = _stmt.getText(_columnIndexOfFinishNodeDepth)
          _result.startAltitude = _stmt.getText(_columnIndexOfStartAltitude)
          _result.finishAltitude = _stmt.getText(_columnIndexOfFinishAltitude)
          _result.year = _stmt.getLong(_columnIndexOfYear).toInt()
          _result.material = _stmt.getText(_columnIndexOfMaterial)
          _result.liningMaterial = _stmt.getText(_columnIndexOfLiningMaterial)
          _result.typeOfSewer = _stmt.getText(_columnIndexOfTypeOfSewer)
          _result.useOfSewer = _stmt.getText(_columnIndexOfUseOfSewer)
          _result.inspectionProcedure = _stmt.getText(_columnIndexOfInspectionProcedure)
          _result.usedStandard = _stmt.getText(_columnIndexOfUsedStandard)
          // Declared as var because the same temporary is reused further down for the selected
          // column.
          var _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDirection).toInt()
          val _tmpDirection: Boolean = _tmp_1 != 0
          _result.direction = __dataConverters.booleanToObservable(_tmpDirection)
          _result.cleaned = _stmt.getText(_columnIndexOfCleaned)
          _result.temperature = _stmt.getLong(_columnIndexOfTemperature).toInt()
          _result.weather = _stmt.getText(_columnIndexOfWeather)
          // create_time is read with plain getLong, so a NULL would come back as 0.
          _result.createTime = _stmt.getLong(_columnIndexOfCreateTime)
          if (_stmt.isNull(_columnIndexOfUpdateTime)) {
            _result.updateTime = null
          } else {
            _result.updateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          }
          _result.comment = _stmt.getText(_columnIndexOfComment)
          _result.unitSelect = _stmt.getLong(_columnIndexOfUnitSelect).toInt()
          // When video_path is NULL, the converter receives null and decides which list to return;
          // the property is typed as a non-null MutableList.
          val _tmpVideoPath: MutableList<String>
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfVideoPath)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfVideoPath)
          }
          _tmpVideoPath = __dataConverters.stringToVideoList(_tmp_2)
          _result.videoPath = _tmpVideoPath
          // defect_list is decoded the same way into a mutable list of DefectItem.
          val _tmpDefectList: MutableList<DefectItem>
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfDefectList)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfDefectList)
          }
          _tmpDefectList = __dataConverters.stringTodefectList(_tmp_3)
          _result.defectList = _tmpDefectList
          // Reuses the direction temporary for the selected flag: non-zero becomes true.
          _tmp_1 = _stmt.getLong(_columnIndexOfSelected).toInt()
          val _tmpSelected: Boolean = _tmp_1 != 0
          _result.selected = __dataConverters.booleanToObservable(_tmpSelected)
          _result.videoId = _stmt.getLong(_columnIndexOfVideoId)
          _result.inspectionType = _stmt.getText(_columnIndexOfInspectionType)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the first section of the given project whose selected flag equals the argument, or
   * null. LIMIT 1 stops after one row, and the lowercase pid still names the Pid column because
   * SQLite column names are not case-sensitive.
   */
  public override fun querySectionSelected(pid: Long, selected: Boolean): Section? {
    val _sql: String = "SELECT * FROM section WHERE pid = ? AND selected = ? LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, pid)
        _argIndex = 2
        // The flag is bound as 1 or 0 after the project id, following the placeholder order.
        val _tmp: Int = if (selected) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        val _columnIndexOfSid: Int = getColumnIndexOrThrow(_stmt, "Sid")
        val _columnIndexOfPid: Int = getColumnIndexOrThrow(_stmt, "Pid")
        val _columnIndexOfSectionName: Int = getColumnIndexOrThrow(_stmt, "section_name")
        val _columnIndexOfStartDistance: Int = getColumnIndexOrThrow(_stmt, "start_distance")
        val _columnIndexOfFinishDistance: Int = getColumnIndexOrThrow(_stmt, "finish_distance")
        val _columnIndexOfStartManhole: Int = getColumnIndexOrThrow(_stmt, "startManhole")
        val _columnIndexOfFinishManhole: Int = getColumnIndexOrThrow(_stmt, "finishManhole")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfShape: Int = getColumnIndexOrThrow(_stmt, "shape")
        val _columnIndexOfLength: Int = getColumnIndexOrThrow(_stmt, "length")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfStartNodeDepth: Int = getColumnIndexOrThrow(_stmt, "startNodeDepth")
        val _columnIndexOfFinishNodeDepth: Int = getColumnIndexOrThrow(_stmt, "finishNodeDepth")
        val _columnIndexOfStartAltitude: Int = getColumnIndexOrThrow(_stmt, "startAltitude")
        val _columnIndexOfFinishAltitude: Int = getColumnIndexOrThrow(_stmt, "finishAltitude")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfMaterial: Int = getColumnIndexOrThrow(_stmt, "material")
        val _columnIndexOfLiningMaterial: Int = getColumnIndexOrThrow(_stmt, "liningMaterial")
        val _columnIndexOfTypeOfSewer: Int = getColumnIndexOrThrow(_stmt, "typeOfSewer")
        val _columnIndexOfUseOfSewer: Int = getColumnIndexOrThrow(_stmt, "useOfSewer")
        val _columnIndexOfInspectionProcedure: Int = getColumnIndexOrThrow(_stmt, "inspectionProcedure")
        val _columnIndexOfUsedStandard: Int = getColumnIndexOrThrow(_stmt, "usedStandard")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfCleaned: Int = getColumnIndexOrThrow(_stmt, "cleaned")
        val _columnIndexOfTemperature: Int = getColumnIndexOrThrow(_stmt, "temperature")
        val _columnIndexOfWeather: Int = getColumnIndexOrThrow(_stmt, "weather")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "update_time")
        val _columnIndexOfComment: Int = getColumnIndexOrThrow(_stmt, "comment")
        val _columnIndexOfUnitSelect: Int = getColumnIndexOrThrow(_stmt, "unitSelect")
        val _columnIndexOfVideoPath: Int = getColumnIndexOrThrow(_stmt, "video_path")
        val _columnIndexOfDefectList: Int = getColumnIndexOrThrow(_stmt, "defect_list")
        val _columnIndexOfSelected: Int = getColumnIndexOrThrow(_stmt, "selected")
        val _columnIndexOfVideoId: Int = getColumnIndexOrThrow(_stmt, "videoId")
        val _columnIndexOfInspectionType: Int = getColumnIndexOrThrow(_stmt, "inspectionType")
        val _result: Section?
        if (_stmt.step()) {
          _result = Section()
          _result.sid = _stmt.getLong(_columnIndexOfSid)
          _result.pid = _stmt.getLong(_columnIndexOfPid)
          val _tmpSectionName: ObservableField<String>?
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfSectionName)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfSectionName)
          }
          if (_tmp_1 == null) {
            _tmpSectionName = null
          } else {
            _tmpSectionName = __dataConverters.StringToObservable(_tmp_1)
          }
          if (_tmpSectionName == null) {
            error("Expected NON-NULL 'androidx.databinding.ObservableField<kotlin.String>', but it was NULL.")
          }
          _result.sectionName = _tmpSectionName
          _result.startDistance = _stmt.getDouble(_columnIndexOfStartDistance)
          _result.finishDistance = _stmt.getDouble(_columnIndexOfFinishDistance)
          _result.startManhole = _stmt.getText(_columnIndexOfStartManhole)
          _result.finishManhole = _stmt.getText(_columnIndexOfFinishManhole)
          _result.location = _stmt.getText(_columnIndexOfLocation)
          _result.shape = _stmt.getText(_columnIndexOfShape)
          _result.length = _stmt.getText(_columnIndexOfLength)
          _result.height = _stmt.getText(_columnIndexOfHeight)
          _result.width = _stmt.getText(_columnIndexOfWidth)
          _result.startNodeDepth = _stmt.getText(_columnIndexOfStartNodeDepth)
          _result.finishNodeDepth = _stmt.getText(_columnIndexOfFinishNodeDepth)
          _result.startAltitude = _stmt.getText(_columnIndexOfStartAltitude)
          _result.finishAltitude = _stmt.getText(_columnIndexOfFinishAltitude)
          _result.year = _stmt.getLong(_columnIndexOfYear).toInt()
          _result.material = _stmt.getText(_columnIndexOfMaterial)
          _result.liningMaterial = _stmt.getText(_columnIndexOfLiningMaterial)
          _result.typeOfSewer = _stmt.getText(_columnIndexOfTypeOfSewer)
          _result.useOfSewer = _stmt.getText(_columnIndexOfUseOfSewer)
          _result.inspectionProcedure = _stmt.getText(_columnIndexOfInspectionProcedure)
          _result.usedStandard = _stmt.getText(_columnIndexOfUsedStandard)
          // Reused for both direction and selected, like the temporary in getSectionByName.
          var _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfDirection).toInt()
          val _tmpDirection: Boolean = _tmp_2 != 0
          _result.direction = __dataConverters.booleanToObservable(_tmpDirection)
          _result.cleaned = _stmt.getText(_columnIndexOfCleaned)
          _result.temperature = _stmt.getLong(_columnIndexOfTemperature).toInt()
          _result.weather = _stmt.getText(_columnIndexOfWeather)
          _result.createTime = _stmt.getLong(_columnIndexOfCreateTime)
          if (_stmt.isNull(_columnIndexOfUpdateTime)) {
            _result.updateTime = null
          } else {
            _result.updateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          }
          _result.comment = _stmt.getText(_columnIndexOfComment)
          _result.unitSelect = _stmt.getLong(_columnIndexOfUnitSelect).toInt()
          val _tmpVideoPath: MutableList<String>
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfVideoPath)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfVideoPath)
          }
          _tmpVideoPath = __dataConverters.stringToVideoList(_tmp_3)
          _result.videoPath = _tmpVideoPath
          val _tmpDefectList: MutableList<DefectItem>
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfDefectList)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfDefectList)
          }
          _tmpDefectList = __dataConverters.stringTodefectList(_tmp_4)
          _result.defectList = _tmpDefectList
          _tmp_2 = _stmt.getLong(_columnIndexOfSelected).toInt()
          val _tmpSelected: Boolean = _tmp_2 != 0
          _result.selected = __dataConverters.booleanToObservable(_tmpSelected)
          _result.videoId = _stmt.getLong(_columnIndexOfVideoId)
          _result.inspectionType = _stmt.getText(_columnIndexOfInspectionType)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the largest Sid in the table. MAX over an empty table still yields one row holding
   * NULL, and getLong reads NULL as 0, so an empty table gives 0. For sids 3, 7 and 5 the result
   * is 7.
   */
  public override fun getSectionMaxSid(): Long {
    val _sql: String = "SELECT MAX(sid) FROM section"
    val _result: Long = performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result_1: Long
        // An aggregate without GROUP BY always yields one row, so this else branch is reached only
        // if no row comes back at all.
        if (_stmt.step()) {
          _result_1 = _stmt.getLong(0)
        } else {
          _result_1 = 0
        }
        _result_1
      } finally {
        _stmt.close()
      }
    }
    return _result
  }

  /**
   * Looks up a section by Sid, the key its update adapter matches on. Returns null when absent; a
   * NULL section_name throws.
   */
  public override fun getSectionById(sid: Long): Section? {
    val _sql: String = "SELECT * FROM section WHERE Sid = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Sid is bound as a Long, and only the first row is read.
        _stmt.bindLong(_argIndex, sid)
        val _columnIndexOfSid: Int = getColumnIndexOrThrow(_stmt, "Sid")
        val _columnIndexOfPid: Int = getColumnIndexOrThrow(_stmt, "Pid")
        val _columnIndexOfSectionName: Int = getColumnIndexOrThrow(_stmt, "section_name")
        val _columnIndexOfStartDistance: Int = getColumnIndexOrThrow(_stmt, "start_distance")
        val _columnIndexOfFinishDistance: Int = getColumnIndexOrThrow(_stmt, "finish_distance")
        val _columnIndexOfStartManhole: Int = getColumnIndexOrThrow(_stmt, "startManhole")
        val _columnIndexOfFinishManhole: Int = getColumnIndexOrThrow(_stmt, "finishManhole")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfShape: Int = getColumnIndexOrThrow(_stmt, "shape")
        val _columnIndexOfLength: Int = getColumnIndexOrThrow(_stmt, "length")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfStartNodeDepth: Int = getColumnIndexOrThrow(_stmt, "startNodeDepth")
        val _columnIndexOfFinishNodeDepth: Int = getColumnIndexOrThrow(_stmt, "finishNodeDepth")
        val _columnIndexOfStartAltitude: Int = getColumnIndexOrThrow(_stmt, "startAltitude")
        val _columnIndexOfFinishAltitude: Int = getColumnIndexOrThrow(_stmt, "finishAltitude")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfMaterial: Int = getColumnIndexOrThrow(_stmt, "material")
        val _columnIndexOfLiningMaterial: Int = getColumnIndexOrThrow(_stmt, "liningMaterial")
        val _columnIndexOfTypeOfSewer: Int = getColumnIndexOrThrow(_stmt, "typeOfSewer")
        val _columnIndexOfUseOfSewer: Int = getColumnIndexOrThrow(_stmt, "useOfSewer")
        val _columnIndexOfInspectionProcedure: Int = getColumnIndexOrThrow(_stmt, "inspectionProcedure")
        val _columnIndexOfUsedStandard: Int = getColumnIndexOrThrow(_stmt, "usedStandard")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfCleaned: Int = getColumnIndexOrThrow(_stmt, "cleaned")
        val _columnIndexOfTemperature: Int = getColumnIndexOrThrow(_stmt, "temperature")
        val _columnIndexOfWeather: Int = getColumnIndexOrThrow(_stmt, "weather")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "update_time")
        val _columnIndexOfComment: Int = getColumnIndexOrThrow(_stmt, "comment")
        val _columnIndexOfUnitSelect: Int = getColumnIndexOrThrow(_stmt, "unitSelect")
        val _columnIndexOfVideoPath: Int = getColumnIndexOrThrow(_stmt, "video_path")
        val _columnIndexOfDefectList: Int = getColumnIndexOrThrow(_stmt, "defect_list")
        val _columnIndexOfSelected: Int = getColumnIndexOrThrow(_stmt, "selected")
        val _columnIndexOfVideoId: Int = getColumnIndexOrThrow(_stmt, "videoId")
        val _columnIndexOfInspectionType: Int = getColumnIndexOrThrow(_stmt, "inspectionType")
        val _result: Section?
        if (_stmt.step()) {
          _result = Section()
          _result.sid = _stmt.getLong(_columnIndexOfSid)
          _result.pid = _stmt.getLong(_columnIndexOfPid)
          val _tmpSectionName: ObservableField<String>?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfSectionName)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfSectionName)
          }
          if (_tmp == null) {
            _tmpSectionName = null
          } else {
            _tmpSectionName = __dataConverters.StringToObservable(_tmp)
          }
          if (_tmpSectionName == null) {
            error("Expected NON-NULL 'androidx.databinding.ObservableField<kotlin.String>', but it was NULL.")
          }
          _result.sectionName = _tmpSectionName
          _result.startDistance = _stmt.getDouble(_columnIndexOfStartDistance)
          _result.finishDistance = _stmt.getDouble(_columnIndexOfFinishDistance)
          _result.startManhole = _stmt.getText(_columnIndexOfStartManhole)
          _result.finishManhole = _stmt.getText(_columnIndexOfFinishManhole)
          _result.location = _stmt.getText(_columnIndexOfLocation)
          _result.shape = _stmt.getText(_columnIndexOfShape)
          _result.length = _stmt.getText(_columnIndexOfLength)
          _result.height = _stmt.getText(_columnIndexOfHeight)
          _result.width = _stmt.getText(_columnIndexOfWidth)
          _result.startNodeDepth = _stmt.getText(_columnIndexOfStartNodeDepth)
          _result.finishNodeDepth = _stmt.getText(_columnIndexOfFinishNodeDepth)
          _result.startAltitude = _stmt.getText(_columnIndexOfStartAltitude)
          _result.finishAltitude = _stmt.getText(_columnIndexOfFinishAltitude)
          _result.year = _stmt.getLong(_columnIndexOfYear).toInt()
          _result.material = _stmt.getText(_columnIndexOfMaterial)
          _result.liningMaterial = _stmt.getText(_columnIndexOfLiningMaterial)
          _result.typeOfSewer = _stmt.getText(_columnIndexOfTypeOfSewer)
          _result.useOfSewer = _stmt.getText(_columnIndexOfUseOfSewer)
          _result.inspectionProcedure = _stmt.getText(_columnIndexOfInspectionProcedure)
          _result.usedStandard = _stmt.getText(_columnIndexOfUsedStandard)
          var _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDirection).toInt()
          val _tmpDirection: Boolean = _tmp_1 != 0
          _result.direction = __dataConverters.booleanToObservable(_tmpDirection)
          _result.cleaned = _stmt.getText(_columnIndexOfCleaned)
          _result.temperature = _stmt.getLong(_columnIndexOfTemperature).toInt()
          _result.weather = _stmt.getText(_columnIndexOfWeather)
          _result.createTime = _stmt.getLong(_columnIndexOfCreateTime)
          if (_stmt.isNull(_columnIndexOfUpdateTime)) {
            _result.updateTime = null
          } else {
            _result.updateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          }
          _result.comment = _stmt.getText(_columnIndexOfComment)
          _result.unitSelect = _stmt.getLong(_columnIndexOfUnitSelect).toInt()
          val _tmpVideoPath: MutableList<String>
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfVideoPath)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfVideoPath)
          }
          _tmpVideoPath = __dataConverters.stringToVideoList(_tmp_2)
          _result.videoPath = _tmpVideoPath
          val _tmpDefectList: MutableList<DefectItem>
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfDefectList)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfDefectList)
          }
          _tmpDefectList = __dataConverters.stringTodefectList(_tmp_3)
          _result.defectList = _tmpDefectList
          _tmp_1 = _stmt.getLong(_columnIndexOfSelected).toInt()
          val _tmpSelected: Boolean = _tmp_1 != 0
          _result.selected = __dataConverters.booleanToObservable(_tmpSelected)
          _result.videoId = _stmt.getLong(_columnIndexOfVideoId)
          _result.inspectionType = _stmt.getText(_columnIndexOfInspectionType)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the sections of one project, newest create_time first. Returns an empty list when the
   * project has none.
   */
  public override fun getSectionsByProject(pid: Long): List<Section> {
    val _sql: String = "SELECT * FROM section WHERE Pid = ? ORDER BY create_time DESC"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, pid)
        val _columnIndexOfSid: Int = getColumnIndexOrThrow(_stmt, "Sid")
        val _columnIndexOfPid: Int = getColumnIndexOrThrow(_stmt, "Pid")
        val _columnIndexOfSectionName: Int = getColumnIndexOrThrow(_stmt, "section_name")
        val _columnIndexOfStartDistance: Int = getColumnIndexOrThrow(_stmt, "start_distance")
        val _columnIndexOfFinishDistance: Int = getColumnIndexOrThrow(_stmt, "finish_distance")
        val _columnIndexOfStartManhole: Int = getColumnIndexOrThrow(_stmt, "startManhole")
        val _columnIndexOfFinishManhole: Int = getColumnIndexOrThrow(_stmt, "finishManhole")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfShape: Int = getColumnIndexOrThrow(_stmt, "shape")
        val _columnIndexOfLength: Int = getColumnIndexOrThrow(_stmt, "length")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfStartNodeDepth: Int = getColumnIndexOrThrow(_stmt, "startNodeDepth")
        val _columnIndexOfFinishNodeDepth: Int = getColumnIndexOrThrow(_stmt, "finishNodeDepth")
        val _columnIndexOfStartAltitude: Int = getColumnIndexOrThrow(_stmt, "startAltitude")
        val _columnIndexOfFinishAltitude: Int = getColumnIndexOrThrow(_stmt, "finishAltitude")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfMaterial: Int = getColumnIndexOrThrow(_stmt, "material")
        val _columnIndexOfLiningMaterial: Int = getColumnIndexOrThrow(_stmt, "liningMaterial")
        val _columnIndexOfTypeOfSewer: Int = getColumnIndexOrThrow(_stmt, "typeOfSewer")
        val _columnIndexOfUseOfSewer: Int = getColumnIndexOrThrow(_stmt, "useOfSewer")
        val _columnIndexOfInspectionProcedure: Int = getColumnIndexOrThrow(_stmt, "inspectionProcedure")
        val _columnIndexOfUsedStandard: Int = getColumnIndexOrThrow(_stmt, "usedStandard")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfCleaned: Int = getColumnIndexOrThrow(_stmt, "cleaned")
        val _columnIndexOfTemperature: Int = getColumnIndexOrThrow(_stmt, "temperature")
        val _columnIndexOfWeather: Int = getColumnIndexOrThrow(_stmt, "weather")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "update_time")
        val _columnIndexOfComment: Int = getColumnIndexOrThrow(_stmt, "comment")
        val _columnIndexOfUnitSelect: Int = getColumnIndexOrThrow(_stmt, "unitSelect")
        val _columnIndexOfVideoPath: Int = getColumnIndexOrThrow(_stmt, "video_path")
        val _columnIndexOfDefectList: Int = getColumnIndexOrThrow(_stmt, "defect_list")
        val _columnIndexOfSelected: Int = getColumnIndexOrThrow(_stmt, "selected")
        val _columnIndexOfVideoId: Int = getColumnIndexOrThrow(_stmt, "videoId")
        val _columnIndexOfInspectionType: Int = getColumnIndexOrThrow(_stmt, "inspectionType")
        // Each row becomes a new Section appended in query order, so the list keeps the DESC
        // ordering.
        val _result: MutableList<Section> = mutableListOf()
        while (_stmt.step()) {
          val _item: Section
          _item = Section()
          _item.sid = _stmt.getLong(_columnIndexOfSid)
          _item.pid = _stmt.getLong(_columnIndexOfPid)
          val _tmpSectionName: ObservableField<String>?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfSectionName)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfSectionName)
          }
          if (_tmp == null) {
            _tmpSectionName = null
          } else {
            _tmpSectionName = __dataConverters.StringToObservable(_tmp)
          }
          if (_tmpSectionName == null) {
            error("Expected NON-NULL 'androidx.databinding.ObservableField<kotlin.String>', but it was NULL.")
          }
          _item.sectionName = _tmpSectionName
          _item.startDistance = _stmt.getDouble(_columnIndexOfStartDistance)
          _item.finishDistance = _stmt.getDouble(_columnIndexOfFinishDistance)
          _item.startManhole = _stmt.getText(_columnIndexOfStartManhole)
          _item.finishManhole = _stmt.getText(_columnIndexOfFinishManhole)
          _item.location = _stmt.getText(_columnIndexOfLocation)
          _item.shape = _stmt.getText(_columnIndexOfShape)
          _item.length = _stmt.getText(_columnIndexOfLength)
          _item.height = _stmt.getText(_columnIndexOfHeight)
          _item.width = _stmt.getText(_columnIndexOfWidth)
          _item.startNodeDepth = _stmt.getText(_columnIndexOfStartNodeDepth)
          _item.finishNodeDepth = _stmt.getText(_columnIndexOfFinishNodeDepth)
          _item.startAltitude = _stmt.getText(_columnIndexOfStartAltitude)
          _item.finishAltitude = _stmt.getText(_columnIndexOfFinishAltitude)
          _item.year = _stmt.getLong(_columnIndexOfYear).toInt()
          _item.material = _stmt.getText(_columnIndexOfMaterial)
          _item.liningMaterial = _stmt.getText(_columnIndexOfLiningMaterial)
          _item.typeOfSewer = _stmt.getText(_columnIndexOfTypeOfSewer)
          _item.useOfSewer = _stmt.getText(_columnIndexOfUseOfSewer)
          _item.inspectionProcedure = _stmt.getText(_columnIndexOfInspectionProcedure)
          _item.usedStandard = _stmt.getText(_columnIndexOfUsedStandard)
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDirection).toInt()
          val _tmpDirection: Boolean = _tmp_1 != 0
          _item.direction = __dataConverters.booleanToObservable(_tmpDirection)
          _item.cleaned = _stmt.getText(_columnIndexOfCleaned)
          _item.temperature = _stmt.getLong(_columnIndexOfTemperature).toInt()
          _item.weather = _stmt.getText(_columnIndexOfWeather)
          _item.createTime = _stmt.getLong(_columnIndexOfCreateTime)
          if (_stmt.isNull(_columnIndexOfUpdateTime)) {
            _item.updateTime = null
          } else {
            _item.updateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          }
          _item.comment = _stmt.getText(_columnIndexOfComment)
          _item.unitSelect = _stmt.getLong(_columnIndexOfUnitSelect).toInt()
          val _tmpVideoPath: MutableList<String>
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfVideoPath)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfVideoPath)
          }
          _tmpVideoPath = __dataConverters.stringToVideoList(_tmp_2)
          _item.videoPath = _tmpVideoPath
          val _tmpDefectList: MutableList<DefectItem>
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfDefectList)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfDefectList)
          }
          _tmpDefectList = __dataConverters.stringTodefectList(_tmp_3)
          _item.defectList = _tmpDefectList
          // The loop body declares fresh temporaries for each row, so nothing carries over between
          // rows.
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfSelected).toInt()
          val _tmpSelected: Boolean = _tmp_4 != 0
          _item.selected = __dataConverters.booleanToObservable(_tmpSelected)
          _item.videoId = _stmt.getLong(_columnIndexOfVideoId)
          _item.inspectionType = _stmt.getText(_columnIndexOfInspectionType)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Same mapping as getSectionsByProject, but oldest create_time first. It is the one to use when
   * sections must come back in the order they were created.
   */
  public override fun sectionsByProjectASC(pid: Long): List<Section> {
    val _sql: String = "SELECT * FROM section WHERE Pid = ? ORDER BY create_time ASC"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, pid)
        val _columnIndexOfSid: Int = getColumnIndexOrThrow(_stmt, "Sid")
        val _columnIndexOfPid: Int = getColumnIndexOrThrow(_stmt, "Pid")
        val _columnIndexOfSectionName: Int = getColumnIndexOrThrow(_stmt, "section_name")
        val _columnIndexOfStartDistance: Int = getColumnIndexOrThrow(_stmt, "start_distance")
        val _columnIndexOfFinishDistance: Int = getColumnIndexOrThrow(_stmt, "finish_distance")
        val _columnIndexOfStartManhole: Int = getColumnIndexOrThrow(_stmt, "startManhole")
        val _columnIndexOfFinishManhole: Int = getColumnIndexOrThrow(_stmt, "finishManhole")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfShape: Int = getColumnIndexOrThrow(_stmt, "shape")
        val _columnIndexOfLength: Int = getColumnIndexOrThrow(_stmt, "length")
        val _columnIndexOfHeight: Int = getColumnIndexOrThrow(_stmt, "height")
        val _columnIndexOfWidth: Int = getColumnIndexOrThrow(_stmt, "width")
        val _columnIndexOfStartNodeDepth: Int = getColumnIndexOrThrow(_stmt, "startNodeDepth")
        val _columnIndexOfFinishNodeDepth: Int = getColumnIndexOrThrow(_stmt, "finishNodeDepth")
        val _columnIndexOfStartAltitude: Int = getColumnIndexOrThrow(_stmt, "startAltitude")
        val _columnIndexOfFinishAltitude: Int = getColumnIndexOrThrow(_stmt, "finishAltitude")
        val _columnIndexOfYear: Int = getColumnIndexOrThrow(_stmt, "year")
        val _columnIndexOfMaterial: Int = getColumnIndexOrThrow(_stmt, "material")
        val _columnIndexOfLiningMaterial: Int = getColumnIndexOrThrow(_stmt, "liningMaterial")
        val _columnIndexOfTypeOfSewer: Int = getColumnIndexOrThrow(_stmt, "typeOfSewer")
        val _columnIndexOfUseOfSewer: Int = getColumnIndexOrThrow(_stmt, "useOfSewer")
        val _columnIndexOfInspectionProcedure: Int = getColumnIndexOrThrow(_stmt, "inspectionProcedure")
        val _columnIndexOfUsedStandard: Int = getColumnIndexOrThrow(_stmt, "usedStandard")
        val _columnIndexOfDirection: Int = getColumnIndexOrThrow(_stmt, "direction")
        val _columnIndexOfCleaned: Int = getColumnIndexOrThrow(_stmt, "cleaned")
        val _columnIndexOfTemperature: Int = getColumnIndexOrThrow(_stmt, "temperature")
        val _columnIndexOfWeather: Int = getColumnIndexOrThrow(_stmt, "weather")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "update_time")
        val _columnIndexOfComment: Int = getColumnIndexOrThrow(_stmt, "comment")
        val _columnIndexOfUnitSelect: Int = getColumnIndexOrThrow(_stmt, "unitSelect")
        val _columnIndexOfVideoPath: Int = getColumnIndexOrThrow(_stmt, "video_path")
        val _columnIndexOfDefectList: Int = getColumnIndexOrThrow(_stmt, "defect_list")
        val _columnIndexOfSelected: Int = getColumnIndexOrThrow(_stmt, "selected")
        val _columnIndexOfVideoId: Int = getColumnIndexOrThrow(_stmt, "videoId")
        val _columnIndexOfInspectionType: Int = getColumnIndexOrThrow(_stmt, "inspectionType")
        // Rows are appended as read, keeping the ascending order.
        val _result: MutableList<Section> = mutableListOf()
        while (_stmt.step()) {
          val _item: Section
          _item = Section()
          _item.sid = _stmt.getLong(_columnIndexOfSid)
          _item.pid = _stmt.getLong(_columnIndexOfPid)
          val _tmpSectionName: ObservableField<String>?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfSectionName)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfSectionName)
          }
          if (_tmp == null) {
            _tmpSectionName = null
          } else {
            _tmpSectionName = __dataConverters.StringToObservable(_tmp)
          }
          if (_tmpSectionName == null) {
            error("Expected NON-NULL 'androidx.databinding.ObservableField<kotlin.String>', but it was NULL.")
          }
          _item.sectionName = _tmpSectionName
          _item.startDistance = _stmt.getDouble(_columnIndexOfStartDistance)
          _item.finishDistance = _stmt.getDouble(_columnIndexOfFinishDistance)
          _item.startManhole = _stmt.getText(_columnIndexOfStartManhole)
          _item.finishManhole = _stmt.getText(_columnIndexOfFinishManhole)
          _item.location = _stmt.getText(_columnIndexOfLocation)
          _item.shape = _stmt.getText(_columnIndexOfShape)
          _item.length = _stmt.getText(_columnIndexOfLength)
          _item.height = _stmt.getText(_columnIndexOfHeight)
          _item.width = _stmt.getText(_columnIndexOfWidth)
          _item.startNodeDepth = _stmt.getText(_columnIndexOfStartNodeDepth)
          _item.finishNodeDepth = _stmt.getText(_columnIndexOfFinishNodeDepth)
          _item.startAltitude = _stmt.getText(_columnIndexOfStartAltitude)
          _item.finishAltitude = _stmt.getText(_columnIndexOfFinishAltitude)
          _item.year = _stmt.getLong(_columnIndexOfYear).toInt()
          _item.material = _stmt.getText(_columnIndexOfMaterial)
          _item.liningMaterial = _stmt.getText(_columnIndexOfLiningMaterial)
          _item.typeOfSewer = _stmt.getText(_columnIndexOfTypeOfSewer)
          _item.useOfSewer = _stmt.getText(_columnIndexOfUseOfSewer)
          _item.inspectionProcedure = _stmt.getText(_columnIndexOfInspectionProcedure)
          _item.usedStandard = _stmt.getText(_columnIndexOfUsedStandard)
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfDirection).toInt()
          val _tmpDirection: Boolean = _tmp_1 != 0
          _item.direction = __dataConverters.booleanToObservable(_tmpDirection)
          _item.cleaned = _stmt.getText(_columnIndexOfCleaned)
          _item.temperature = _stmt.getLong(_columnIndexOfTemperature).toInt()
          _item.weather = _stmt.getText(_columnIndexOfWeather)
          _item.createTime = _stmt.getLong(_columnIndexOfCreateTime)
          if (_stmt.isNull(_columnIndexOfUpdateTime)) {
            _item.updateTime = null
          } else {
            _item.updateTime = _stmt.getLong(_columnIndexOfUpdateTime)
          }
          _item.comment = _stmt.getText(_columnIndexOfComment)
          _item.unitSelect = _stmt.getLong(_columnIndexOfUnitSelect).toInt()
          val _tmpVideoPath: MutableList<String>
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfVideoPath)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfVideoPath)
          }
          _tmpVideoPath = __dataConverters.stringToVideoList(_tmp_2)
          _item.videoPath = _tmpVideoPath
          val _tmpDefectList: MutableList<DefectItem>
          val _tmp_3: String?
          if (_stmt.isNull(_columnIndexOfDefectList)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getText(_columnIndexOfDefectList)
          }
          _tmpDefectList = __dataConverters.stringTodefectList(_tmp_3)
          _item.defectList = _tmpDefectList
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfSelected).toInt()
          val _tmpSelected: Boolean = _tmp_4 != 0
          _item.selected = __dataConverters.booleanToObservable(_tmpSelected)
          _item.videoId = _stmt.getLong(_columnIndexOfVideoId)
          _item.inspectionType = _stmt.getText(_columnIndexOfInspectionType)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up one defect by Did, widened from Int for binding. Unlike Project and Section, Defect
   * is built through its constructor once all six columns are read, so the argument order must
   * follow Defect's parameter order.
   */
  public override fun getDefectById(did: Int): Defect? {
    val _sql: String = "SELECT * FROM defect WHERE Did = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, did.toLong())
        val _columnIndexOfDid: Int = getColumnIndexOrThrow(_stmt, "Did")
        val _columnIndexOfSid: Int = getColumnIndexOrThrow(_stmt, "Sid")
        val _columnIndexOfDefectItem: Int = getColumnIndexOrThrow(_stmt, "defect_item")
        val _columnIndexOfRepairStatus: Int = getColumnIndexOrThrow(_stmt, "repair_status")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "update_time")
        val _result: Defect?
        if (_stmt.step()) {
          val _tmpDid: Int
          // Ids come back as Long and are narrowed with toInt to fit Defect's Int fields.
          _tmpDid = _stmt.getLong(_columnIndexOfDid).toInt()
          val _tmpSid: Int
          _tmpSid = _stmt.getLong(_columnIndexOfSid).toInt()
          val _tmpDefect_item: String
          _tmpDefect_item = _stmt.getText(_columnIndexOfDefectItem)
          val _tmpRepair_status: Int
          _tmpRepair_status = _stmt.getLong(_columnIndexOfRepairStatus).toInt()
          val _tmpCreate_time: Long?
          if (_stmt.isNull(_columnIndexOfCreateTime)) {
            _tmpCreate_time = null
          } else {
            _tmpCreate_time = _stmt.getLong(_columnIndexOfCreateTime)
          }
          val _tmpUpdate_time: Long?
          if (_stmt.isNull(_columnIndexOfUpdateTime)) {
            _tmpUpdate_time = null
          } else {
            _tmpUpdate_time = _stmt.getLong(_columnIndexOfUpdateTime)
          }
          // Positional constructor call: Did, Sid, defect_item, repair_status, create_time,
          // update_time.
          _result = Defect(_tmpDid,_tmpSid,_tmpDefect_item,_tmpRepair_status,_tmpCreate_time,_tmpUpdate_time)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the defects of one section, newest create_time first. The sid argument is a Long even
   * though Defect keeps Sid as an Int.
   */
  public override fun getDefectsBySection(sid: Long): List<Defect> {
    val _sql: String = "SELECT * FROM defect WHERE Sid = ? ORDER BY create_time DESC"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, sid)
        val _columnIndexOfDid: Int = getColumnIndexOrThrow(_stmt, "Did")
        val _columnIndexOfSid: Int = getColumnIndexOrThrow(_stmt, "Sid")
        val _columnIndexOfDefectItem: Int = getColumnIndexOrThrow(_stmt, "defect_item")
        val _columnIndexOfRepairStatus: Int = getColumnIndexOrThrow(_stmt, "repair_status")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "create_time")
        val _columnIndexOfUpdateTime: Int = getColumnIndexOrThrow(_stmt, "update_time")
        // Empty when the section has no defect rows; each row becomes one Defect built through its
        // constructor.
        val _result: MutableList<Defect> = mutableListOf()
        while (_stmt.step()) {
          val _item: Defect
          val _tmpDid: Int
          _tmpDid = _stmt.getLong(_columnIndexOfDid).toInt()
          val _tmpSid: Int
          _tmpSid = _stmt.getLong(_columnIndexOfSid).toInt()
          val _tmpDefect_item: String
          _tmpDefect_item = _stmt.getText(_columnIndexOfDefectItem)
          val _tmpRepair_status: Int
          _tmpRepair_status = _stmt.getLong(_columnIndexOfRepairStatus).toInt()
          val _tmpCreate_time: Long?
          if (_stmt.isNull(_columnIndexOfCreateTime)) {
            _tmpCreate_time = null
          } else {
            _tmpCreate_time = _stmt.getLong(_columnIndexOfCreateTime)
          }
          val _tmpUpdate_time: Long?
          if (_stmt.isNull(_columnIndexOfUpdateTime)) {
            _tmpUpdate_time = null
          } else {
            _tmpUpdate_time = _stmt.getLong(_columnIndexOfUpdateTime)
          }
          _item = Defect(_tmpDid,_tmpSid,_tmpDefect_item,_tmpRepair_status,_tmpCreate_time,_tmpUpdate_time)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds one standard code row by its text code, or returns null. The three flag columns turn
   * into true for any non-zero integer.
   */
  public override fun queryStandardById(code: String): ReportStandardCodeInfo? {
    val _sql: String = "SELECT * FROM ReportStandardCodeInfo WHERE code = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, code)
        val _columnIndexOfCode: Int = getColumnIndexOrThrow(_stmt, "code")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfScreenShoted: Int = getColumnIndexOrThrow(_stmt, "screenShoted")
        val _columnIndexOfClocked: Int = getColumnIndexOrThrow(_stmt, "clocked")
        val _columnIndexOfInputTexted: Int = getColumnIndexOrThrow(_stmt, "inputTexted")
        val _columnIndexOfDetailDescription: Int = getColumnIndexOrThrow(_stmt, "detailDescription")
        val _columnIndexOfSequence: Int = getColumnIndexOrThrow(_stmt, "Sequence")
        val _result: ReportStandardCodeInfo?
        if (_stmt.step()) {
          val _tmpCode: String
          _tmpCode = _stmt.getText(_columnIndexOfCode)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          val _tmpScreenShoted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfScreenShoted).toInt()
          _tmpScreenShoted = _tmp != 0
          val _tmpClocked: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfClocked).toInt()
          _tmpClocked = _tmp_1 != 0
          val _tmpInputTexted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfInputTexted).toInt()
          _tmpInputTexted = _tmp_2 != 0
          val _tmpDetailDescription: String
          _tmpDetailDescription = _stmt.getText(_columnIndexOfDetailDescription)
          val _tmpSequence: Int
          _tmpSequence = _stmt.getLong(_columnIndexOfSequence).toInt()
          // Constructor arguments follow the column order of the table: code, description, three
          // flags, detailDescription, Sequence.
          _result = ReportStandardCodeInfo(_tmpCode,_tmpDescription,_tmpScreenShoted,_tmpClocked,_tmpInputTexted,_tmpDetailDescription,_tmpSequence)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists all standard codes in ascending Sequence order. The ORDER BY names sequence in
   * lowercase, which still matches the Sequence column because SQLite column names are not
   * case-sensitive.
   */
  public override fun queryStandardCodeInfo(): List<ReportStandardCodeInfo> {
    val _sql: String = "SELECT `ReportStandardCodeInfo`.`code` AS `code`, `ReportStandardCodeInfo`.`description` AS `description`, `ReportStandardCodeInfo`.`screenShoted` AS `screenShoted`, `ReportStandardCodeInfo`.`clocked` AS `clocked`, `ReportStandardCodeInfo`.`inputTexted` AS `inputTexted`, `ReportStandardCodeInfo`.`detailDescription` AS `detailDescription`, `ReportStandardCodeInfo`.`Sequence` AS `Sequence` FROM ReportStandardCodeInfo ORDER BY sequence ASC"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<ReportStandardCodeInfo> = mutableListOf()
        while (_stmt.step()) {
          val _item: ReportStandardCodeInfo
          val _tmpCode: String
          // Fixed positions 0 to 6 follow the explicit SELECT list.
          _tmpCode = _stmt.getText(0)
          val _tmpDescription: String
          _tmpDescription = _stmt.getText(1)
          val _tmpScreenShoted: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(2).toInt()
          _tmpScreenShoted = _tmp != 0
          val _tmpClocked: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(3).toInt()
          _tmpClocked = _tmp_1 != 0
          val _tmpInputTexted: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(4).toInt()
          _tmpInputTexted = _tmp_2 != 0
          val _tmpDetailDescription: String
          _tmpDetailDescription = _stmt.getText(5)
          val _tmpSequence: Int
          _tmpSequence = _stmt.getLong(6).toInt()
          _item = ReportStandardCodeInfo(_tmpCode,_tmpDescription,_tmpScreenShoted,_tmpClocked,_tmpInputTexted,_tmpDetailDescription,_tmpSequence)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds the Slope record stored for a given videoPath, or null. Only the first matching row is
   * read.
   */
  public override fun querySlopeByPath(path: String): SlopeData? {
    val _sql: String = "SELECT * FROM Slope WHERE videoPath = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, path)
        val _columnIndexOfSdId: Int = getColumnIndexOrThrow(_stmt, "sdId")
        val _columnIndexOfPid: Int = getColumnIndexOrThrow(_stmt, "Pid")
        val _columnIndexOfSid: Int = getColumnIndexOrThrow(_stmt, "Sid")
        val _columnIndexOfVideoPath: Int = getColumnIndexOrThrow(_stmt, "videoPath")
        val _columnIndexOfZeroed: Int = getColumnIndexOrThrow(_stmt, "zeroed")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "createTime")
        val _result: SlopeData?
        if (_stmt.step()) {
          val _tmpSdId: Long
          _tmpSdId = _stmt.getLong(_columnIndexOfSdId)
          // Pid and Sid are nullable on SlopeData, so each is checked with isNull before getLong.
          val _tmpPid: Long?
          if (_stmt.isNull(_columnIndexOfPid)) {
            _tmpPid = null
          } else {
            _tmpPid = _stmt.getLong(_columnIndexOfPid)
          }
          val _tmpSid: Long?
          if (_stmt.isNull(_columnIndexOfSid)) {
            _tmpSid = null
          } else {
            _tmpSid = _stmt.getLong(_columnIndexOfSid)
          }
          val _tmpVideoPath: String
          _tmpVideoPath = _stmt.getText(_columnIndexOfVideoPath)
          val _tmpZeroed: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfZeroed).toInt()
          _tmpZeroed = _tmp != 0
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          // SlopeData is built positionally: sdId, Pid, Sid, videoPath, zeroed, createTime.
          _result = SlopeData(_tmpSdId,_tmpPid,_tmpSid,_tmpVideoPath,_tmpZeroed,_tmpCreateTime)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds the Slope record attached to a section id, or null. The lowercase sid in the SQL matches
   * the Sid column, and with several matches only the first row is used.
   */
  public override fun querySlopeBySid(sid: Long): SlopeData? {
    val _sql: String = "SELECT * FROM Slope WHERE sid = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, sid)
        val _columnIndexOfSdId: Int = getColumnIndexOrThrow(_stmt, "sdId")
        val _columnIndexOfPid: Int = getColumnIndexOrThrow(_stmt, "Pid")
        val _columnIndexOfSid: Int = getColumnIndexOrThrow(_stmt, "Sid")
        val _columnIndexOfVideoPath: Int = getColumnIndexOrThrow(_stmt, "videoPath")
        val _columnIndexOfZeroed: Int = getColumnIndexOrThrow(_stmt, "zeroed")
        val _columnIndexOfCreateTime: Int = getColumnIndexOrThrow(_stmt, "createTime")
        val _result: SlopeData?
        if (_stmt.step()) {
          val _tmpSdId: Long
          _tmpSdId = _stmt.getLong(_columnIndexOfSdId)
          val _tmpPid: Long?
          if (_stmt.isNull(_columnIndexOfPid)) {
            _tmpPid = null
          } else {
            _tmpPid = _stmt.getLong(_columnIndexOfPid)
          }
          val _tmpSid: Long?
          if (_stmt.isNull(_columnIndexOfSid)) {
            _tmpSid = null
          } else {
            _tmpSid = _stmt.getLong(_columnIndexOfSid)
          }
          val _tmpVideoPath: String
          _tmpVideoPath = _stmt.getText(_columnIndexOfVideoPath)
          val _tmpZeroed: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfZeroed).toInt()
          _tmpZeroed = _tmp != 0
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(_columnIndexOfCreateTime)
          _result = SlopeData(_tmpSdId,_tmpPid,_tmpSid,_tmpVideoPath,_tmpZeroed,_tmpCreateTime)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists every Slope record with no ORDER BY, so the order is whatever SQLite yields.
   */
  public override fun querySlopes(): List<SlopeData> {
    val _sql: String = "SELECT `Slope`.`sdId` AS `sdId`, `Slope`.`Pid` AS `Pid`, `Slope`.`Sid` AS `Sid`, `Slope`.`videoPath` AS `videoPath`, `Slope`.`zeroed` AS `zeroed`, `Slope`.`createTime` AS `createTime` FROM Slope"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<SlopeData> = mutableListOf()
        while (_stmt.step()) {
          val _item: SlopeData
          val _tmpSdId: Long
          // Positions 0 to 5 follow the explicit SELECT list: sdId, Pid, Sid, videoPath, zeroed,
          // createTime.
          _tmpSdId = _stmt.getLong(0)
          val _tmpPid: Long?
          if (_stmt.isNull(1)) {
            _tmpPid = null
          } else {
            _tmpPid = _stmt.getLong(1)
          }
          val _tmpSid: Long?
          if (_stmt.isNull(2)) {
            _tmpSid = null
          } else {
            _tmpSid = _stmt.getLong(2)
          }
          val _tmpVideoPath: String
          _tmpVideoPath = _stmt.getText(3)
          val _tmpZeroed: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(4).toInt()
          _tmpZeroed = _tmp != 0
          val _tmpCreateTime: Long
          _tmpCreateTime = _stmt.getLong(5)
          _item = SlopeData(_tmpSdId,_tmpPid,_tmpSid,_tmpVideoPath,_tmpZeroed,_tmpCreateTime)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every sensor sample for one sdId, sorted by distance from smallest to largest. Samples
   * with the same distance keep no defined order among themselves.
   */
  public override fun querySensorBysdId(sdId: Long): List<SensorData> {
    val _sql: String = "SELECT * FROM Sensor WHERE sdId = ? ORDER BY distance ASC"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, sdId)
        val _columnIndexOfSdId: Int = getColumnIndexOrThrow(_stmt, "sdId")
        val _columnIndexOfCurrentTime: Int = getColumnIndexOrThrow(_stmt, "currentTime")
        val _columnIndexOfVideoTime: Int = getColumnIndexOrThrow(_stmt, "videoTime")
        val _columnIndexOfPtzPitchAngle: Int = getColumnIndexOrThrow(_stmt, "ptzPitchAngle")
        val _columnIndexOfPtzRollAngle: Int = getColumnIndexOrThrow(_stmt, "ptzRollAngle")
        val _columnIndexOfCrawlPitchAngle: Int = getColumnIndexOrThrow(_stmt, "crawlPitchAngle")
        val _columnIndexOfCrawlRollAngle: Int = getColumnIndexOrThrow(_stmt, "crawlRollAngle")
        val _columnIndexOfCourseAngle: Int = getColumnIndexOrThrow(_stmt, "courseAngle")
        val _columnIndexOfDistance: Int = getColumnIndexOrThrow(_stmt, "distance")
        val _columnIndexOfAbsDistance: Int = getColumnIndexOrThrow(_stmt, "absDistance")
        // Empty when no sample has this sdId.
        val _result: MutableList<SensorData> = mutableListOf()
        while (_stmt.step()) {
          val _item: SensorData
          val _tmpSdId: Long
          _tmpSdId = _stmt.getLong(_columnIndexOfSdId)
          val _tmpCurrentTime: Long
          _tmpCurrentTime = _stmt.getLong(_columnIndexOfCurrentTime)
          val _tmpVideoTime: Long
          _tmpVideoTime = _stmt.getLong(_columnIndexOfVideoTime)
          val _tmpPtzPitchAngle: Double
          _tmpPtzPitchAngle = _stmt.getDouble(_columnIndexOfPtzPitchAngle)
          val _tmpPtzRollAngle: Double
          _tmpPtzRollAngle = _stmt.getDouble(_columnIndexOfPtzRollAngle)
          val _tmpCrawlPitchAngle: Double
          _tmpCrawlPitchAngle = _stmt.getDouble(_columnIndexOfCrawlPitchAngle)
          val _tmpCrawlRollAngle: Double
          _tmpCrawlRollAngle = _stmt.getDouble(_columnIndexOfCrawlRollAngle)
          val _tmpCourseAngle: Double
          _tmpCourseAngle = _stmt.getDouble(_columnIndexOfCourseAngle)
          val _tmpDistance: Double
          _tmpDistance = _stmt.getDouble(_columnIndexOfDistance)
          val _tmpAbsDistance: Double
          _tmpAbsDistance = _stmt.getDouble(_columnIndexOfAbsDistance)
          // SensorData is built positionally with the two times first, then the seven REAL values
          // in column order.
          _item = SensorData(_tmpSdId,_tmpCurrentTime,_tmpVideoTime,_tmpPtzPitchAngle,_tmpPtzRollAngle,_tmpCrawlPitchAngle,_tmpCrawlRollAngle,_tmpCourseAngle,_tmpDistance,_tmpAbsDistance)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the samples of one sdId recorded at or after its earliest zero-distance sample, sorted
   * by distance. With samples (time 100, distance 3), (200, 0), (300, 0) and (400, 2), the
   * subquery picks time 200, so the result is times 200, 300 and 400 in distance order 0, 0, 2. If
   * no sample has distance 0, the subquery yields NULL, the comparison is never true, and the list
   * is empty.
   */
  public override fun querySensorStartZeroBySdId(sdId: Long): List<SensorData> {
    // distance = 0 is an exact comparison on a REAL column. Only samples stored as exactly zero
    // mark the start point.
    val _sql: String =
        "SELECT * FROM Sensor WHERE sdId = ? \n" +
                "    AND currentTime >= (\n" +
                "        SELECT currentTime FROM Sensor \n" +
                "        WHERE sdId = ? AND distance = 0 \n" +
                "        ORDER BY currentTime ASC LIMIT 1\n" +
                "    ) \n" +
                "    ORDER BY distance ASC\n"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The same sdId fills both placeholders: the outer filter and the subquery.
        _stmt.bindLong(_argIndex, sdId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, sdId)
        val _columnIndexOfSdId: Int = getColumnIndexOrThrow(_stmt, "sdId")
        val _columnIndexOfCurrentTime: Int = getColumnIndexOrThrow(_stmt, "currentTime")
        val _columnIndexOfVideoTime: Int = getColumnIndexOrThrow(_stmt, "videoTime")
        val _columnIndexOfPtzPitchAngle: Int = getColumnIndexOrThrow(_stmt, "ptzPitchAngle")
        val _columnIndexOfPtzRollAngle: Int = getColumnIndexOrThrow(_stmt, "ptzRollAngle")
        val _columnIndexOfCrawlPitchAngle: Int = getColumnIndexOrThrow(_stmt, "crawlPitchAngle")
        val _columnIndexOfCrawlRollAngle: Int = getColumnIndexOrThrow(_stmt, "crawlRollAngle")
        val _columnIndexOfCourseAngle: Int = getColumnIndexOrThrow(_stmt, "courseAngle")
        val _columnIndexOfDistance: Int = getColumnIndexOrThrow(_stmt, "distance")
        val _columnIndexOfAbsDistance: Int = getColumnIndexOrThrow(_stmt, "absDistance")
        val _result: MutableList<SensorData> = mutableListOf()
        while (_stmt.step()) {
          val _item: SensorData
          val _tmpSdId: Long
          _tmpSdId = _stmt.getLong(_columnIndexOfSdId)
          val _tmpCurrentTime: Long
          _tmpCurrentTime = _stmt.getLong(_columnIndexOfCurrentTime)
          val _tmpVideoTime: Long
          _tmpVideoTime = _stmt.getLong(_columnIndexOfVideoTime)
          val _tmpPtzPitchAngle: Double
          _tmpPtzPitchAngle = _stmt.getDouble(_columnIndexOfPtzPitchAngle)
          val _tmpPtzRollAngle: Double
          _tmpPtzRollAngle = _stmt.getDouble(_columnIndexOfPtzRollAngle)
          val _tmpCrawlPitchAngle: Double
          _tmpCrawlPitchAngle = _stmt.getDouble(_columnIndexOfCrawlPitchAngle)
          val _tmpCrawlRollAngle: Double
          _tmpCrawlRollAngle = _stmt.getDouble(_columnIndexOfCrawlRollAngle)
          val _tmpCourseAngle: Double
          _tmpCourseAngle = _stmt.getDouble(_columnIndexOfCourseAngle)
          val _tmpDistance: Double
          _tmpDistance = _stmt.getDouble(_columnIndexOfDistance)
          val _tmpAbsDistance: Double
          _tmpAbsDistance = _stmt.getDouble(_columnIndexOfAbsDistance)
          _item = SensorData(_tmpSdId,_tmpCurrentTime,_tmpVideoTime,_tmpPtzPitchAngle,_tmpPtzRollAngle,_tmpCrawlPitchAngle,_tmpCrawlRollAngle,_tmpCourseAngle,_tmpDistance,_tmpAbsDistance)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every WifiConfig stored under this ssid as a list. The list is empty when none exists
   * and holds at most one row if ssid is the table key, as the update adapter's WHERE clause
   * suggests.
   */
  public override fun queryWifiConfig(ssid: String): List<WifiConfig> {
    val _sql: String = "SELECT * FROM WifiConfig WHERE ssid = ?"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, ssid)
        val _columnIndexOfSsid: Int = getColumnIndexOrThrow(_stmt, "ssid")
        val _columnIndexOfPassword: Int = getColumnIndexOrThrow(_stmt, "password")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfIp: Int = getColumnIndexOrThrow(_stmt, "ip")
        val _columnIndexOfDeviceType: Int = getColumnIndexOrThrow(_stmt, "deviceType")
        val _result: MutableList<WifiConfig> = mutableListOf()
        while (_stmt.step()) {
          val _item: WifiConfig
          val _tmpSsid: String
          _tmpSsid = _stmt.getText(_columnIndexOfSsid)
          // Password, ip and deviceType come back as null when stored as NULL. ssid and type are
          // read directly as non-null text.
          val _tmpPassword: String?
          if (_stmt.isNull(_columnIndexOfPassword)) {
            _tmpPassword = null
          } else {
            _tmpPassword = _stmt.getText(_columnIndexOfPassword)
          }
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpIp: String?
          if (_stmt.isNull(_columnIndexOfIp)) {
            _tmpIp = null
          } else {
            _tmpIp = _stmt.getText(_columnIndexOfIp)
          }
          val _tmpDeviceType: String?
          if (_stmt.isNull(_columnIndexOfDeviceType)) {
            _tmpDeviceType = null
          } else {
            _tmpDeviceType = _stmt.getText(_columnIndexOfDeviceType)
          }
          _item = WifiConfig(_tmpSsid,_tmpPassword,_tmpType,_tmpIp,_tmpDeviceType)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists all stored WifiConfig rows, in no particular order.
   */
  public override fun queryAllWifiConfigs(): List<WifiConfig> {
    val _sql: String = "SELECT `WifiConfig`.`ssid` AS `ssid`, `WifiConfig`.`password` AS `password`, `WifiConfig`.`type` AS `type`, `WifiConfig`.`ip` AS `ip`, `WifiConfig`.`deviceType` AS `deviceType` FROM WifiConfig"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<WifiConfig> = mutableListOf()
        while (_stmt.step()) {
          val _item: WifiConfig
          val _tmpSsid: String
          // Positions 0 to 4 follow the explicit SELECT list: ssid, password, type, ip,
          // deviceType.
          _tmpSsid = _stmt.getText(0)
          val _tmpPassword: String?
          if (_stmt.isNull(1)) {
            _tmpPassword = null
          } else {
            _tmpPassword = _stmt.getText(1)
          }
          val _tmpType: String
          _tmpType = _stmt.getText(2)
          val _tmpIp: String?
          if (_stmt.isNull(3)) {
            _tmpIp = null
          } else {
            _tmpIp = _stmt.getText(3)
          }
          val _tmpDeviceType: String?
          if (_stmt.isNull(4)) {
            _tmpDeviceType = null
          } else {
            _tmpDeviceType = _stmt.getText(4)
          }
          _item = WifiConfig(_tmpSsid,_tmpPassword,_tmpType,_tmpIp,_tmpDeviceType)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes the project with this Pid inside a write transaction. It returns how many rows the
   * delete changed, 0 when the id is unknown. Its sections, defects and slope records are not
   * removed by this statement.
   */
  public override fun deleteProjectById(pid: Long): Int {
    val _sql: String = "DELETE FROM project WHERE Pid = ?"
    val _result: Int = performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, pid)
        _stmt.step()
        // Reads the connection's change count for the statement that just ran. It must come
        // directly after step(), before anything else runs on the connection.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
    return _result
  }

  /**
   * Marks exactly one project as selected and clears the flag on all others in a single statement.
   * With projects 1, 2 and 3 and target 2, the flags become 0, 1 and 0. An unknown target leaves
   * every project at 0.
   */
  public override fun updateProjectState(targetPid: Long) {
    val _sql: String = "UPDATE project SET selected = CASE WHEN pid = ? THEN 1 ELSE 0 END"
    performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, targetPid)
        // One step() runs the whole UPDATE. The method returns nothing, so the number of changed
        // rows is not reported.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the selected flag of every project to the same value, 1 or 0.
   */
  public override fun updateProjAllSelected(isSelected: Boolean) {
    val _sql: String = "UPDATE project SET selected = ?"
    performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (isSelected) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the selected flag of every section in the table, across all projects, to 1 or 0.
   */
  public override fun updateSecAllSelected(isSelected: Boolean) {
    val _sql: String = "UPDATE section SET selected = ?"
    performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: Int = if (isSelected) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes one section by Sid and returns the change count, 0 when no section matched. Slope rows
   * tied to it remain until deleteSlopesBySectionIds removes them.
   */
  public override fun deleteSectionById(sid: Long): Int {
    val _sql: String = "DELETE FROM section WHERE Sid = ?"
    val _result: Int = performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, sid)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
    return _result
  }

  /**
   * Builds one DELETE with a placeholder for each id. For ids [4, 9, 12], appendPlaceholders
   * produces "?,?,?", giving DELETE FROM section WHERE Sid IN (?,?,?), and the loop binds 4, 9 and
   * 12 to parameters 1 to 3.
   */
  public override fun deleteSectionsByIds(sectionIds: List<Long>): Int {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM section WHERE Sid IN (")
    val _inputSize: Int = sectionIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _result: Int = performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Parameters are numbered from 1 in list order, so the count of bound values always equals
        // the placeholders added above.
        for (_item: Long in sectionIds) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
        // Returns the total removed. Ids with no matching section simply add nothing, so the
        // result can be smaller than the list size.
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
    return _result
  }

  /**
   * Marks exactly one section as selected and clears all others. There is no project filter, so
   * sections of every project are reset; target 5 among sections 4, 5 and 6 gives flags 0, 1 and
   * 0.
   */
  public override fun updateSectionsState(targetSid: Long) {
    val _sql: String =
        "UPDATE section SET selected = CASE WHEN sid = ? THEN 1 ELSE 0 END"
    performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, targetSid)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes one defect by Did, widened from Int, and returns how many rows were removed.
   */
  public override fun deleteDefectById(did: Int): Int {
    val _sql: String = "DELETE FROM defect WHERE Did = ?"
    val _result: Int = performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, did.toLong())
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
    return _result
  }

  /**
   * Deletes the standard code row with this text code and returns the change count.
   */
  public override fun deleteStandardById(code: String): Int {
    val _sql: String = "DELETE FROM ReportStandardCodeInfo WHERE code = ?"
    val _result: Int = performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, code)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
    return _result
  }

  /**
   * Empties the ReportStandardCodeInfo table and returns how many rows were removed, 0 when it was
   * already empty.
   */
  public override fun deleteStandardCodeAll(): Int {
    val _sql: String = "DELETE FROM ReportStandardCodeInfo"
    val _result: Int = performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
    return _result
  }

  /**
   * Deletes the Slope rows stored for a video path and returns the count. Sensor samples keyed by
   * those rows' sdId are not touched.
   */
  public override fun deleteSlopeByPath(path: String): Int {
    val _sql: String = "DELETE FROM Slope WHERE videoPath = ?"
    val _result: Int = performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, path)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
    return _result
  }

  /**
   * Deletes every Slope row whose Sid is in the list, using the same placeholder expansion as
   * deleteSectionsByIds. The lowercase sid matches the Sid column; rows with NULL Sid never match.
   */
  public override fun deleteSlopesBySectionIds(sectionIds: List<Long>): Int {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM Slope WHERE sid IN (")
    val _inputSize: Int = sectionIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _result: Int = performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds each id in order to parameters 1 to n, matching the placeholders.
        for (_item: Long in sectionIds) {
          _stmt.bindLong(_argIndex, _item)
          _argIndex++
        }
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
    return _result
  }

  /**
   * Deletes all sensor samples sharing one sdId and returns how many were removed. Compare
   * deleteSensor, which removes a single sample by sdId and currentTime.
   */
  public override fun deleteSensorBysdId(sdId: Long): Int {
    val _sql: String = "DELETE FROM Sensor WHERE sdId = ?"
    val _result: Int = performBlocking(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, sdId)
        _stmt.step()
        getTotalChangedRows(_connection)
      } finally {
        _stmt.close()
      }
    }
    return _result
  }

  /**
   * Reports no converter classes to be supplied from outside. DataConverters is instead created
   * directly as a field of each instance.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
