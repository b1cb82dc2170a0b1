/*
 * Shares one observable holder for the current Project, created on the first get() call and
 * returned on every later call.
 */
package com.alratia.robot.utils

import androidx.lifecycle.MutableLiveData
import com.alratia.robot.helper.dao.Project

class ProjectLiveData : MutableLiveData<Project?>(){

    companion object {
        private var sInstance: ProjectLiveData? = null

        fun get(): ProjectLiveData {
            if (sInstance == null) {
                sInstance = ProjectLiveData()
            }
            return sInstance!!
        }
    }
}
