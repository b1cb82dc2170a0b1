/*
 * Prepares the defect code templates for the defect type screen. initData reads the cached list
 * from shared preferences and empties it when it holds the marker text. It then tops the list up
 * to 15 entries by inserting placeholder rows into the repository. Finally it writes the list back
 * to preferences and posts it to defectTypeList.
 */
package com.alratia.robot.ui.fragments.defectConfigur

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.alratia.R
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.robot.base.BaseApplication
import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.helper.dao.ProjectRepository
import com.alratia.robot.helper.dao.ReportStandardCodeInfo
import com.alratia.robot.model.DefectItem
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.google.gson.reflect.TypeToken
import com.licheedev.myutils.LogPlus
import kotlinx.coroutines.launch

class DefectTypeListViewModel : ViewModel() {


    val defectItem: MutableLiveData<DefectItem> = MutableLiveData()
    val codeInfo = MutableLiveData<String>()
    val cableT1Info = GatorCablelInfoLiveData.getInstance()
    val videoInfo = VideoPreviewStateLiveData.getInstance()

    /**
     * Read from HmiUipAppConstants on first access and then kept for this ViewModel's lifetime.
     */
    val dbHelper: ProjectRepository by lazy {
        HmiUipAppConstants.dbHelper
    }

    val defectTypeList: MutableLiveData<MutableList<ReportStandardCodeInfo>> =
        MutableLiveData()
    val TAG = javaClass.simpleName
    fun initData() {
        viewModelScope.launch {
            val cableTypeToken = object : TypeToken<MutableList<ReportStandardCodeInfo>>() {}.type
            // A stored value that Gson parses to null, such as an empty string, becomes an empty
            // list, so the loop below builds all 15 entries.
            val defectCodeList =
                    BaseApplication.mGson.fromJson<MutableList<ReportStandardCodeInfo>>(
                        HmiSharePreferenceUtils.getDamagedTemplate(),
                        cableTypeToken
                    ) ?: mutableListOf()


            // The marker is searched for in the re-serialized list, so it matches in any field of
            // any entry; the repository table is cleared along with the list.
            val standardCombinct = BaseApplication.mGson.toJson(defectCodeList)
            // 缓存的缺陷数据中包含“裂痕测量”时清空后重新缓存
            if (standardCombinct.contains("裂痕测量")) {
                dbHelper.clearStandardCodeInfo()
                defectCodeList.clear()
            }
            // Numbering continues from the cached size, so with 3 cached entries the new ones get
            // sequence 4 through 15.
            var index = defectCodeList.size
            LogPlus.e("缺陷数据==>${index}")
            while ((defectCodeList.size < 15)) {
                index += 1
                // Walks a 5-by-3 grid column first: indexes 1 to 5 give codes 1, 4, 7, 10, 13,
                // indexes 6 to 10 give 2, 5, 8, 11, 14, and index 15 gives 3 + 4*3 = 15.
                var standardCombine = ((index - 1) / 5 + 1) + (index - 1) % 5 * 3
                val static = if (index == 15) {
                    ReportStandardCodeInfo(
                        standardCombine.toString(),
                        BaseApplication.context().getString(R.string.aaaFreeText), true, true, true, sequence = index
                    )

                } else {
                    ReportStandardCodeInfo(
                        standardCombine.toString(),
                        BaseApplication.context().getString(R.string.aaaUnassigned), sequence = index
                    )
                }

                val success = dbHelper.insertStandardCodeInfo(static)
                // Only rows the repository reports as inserted join the list, so the loop keeps
                // going until the list holds 15 entries.
                if (success > 0) defectCodeList.add(static)

            }
            // 保存最新的缺陷数据
            val json = BaseApplication.mGson.toJson(defectCodeList)
            HmiSharePreferenceUtils.setDamagedTemplate(json)
            defectTypeList.postValue(defectCodeList)
            Log.d(TAG, "initData: ${BaseApplication.mGson.toJson(defectCodeList)}")
        }
    }


}
