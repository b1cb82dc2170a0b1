/*
 * Holds app-wide shared state for projects and recording paths. It reads the controller type from
 * preferences once, and lazily builds a ProjectRepository over the Room-style project DAO. It
 * exposes the current project and section from ProjectLiveData. setRECORD_PATH derives the
 * recording folder from those and copies it into OutInterface, so RECORD_PATH_NAME stays
 * "Project/" until that method runs.
 */
package com.alratia.robot.common

import com.alratia.robot.base.BaseApplication
import com.alratia.robot.helper.ProjectDatabase
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.helper.dao.ProjectRepository
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.model.OutInterface
import com.alratia.robot.utils.removeUnwant
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.ProjectLiveData
import com.alratia.robot.utils.TimeUtil

class HmiUipAppConstants {
    companion object {
        const val SIMPLE_PROJECT: String = "Simple Project";
        /**
         * Read once when the companion object is first initialised, so later preference changes
         * show up only if this var is reassigned.
         */
        var ControllerType= HmiSharePreferenceUtils.getControllerType()
        var RECORD_PATH_NAME: String = "Project/"
        /**
         * The database is opened on first access only, and Kotlin's default lazy mode makes that
         * initialisation synchronized.
         */
        val dbHelper: ProjectRepository by lazy {
            val projectDao =
                ProjectDatabase.getInstance(BaseApplication.context()).projectDao()
            return@lazy ProjectRepository(projectDao)
        }

        fun getCurrentProject(): Project? {
            return ProjectLiveData.get().value;
        }
        fun getCurrentSection(): Section? {
            return getCurrentProject()?.currSection
        }
        /**
         * The JvmName keeps this getter from clashing with the getCurrentProject function on the
         * JVM.
         */
        val currentProject: Project? @JvmName("currentProject") get() = getCurrentProject()
        val currentSection: Section? @JvmName("currentSection") get() = getCurrentSection()
        @JvmName("obtainDbHelper") fun getDbHelper(): ProjectRepository = dbHelper


        fun setRECORD_PATH(): String {
            val pj = getCurrentProject()
            val sct = pj?.currSection
            val projectName = pj?.projectName?.get()?.removeUnwant();
            val sectionNmme = sct?.sectionName?.get()?.removeUnwant()
            val projectId = pj?.pid;
            val sectionId = sct?.pid;
            // Both trimmed names must be non-empty and the ids must match, so project "A" with
            // section "B" gives "Project/A/B/". Anything else falls back to a folder named by
            // TimeUtil.timeDate.
            if (!projectName.isNullOrEmpty() && !sectionNmme.isNullOrEmpty() && (projectId == sectionId)) {
                RECORD_PATH_NAME = "Project/${projectName}/${sectionNmme}/"
                // Record and capture output share one folder in OutInterface.
                OutInterface.RECORD_PATH_NAME = RECORD_PATH_NAME
                OutInterface.CAPTURE_PATH_NAME = RECORD_PATH_NAME
            } else {
                RECORD_PATH_NAME =
                    "Project/${TimeUtil.timeDate}/"
                OutInterface.RECORD_PATH_NAME = RECORD_PATH_NAME
                OutInterface.CAPTURE_PATH_NAME = RECORD_PATH_NAME
            }
            return RECORD_PATH_NAME;

        }

    }
}
