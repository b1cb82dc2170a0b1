/*
 * Observes the main view model's picture-measure value while the owner is alive and opens a
 * measurement dialog for the values 8, 9 and 10. When the diameter or water-level dialog ends, the
 * result text from the measure view model goes into the global OSD free text. That text is cleared
 * after the configured display time and then turned into a local defect.
 * addDefectToStandardProject builds a DefectItem on the current section. For a Simple Project it
 * saves the defect directly; otherwise it builds a standard-library defect form and opens the
 * defect entry dialog. The inclination dialog will not open while recording is active.
 */
package com.alratia.robot.ui.activitys.mainLifecycle

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent

import com.alratia.R
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.databinding.ActivityHmxmainBinding
import com.alratia.robot.model.DefectItem
import com.alratia.robot.model.MainDevOperatorLivedata
import com.alratia.robot.ui.activitys.HmxMainViewModel
import com.alratia.robot.ui.dialog.LocalDefectDialogFragment
import com.alratia.robot.ui.dialogs.picMeasure.MeasurePipeDiameterViewModel
import com.alratia.robot.ui.fragments.measure.HmxNewPipeDiameterMeasureFragment
import com.alratia.robot.ui.fragments.measure.InclinationMeasurementFragment
import com.alratia.robot.ui.fragments.measure.WaterLevelMeasurementFragment
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.HmxAbroadSharepreferenceUtil
import com.alratia.robot.utils.HmxAppUtil
import com.alratia.robot.utils.HmxConstant
import com.alratia.robot.utils.toast
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import com.licheedev.myutils.LogPlus

