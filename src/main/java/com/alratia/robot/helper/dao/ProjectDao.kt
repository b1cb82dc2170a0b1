/*
 * Declares the Room queries used for projects, sections, defects, standard codes, slope and sensor
 * records and WiFi configurations. None of the methods are suspend functions, so each call blocks
 * the calling thread until SQLite returns. The current project and section are stored as an
 * isSelected flag on their rows. Table-wide updates clear or set that flag, and single-id updates
 * set it on one row. Inserts marked REPLACE overwrite a row with the same primary key, while plain
 * inserts keep Room's default abort-on-conflict behaviour.
 */
package com.alratia.robot.helper.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.alratia.robot.helper.WifiConfig

@Dao
interface ProjectDao {

    // 1. 基础 CRUD
    @Insert
    fun insertProject(project: Project): Long

    /**
     * Update matches the row by primary key and returns how many rows changed, so an object that
     * was never inserted gives 0 rather than an error.
     */
    @Update
    fun updateProject(project: Project):Int

    @Update
    fun updateSection(section: Section):Int

    /**
     * Sets the flag on one project without clearing the others, so keeping a single selection
     * needs updateProjAllSelected(false) first.
     */
    @Query("UPDATE Project SET isSelected = 1 WHERE pid = :targetPid")
    fun updateProjectState(targetPid: Long)

    /**
     * Has no WHERE clause, so it writes every Project row.
     */
    @Query("UPDATE Project SET isSelected = :isSelected")
    fun updateProjAllSelected(isSelected: Boolean)

    @Query("UPDATE Section SET isSelected = :isSelected")
    fun updateSecAllSelected(isSelected: Boolean)

    /**
     * Like updateProjectState, this leaves other sections selected unless
     * updateSecAllSelected(false) ran first.
     */
    @Query("UPDATE Section SET isSelected = 1 WHERE sid = :targetSid")
    fun updateSectionsState(targetSid: Long)

    /**
     * Delete matches by primary key and returns the number of rows removed, 0 when nothing
     * matched.
     */
    @Delete
    fun deleteSensor(data: SensorData):Int?
    @Delete
    fun deleteSlope(data: SlopeData):Int?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSensorData(info: SensorData): Long

    @Update
    fun updateSensorData(defect: SensorData):Int

    /**
     * REPLACE removes any row with the same primary key before inserting, so this also serves as
     * an upsert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSlopeData(info: SlopeData): Long

    @Update
    fun updateSlopeData(defect: SlopeData):Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertWifiConfig(info: WifiConfig): Long

    @Update
    fun updateWifiConfig(defect: WifiConfig):Int

    @Query("DELETE FROM Project WHERE pid = :pid")
    fun deleteProjectById(pid: Long): Int

    @Query("DELETE FROM Section WHERE sid = :sid")
    fun deleteSectionById(sid: Long): Int

    @Query("SELECT * FROM Project WHERE pid = :pid")
    fun getProjectById(pid: Long): Project?

    @Query("SELECT * FROM Project where isSelected=:selected")
    fun obtainProjectBySelected(selected: Boolean): List<Project>


    /**
     * Uses SQLite's default case-sensitive comparison, so "Bridge" and "bridge" count as different
     * names.
     */
    @Query("SELECT * FROM Project WHERE projectName = :projectName LIMIT 1")
    fun getProjectByName(projectName: String): Project?

    @Query("SELECT * FROM Project ORDER BY createTime DESC")
    fun getAllProjects(): List<Project>

    @Insert
    fun insertSection(section: Section): Long



    /**
     * Scoped by pid, so the same section name may exist once in each project.
     */
    @Query("SELECT * FROM Section WHERE pid = :pid AND sectionName = :sectionName LIMIT 1") // 加 LIMIT 1 更高效
    fun getSectionByName(sectionName: String, pid: Long): Section?

    @Query("SELECT * FROM Section WHERE pid = :pid AND isSelected = :selected LIMIT 1")
    fun querySectionSelected(pid: Long,selected: Boolean): Section?

    @Query("SELECT * FROM Section WHERE sid = :sid LIMIT 1")
    fun getSectionById(sid: Long): Section?

