/*
 * Wraps ProjectDao with validation, timestamps and logging for projects and sections, and passes
 * the defect, standard-code, slope, sensor and WiFi calls straight through. The add methods return
 * codes instead of throwing: -1 for an empty name, -2 for a missing parent project, 0 for a
 * duplicate name, otherwise the row id from the insert. The current project and section are the
 * rows whose isSelected flag is set. querryProject and queryCurrentProjectWithSection read that
 * flag; the update*State and update*AllSelected methods write it. Each call blocks its thread,
 * because the DAO methods are synchronous.
 */
package com.alratia.robot.helper.dao

import android.util.Log

import com.alratia.robot.helper.WifiConfig

class ProjectRepository(private val projectDao: ProjectDao) {
    private  val TAG = "ProjectRepository"
    /**
     * Checks name uniqueness with a lookup before inserting. Adding a second project named "A"
     * returns 0 and writes nothing.
     */
    fun addProject(project: Project): Long {
        Log.d(TAG, "addProject: ")
        // 名称为空返回 -1，重名返回 0
        if (project.projectName.get().isNullOrEmpty()) {
            return -1
        }
        if (projectDao.getProjectByName(project.projectName.get() ?: "") != null) {
            return 0
        }
        project.createTime = System.currentTimeMillis()
        project.updateTime = System.currentTimeMillis()
        val result = projectDao.insertProject(project)
        // 同步数据库生成的pid到对象
        if (result > 0) {
            project.pid = result
        }
        return result
    }

    /**
     * Returns the pid already on the object rather than the DAO row count, so it returns the pid
     * even when no row matched.
     */
    fun updateProject(project: Project):Long {
        Log.d(TAG, "updateProject: ")
        project.updateTime = System.currentTimeMillis()
        projectDao.updateProject(project)
        return project.pid
    }

    fun deleteProject(pid: Long):Int {
        Log.d(TAG, "deleteProject:$pid")
        return projectDao.deleteProjectById(pid)
    }

    fun getProjectById(pid: Long): Project? {
        Log.d(TAG, "getProjectById: ")
        return projectDao.getProjectById(pid)

    }


    /**
     * Several projects can have isSelected set, because updateProjectState does not clear the
     * others. Among the selected rows, in the order SQLite returns them, it prefers the first with
     * a non-blank name. For pid 3 named " " and pid 5 named "Bridge" it returns pid 5. If every
     * name is blank it returns pid 3, and with nothing selected it returns null.
     */
    fun querryProject(): Project? {
        Log.d(TAG, "querryProject: ")
        val selectedProjects = projectDao.obtainProjectBySelected(true)
        val validSelected = selectedProjects.firstOrNull {
            !it.projectName.get().isNullOrBlank()
        }
        val result = validSelected ?: selectedProjects.firstOrNull()
        Log.d(
            TAG,
            "querryProject selected=${result?.pid}, name=${result?.projectName?.get()}, selectedCount=${selectedProjects.size}"
        )
        return result


    }


    /**
     * Returns null when no project is selected. Otherwise it stores the project's selected section
     * in currSection on the returned object, which is null when no section of that project is
     * selected.
     */
    fun queryCurrentProjectWithSection(): Project? {
        val project = querryProject() ?: return null
        val section = querySectionSelected(project.pid, true)
        Log.d(TAG,"queryCurrentProjectWithSection: pid=${project.pid}, section=${section?.sid}, sectionName=${section?.sectionName?.get()}")
        return project.apply {
            currSection = section
        }
    }

    fun getAllProjects(): List<Project> {
        Log.d(TAG, "getAllProjects: ")
        return projectDao.getAllProjects()
    }

    /**
     * The checks run in order. An empty name gives -1. A pid that is zero, negative or not found
     * gives -2. A name already used within the same project gives 0.
     */
    fun addSection(section: Section): Long {
        Log.d(TAG, "addSection: $section")
        if (section.sectionName.get().isNullOrEmpty()) return -1
        // 父项目必须存在
        if (section.pid <= 0 || projectDao.getProjectById(section.pid) == null) {
            Log.e(TAG, "addSection 失败:父项目不存在 pid=${section.pid}")
            return -2
        }
        if (projectDao.getSectionByName(section.sectionName.get() ?: "", section.pid)!=null) return 0
        section.updateTime = System.currentTimeMillis()
        section.createTime = System.currentTimeMillis()
        val result = projectDao.insertSection(section)
        // On success the row id becomes sid on the caller's object.
        if (result > 0) {
            section.sid =  result
        }
        Log.d(TAG, "addSection222:$result, $section")
        getSectionsByProject(section.pid)
        return result
    }


    fun querySectionSelected(pid:Long,selected: Boolean):Section?{
        Log.d(TAG, "querySectionSelected: ")
      val section=  projectDao.querySectionSelected(pid,selected)
        Log.d(
            TAG,
            "querySectionSelected result: pid=$pid, selected=$selected, sid=${section?.sid}, name=${section?.sectionName?.get()}"
        )
        return section

    }

