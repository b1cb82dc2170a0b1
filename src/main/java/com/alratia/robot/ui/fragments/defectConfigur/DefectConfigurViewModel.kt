/*
 * Holds the state of a defect configuration screen as LiveData: the defect item, standard code
 * info, title, comment and meter counter, plus several shared singleton LiveData objects.
 * saveCodeInfo reads the current info on an IO coroutine, inserts it through dbHelper, and then
 * hands the returned row id to the caller on the main thread.
 */
package com.alratia.robot.ui.fragments.defectConfigur

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.helper.dao.ReportStandardCodeInfo
import com.alratia.robot.model.DefectItem
import com.alratia.robot.model.MainCaptureDoneLiveData
import com.alratia.robot.model.MainDevOperatorLivedata
import com.alratia.robot.ui.helper.AddEventLiveData
import com.alratia.robot.utils.ProjectLiveData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DefectConfigurViewModel : ViewModel() {
    val defectItem = MutableLiveData<DefectItem>()
    val info=MutableLiveData<ReportStandardCodeInfo>()
    val projectInfo = ProjectLiveData.get()
    val cableT1Info = GatorCablelInfoLiveData.getInstance()
    val addClicked = AddEventLiveData.get()
    val mainDevOperator = MainDevOperatorLivedata.getInstance()
    val titleTxt= MutableLiveData<String>()
    val videoInfo = VideoPreviewStateLiveData.getInstance()
    val photoPath = MainCaptureDoneLiveData.instance
    val commentText=MutableLiveData<String>()
    /**
     * Starts at "0.0", so observers get a value before anything is posted.
     */
    val metercounter: MutableLiveData<String> = MutableLiveData<String>("0.0")

    /**
     * The callback fires only when info holds a value. If info is null, nothing is inserted and
     * the callback is never called. Because the launch is tied to viewModelScope, clearing the
     * ViewModel cancels it.
     */
    fun saveCodeInfo(onSaveResultCallback:((rowId: Long) -> Unit)) {
        viewModelScope.launch(Dispatchers.IO) {
            // This takes a one-time snapshot, so a later change to info does not affect this save.
            val codeInfo=info.value
            if(codeInfo != null){
                val rowId=HmiUipAppConstants.dbHelper.insertStandardCodeInfo(codeInfo)
                // The code switches back to Main so that the callback can touch views.
                withContext(Dispatchers.Main) {
                    onSaveResultCallback(rowId)
                }
            }
        }
    }
}