class LifecycleForPicMeasure(
    owner: LifecycleOwner,
    db: ActivityHmxmainBinding?,
    fragmentManager: FragmentManager,
    val model: HmxMainViewModel,
    val mMeasureModel: MeasurePipeDiameterViewModel?
) : LifecycleObserver {
    /**
     * own is the owner passed to LiveData.observe, so the observer stops when that owner is
     * destroyed.
     */
    private var own: LifecycleOwner = owner
    private var mFragmentManager: FragmentManager = fragmentManager
    private var binding: ActivityHmxmainBinding? = db

    /**
     * This is the only place the measurement observer is registered, so it depends on this object
     * being added to the owner's lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public fun onCreate() {
        //测量数据监听
        model.picMeasureLivedata.observe(own) {
            LogPlus.e("我来执行测量==>${it}")
            // Only 8, 9 and 10 are handled; any other value is just logged.
            when (it) {
                8 -> { //管径测量新的弹窗
                    HmxNewPipeDiameterMeasureFragment.newInstance().apply {
                        onEndOkCallBackCall = setOnEndOkCallBackCall@{
                            //结束测量添加OSD显示测量数据
                            HmxConstant.OSD_FREE_TEXT =
                                mMeasureModel?.mMeasureEndStrLiveData?.value ?: ""
                            //会话结束如果存在OSD，按显示时长将其删除
                            val second = HmxAbroadSharepreferenceUtil.getDisPlayime()
                            // The delay is the display time in seconds times 1000, so a setting of
                            // 5 clears the text after 5000 ms. If binding is null, no clear is
                            // scheduled.
                            binding?.root?.postDelayed({
                                HmxConstant.OSD_FREE_TEXT = ""
                            }, second * 1000L)

                            //本地缺陷添加
                            addDefectToStandardProject(
                                mMeasureModel?.mMeasureEndStrLiveData?.value ?: ""
                            )
                        }
                    }.show(mFragmentManager, "HmxNewPipeDiameterMeasureFragment")
                }
                // Unlike case 8, this case may open the defect dialog itself, and after showing
                // its dialog it can request a recording pause.
                9 -> { //水位高度测量新的弹窗
                    WaterLevelMeasurementFragment.newInstance().apply {
                        onEndOkCallBackCall = setOnEndOkCallBackCall@{
                            //结束测量添加OSD显示测量数据
                            HmxConstant.OSD_FREE_TEXT =
                                mMeasureModel?.mMeasureEndStrLiveData?.value ?: ""
                            //会话结束如果存在OSD，按显示时长将其删除
                            val second = HmxAbroadSharepreferenceUtil.getDisPlayime()
                            binding?.root?.postDelayed({
                                HmxConstant.OSD_FREE_TEXT = ""
                            }, second * 1000L)
                            //本地缺陷添加
                            val project = model.projectInfo.value
                            //非 Simple 项目且当前管段不为空时，显示缺陷录入弹窗
                            if (project?.standard != "Simple Project" && project?.currSection != null) {
                                LogPlus.e("水位高度==>$it")
                                // The picture path comes from the measure model's end-picture
                                // LiveData and may be null.
                                val fragment = LocalDefectDialogFragment.newInstance(mMeasureModel?.mMeasureEndPicPathLiveData?.value,it.toString())
                                fragment.onConfirmCallback = { back, defectItem ->
                                    defectItem?.let {
                                        model.updateDefectOSD(back,defectItem)
                                    }
                                }
                                fragment.show(mFragmentManager, "LocalDefectDialogFragment")
                                // Returning here skips addDefectToStandardProject, so in this
                                // branch the defect is only entered through the dialog.
                                return@setOnEndOkCallBackCall
                            }
                            // Reached for Simple projects, or when there is no current section.
                            addDefectToStandardProject(
                                mMeasureModel?.mMeasureEndStrLiveData?.value ?: ""
                            )
                        }
                    }.show(mFragmentManager, "WaterLevelMeasurementFragment")

                    //如果启动测量，判断是否需要暂停录像
                    val liveData = VideoPreviewStateLiveData.getInstance().value
                    //判断录像状态
                    if (liveData?.recordState == 0
                        && HmiSharePreferenceUtils.getSwitchAutoPause()
                    ) {
                        //启动测量时设置自动暂停
                        MainDevOperatorLivedata.getInstance().value = MainDevOperatorLivedata.getInstance().value?.copy(recordPauseOperator = true)
                    }
                }
                10 -> { //倾斜测量新的UI界面
                    // Here recordState 1 blocks the measurement, while case 9 checks recordState 0
                    // before pausing.
                    val value = model.videoInfo.value// 如果录制视频，先停止录制
                    if (value?.recordState == 1) {
                        toast(R.string.start_video_recording)
                        // This ends only the current emission; the observer stays registered.
                        return@observe
                    }
                    // Without a video filename, no dialog is shown.
                    model.videoInfo.value?.videoInfo?.videoFilename?.let { videoFilename ->
                        InclinationMeasurementFragment.newInstance(
                            videoFilename
                        ).show(mFragmentManager, "InclinationMeasurementFragment")
                    }
                }
            }
        }
    }

    /**
     * 添加缺陷到标准数据
     */
    private fun addDefectToStandardProject(string: String) {
        LogPlus.e("我来保存测量数据-==>${string},${mMeasureModel?.mMeasureEndPicPathLiveData?.value}")
        //保存OSD缺陷
        val currPicPath = mMeasureModel?.mMeasureEndPicPathLiveData?.value

        //测量的本地缺陷
        val videoPoi = model.cableT1Info.value?.let {
            // distanceNum is divided by 1000 before the relative point is subtracted and the
            // offset added. For example, 12500 with a point of 2.0 and an offset of 0.3 gives
            // 10.8, which is then converted to meters or feet for the project. If there is no
            // cable info, the position is 0.0.
            HmxAppUtil.getMeterOrFeetValueByProject(
                it.distanceNum / 1000.0 - HmxConstant.distance_Relative_Poi + HmxConstant.distance_Relative_Offset
            )
        } ?: 0.0
        // If there is no project, nothing is stored and no dialog opens.
        model.projectInfo.value?.apply {
            //一定构建缺陷信息并且存储
            val currDistance = HmxConstant.curRelativeDistance
            // recordTimeNum is multiplied by 1000, so 42 becomes 42000; a missing value gives 0.
            val recordTime = model.videoInfo.value?.recordTimeNum?.times(1000) ?: 0L
            // A Simple Project uses the measurement text itself as the defect code; other
            // standards use "BDB". The unit falls back to the project's unit when the section has
            // none.
            this.currSection?.currDefect = DefectItem(
                if (this.standard == "Simple Project") string else "BDB",
                null,
                "",
                string,
                null,
                null,
                recordTime,
                currDistance,
                "",
                "",
                "",
                "",
                this.currSection?.unitSelect ?: this.unitSelect
            )
            //Simple 不走描述
            if (this.standard == "Simple Project") {
                /*++++++++++++++++++++++++++++++++++++++++++++++++++Simple 缺陷项+++++++++++++++++++++++++++++++++++++++++++++++*/
                model.defectForm.value = null
                // defectForm is cleared first, so a Simple save carries no form. A missing picture
                // path is passed as an empty string.
                model.saveDefect(currPicPath ?: "")
                /*++++++++++++++++++++++++++++++++++++++++++++++++++Simple 缺陷项+++++++++++++++++++++++++++++++++++++++++++++++*/
            } else {
                /*++++++++++++++++++++++++++++++++++++++++++++++++++标准库 缺陷项+++++++++++++++++++++++++++++++++++++++++++++++*/
                //创建缺陷TableForm
                val defectForm = LibraryFactory.getAddDefectForm(
                    this.standard,
                    this.currSection?.videoId?.toString() ?: "",
                    "BD",
                    "BDB",
                    "",
                    "",
                    "pipeline",
                    this.language
                )
                //设置CODE
                defectForm?.itemList?.forEach {
                    // Only the position and remark fields are filled. If the factory returns null,
                    // the loop is skipped.
                    if (it.field == "position") {
                        it.value = videoPoi
                    }
                    if (it.field == "remark") {
                        it.value = string
                    }
                }
                //保存本地缺陷
                this.currSection?.currDefect?.comment = string
                // The same form goes both to the view model and onto the current defect, so the
                // dialog and the stored defect share it.
                model.defectForm.value = defectForm
                this.currSection?.currDefect?.defectForm = defectForm
                //显示缺陷录入弹窗
                val fragment = LocalDefectDialogFragment.newInstance(currPicPath,"")
                fragment.onConfirmCallback = { back, defectItem ->
                    defectItem?.let {
                        model.updateDefectOSD(back,defectItem)
                    }
                }
                // Confirming with a non-null item hands it to updateDefectOSD together with the
                // back flag.
                fragment.show(mFragmentManager, "LocalDefectDialogFragment")
                /*++++++++++++++++++++++++++++++++++++++++++++++++++标准库 缺陷项+++++++++++++++++++++++++++++++++++++++++++++++*/
            }
        }
    }
}