    /**
     * Unlike updateProject, this returns the DAO row count, so 0 means no section with this sid
     * exists.
     */
    fun updateSection(section: Section):Long{
        Log.d(TAG, "updateSection: $section")
        section.updateTime = System.currentTimeMillis()
        val result = projectDao.updateSection(section)
        return result.toLong()

    }
    /**
     * Sets only the target section. Call updateSecAllSelected first to leave exactly one section
     * selected.
     */
    fun updateSectionsState(sid: Long){
        Log.d(TAG, "updateSectionsState: $sid")
        projectDao.updateSectionsState(sid)
    }
    /**
     * Sets only the target project. Call updateProjAllSelected first to leave exactly one project
     * selected.
     */
    fun updateProjectState(pid: Long){
        Log.d(TAG, "updateProjectState22: $pid")
        projectDao.updateProjectState(pid)
    }
    fun updateProjAllSelected() {
        projectDao.updateProjAllSelected(false)
    }
    fun updateSecAllSelected() {
        projectDao.updateSecAllSelected(false)
    }


    fun deleteSection(sid: Long):Int {
        Log.d(TAG, "deleteSection:$sid")
      return  projectDao.deleteSectionById(sid)
    }




    fun getMaxSid(): Long {
        return projectDao.getSectionMaxSid()
    }

    fun getSectionById(sid: Long): Section? {
        return projectDao.getSectionById(sid)
    }

    fun getSectionsByProject(pid: Long): List<Section> {
       val list= projectDao.getSectionsByProject(pid)
        Log.d(TAG, "getSectionsByProject:$pid,${list.size}")
        return list
    }
    fun sectionsByProjectASC(pid: Long): List<Section> {
       val list= projectDao.sectionsByProjectASC(pid)
        Log.d(TAG, "sectionsByProjectASC:${pid},${list.size}}")
        return list
    }


    /**
     * insertDefect replaces on conflict, so passing a defect whose did already exists overwrites
     * that row and also resets its createTime.
     */
    fun addDefect(defect: Defect): Long {
        defect.createTime = System.currentTimeMillis()
        defect.updateTime = System.currentTimeMillis()
        return projectDao.insertDefect(defect)
    }

    /**
     * Only updateTime is refreshed. createTime is written back with whatever value the object
     * holds.
     */
    fun updateDefect(defect: Defect): Int {
        defect.updateTime = System.currentTimeMillis()
        return projectDao.updateDefect(defect)
    }

    fun deleteDefect(did: Int): Int {
        return projectDao.deleteDefectById(did)
    }

    fun getDefectById(did: Int): Defect? {
        return projectDao.getDefectById(did)
    }

    fun getDefectsBySection(sid: Long): List<Defect> {
        return projectDao.getDefectsBySection(sid)
    }

    fun deleteStandardById(code: String) :Int{
        return projectDao.deleteStandardById(code)
    }
    fun queryStandardById(code: String):ReportStandardCodeInfo?{
        return projectDao.queryStandardById(code)
    }

    /**
     * 查询所有标准编码、按编码排序
     */
    fun queryStandardCodeInfos(): List<ReportStandardCodeInfo> {
        Log.d(TAG, "queryStandardCodeInfos: ")
        return projectDao.queryStandardCodeInfo()
    }

    /**
     * 保存单个标准编码信息、自动替换已存在记录
     */
    fun insertStandardCodeInfo(info:ReportStandardCodeInfo): Long{
        Log.d(TAG, "insertStandardCodeInfo: ")
       return projectDao.insertStandardCodeInfo(info)
    }

    /**
     * Empties the whole ReportStandardCodeInfo table; the deleted row count is discarded.
     */
    fun clearStandardCodeInfo(){
        Log.d(TAG, "clearStandardCodeInfo: ")
        projectDao.deleteStandardCodeAll()
    }

    /**
     * The slope, sensor and WiFi methods add no timestamps or checks. The createTime values their
     * queries sort by come from the caller.
     */
    fun insertSlopeData(info: SlopeData): Long {
        return projectDao.insertSlopeData(info)
    }

    fun updateSlopeData(defect: SlopeData): Int {
        return projectDao.updateSlopeData(defect)
    }
    fun querySlopeByPath(path: String): SlopeData? {
        return projectDao.querySlopeByPath(path)
    }
    fun querySlopes(): List<SlopeData> {
        return projectDao.querySlopes()
    }

    fun querySlopeBySid(sid: Long): SlopeData? {
        return projectDao.querySlopeBySid(sid)
    }
    fun deleteSlopeByPath(path: String): Int {
        return projectDao.deleteSlopeByPath(path)
    }
    fun deleteSlope(data: SlopeData): Int? {
        return projectDao.deleteSlope(data)
    }

    fun insertSensorData(info: SensorData): Long {
        return projectDao.insertSensorData(info)
    }

    fun updateSensorData(defect: SensorData): Int {
        return projectDao.updateSensorData(defect)
    }
    fun querySensorBySdId(sdId: Long): List<SensorData> {
        return projectDao.querySensorBysdId(sdId)
    }
    fun querySensorStartZeroBySdId(sdId: Long): List<SensorData> {
        return projectDao.querySensorStartZeroBySdId(sdId)
    }
    fun deleteSensorBySdId(sdId: Long): Int {
        return projectDao.deleteSensorBysdId(sdId)
    }
    fun deleteSensor(data: SensorData): Int? {
        return projectDao.deleteSensor(data)
    }

    fun insertWifiConfig(info: WifiConfig): Long {
        return projectDao.insertWifiConfig(info)
    }

    fun updateWifiConfig(defect: WifiConfig): Int {
        return projectDao.updateWifiConfig(defect)
    }
    /**
     * Matches ssid as a substring and lists higher-priority configurations first.
     */
    fun queryWifiConfig(ssid: String): List<WifiConfig> {
        return projectDao.queryWifiConfig(ssid)
    }
    fun queryAllWifiConfigs(): List<WifiConfig>  {
        return projectDao.queryAllWifiConfigs()
    }
}
