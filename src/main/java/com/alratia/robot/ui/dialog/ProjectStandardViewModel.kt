/*
 * Holds a project type, starting at 0, and a Project that starts null, each as observable
 * LiveData.
 */
package com.alratia.robot.ui.dialog

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.alratia.robot.helper.dao.Project

class ProjectStandardViewModel : ViewModel() {
    val projectType = MutableLiveData<Int?>(0)
    val projet = MutableLiveData<Project?>()
}