    @Query("SELECT * FROM Section WHERE pid = :pid ORDER BY createTime DESC")
    fun getSectionsByProject(pid: Long): List<Section>
    /**
     * Same rows as getSectionsByProject, oldest first.
     */
    @Query("SELECT * FROM Section WHERE pid = :pid ORDER BY createTime ASC")
    fun sectionsByProjectASC(pid: Long):List<Section>


    /**
     * Because of REPLACE, a Defect whose did already exists overwrites that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDefect(defect: Defect): Long

    @Update
    fun updateDefect(defect: Defect): Int

    @Query("DELETE FROM Defect WHERE did = :did")
    fun deleteDefectById(did: Int): Int

    @Query("SELECT * FROM Defect WHERE did = :did")
    fun getDefectById(did: Int): Defect?

    @Query("SELECT * FROM Defect WHERE sid = :sid ORDER BY createTime DESC")
    fun getDefectsBySection(sid: Long): List<Defect>
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertStandardCodeInfo(info: ReportStandardCodeInfo): Long

    @Query("DELETE FROM ReportStandardCodeInfo")
    fun deleteStandardCodeAll(): Int

    @Query("DELETE FROM ReportStandardCodeInfo WHERE code = :code")
    fun deleteStandardById(code: String): Int

    @Query("SELECT * FROM ReportStandardCodeInfo WHERE code = :code")
    fun queryStandardById(code: String): ReportStandardCodeInfo?

    @Query("SELECT MAX(sid) FROM Section")
    fun getSectionMaxSid(): Long


    @Query("SELECT * FROM ReportStandardCodeInfo ORDER BY code ASC")
    fun queryStandardCodeInfo(): List<ReportStandardCodeInfo>

    @Query("SELECT * FROM SlopeData WHERE filePath = :path LIMIT 1")
    fun querySlopeByPath(path: String): SlopeData?

    @Query("SELECT * FROM SlopeData WHERE sid = :sid LIMIT 1")
    fun querySlopeBySid(sid: Long): SlopeData?

    @Query("SELECT * FROM SlopeData ORDER BY createTime DESC")
    fun querySlopes(): List<SlopeData>

    /**
     * Newest first, all rows sharing the given sdId.
     */
    @Query("SELECT * FROM SensorData WHERE sdId = :sdId ORDER BY createTime DESC")
    fun querySensorBysdId(sdId: Long): List<SensorData>

    /**
     * Keeps only rows for sdId whose sdDataId, sdLeftValue and sdRightValue are all exactly zero,
     * ordered oldest first.
     */
    @Query("SELECT * FROM SensorData WHERE sdId = :sdId and sdDataId=0 and sdLeftValue=0 and sdRightValue=0 ORDER BY createTime ASC")
    fun querySensorStartZeroBySdId(sdId: Long): List<SensorData>


    @Query("DELETE FROM SensorData WHERE sdId = :sdId")
    fun deleteSensorBysdId(sdId: Long): Int

    @Query("DELETE FROM SlopeData WHERE filePath = :path")
    fun deleteSlopeByPath(path: String): Int

    /**
     * Substring match: "lab" finds "lab-5G" and "mylab". Results are sorted by higher priority
     * first, then newest within the same priority.
     */
    @Query("SELECT * FROM WifiConfig WHERE ssid LIKE '%' || :ssid || '%' ORDER BY priority DESC, createTime DESC")
    fun queryWifiConfig(ssid: String): List<WifiConfig>


    @Query("SELECT * FROM WifiConfig ORDER BY priority DESC, createTime DESC")
    fun queryAllWifiConfigs(): List<WifiConfig>

    /**
     * Room expands the list into one bind argument per id, so an empty list deletes nothing.
     */
    @Query("DELETE FROM Section WHERE sid IN (:sectionIds)")
    fun deleteSectionsByIds(sectionIds: List<Long>): Int
    /**
     * Removes slope rows by section id. The sections themselves are removed by
     * deleteSectionsByIds.
     */
    @Query("DELETE FROM SlopeData WHERE sid IN (:sectionIds)")
    fun deleteSlopesBySectionIds(sectionIds: List<Long>): Int
}
