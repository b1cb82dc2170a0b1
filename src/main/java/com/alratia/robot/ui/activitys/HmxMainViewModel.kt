/*
 * Holds the main screen's state as LiveData and runs its background work in viewModelScope: saving
 * the current section and its recording, slope sensor collection, and capturing and saving
 * defects. Project state goes through projectInfo, and after currSection is changed the same
 * object is assigned back to projectInfo.value so observers are notified. Standard defects follow
 * a fixed sequence. updateDefectOSD(form) stores a PendingStandardDefect under a new request id,
 * waits one second, requests a picture and starts a 15 second timeout. Then a capture result or
 * the timeout reaches handleStandardDefectCaptureResult, which saves the defect and calls
 * finishStandardDefectRequest to clear the request. Only one standard request can be pending at a
 * time, and results carrying an old request id are ignored.
 */
package com.alratia.robot.ui.activitys

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.viewModelScope
import com.alratia.R
import com.alratia.T100.datas.GatorCablelInfoLiveData
import com.alratia.T100.datas.T100CrawlInfoLiveData
import com.alratia.T100.datas.video.VideoPreviewStateLiveData
import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.helper.ReportLibraryProjectStore
import com.alratia.robot.helper.dao.Project
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.helper.dao.SlopeData
import com.alratia.robot.model.DefectItem
import com.alratia.robot.model.MainCaptureDoneLiveData
import com.alratia.robot.model.MainDevOperatorLivedata
import com.alratia.robot.ui.helper.AddEventLiveData
import com.alratia.robot.utils.HmxAbroadSharepreferenceUtil
import com.alratia.robot.utils.HmxConstant
import com.alratia.robot.utils.OverlaySnapshot
import com.alratia.robot.utils.ProjectLiveData
import com.alratia.robot.utils.toast
import com.garnelio.robot.reportlibrary.form.Form
import com.licheedev.myutils.LogPlus
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HmxMainViewModel : ViewModel() {

    var isTwoDev = false

    /**
     * Job of the running slope flow: slopeCollection does nothing while it is active, and
     * stopSlopeCollection cancels it and sets it to null.
     */
    var slopeJob: Job? = null

    val mTwoBatterLiveData: MutableLiveData<Int> = MutableLiveData()

    val t100CrawlInfo: T100CrawlInfoLiveData = T100CrawlInfoLiveData.getInstance()
    /**
     * Refresh requests and cancels post System.nanoTime() instead of a fixed value, so every call,
     * even two in a row, posts a new value to observers.
     */
    private val _crawlerMotorCurrentRefreshRequest: MutableLiveData<Long> = MutableLiveData()
    val crawlerMotorCurrentRefreshRequest: LiveData<Long> = _crawlerMotorCurrentRefreshRequest
    private val _crawlerMotorCurrentRefreshCancel: MutableLiveData<Long> = MutableLiveData()
    val crawlerMotorCurrentRefreshCancel: LiveData<Long> = _crawlerMotorCurrentRefreshCancel
    private val _crawlerMotorCurrentConfirmedValue: MutableLiveData<Int> = MutableLiveData()
    val crawlerMotorCurrentConfirmedValue: LiveData<Int> = _crawlerMotorCurrentConfirmedValue
    val mNoDrumControl: MutableLiveData<Boolean> = MutableLiveData()
    val mNoLiftControl: MutableLiveData<Boolean> = MutableLiveData()
    val mPtzRollAngleLiveData: MutableLiveData<Float> = MutableLiveData()
    val mPtzPitchAngleLiveData: MutableLiveData<Float> = MutableLiveData()
    /**
     * These come from static accessors and are not created here, so other holders of the same
     * instances can see and change their values.
     */
    val addClicked = AddEventLiveData.get();
    val mainOperator = MainDevOperatorLivedata.getInstance()
    val photoPath = MainCaptureDoneLiveData.instance
    val projectInfo = ProjectLiveData.get()
    val videoInfo = VideoPreviewStateLiveData.getInstance()
    val defectForm = MutableLiveData<Form>()
    val cableT1Info = GatorCablelInfoLiveData.getInstance()

    val ptzCtrType = MutableLiveData<Int>()
    val picMeasureLivedata= MutableLiveData<Int>()

    // 当前坡度采集对应的数据记录
    private var activeSlope: SlopeData? = null

    // 缺陷 OSD 展示定时重置 Job
    private var defectDisplayJob: Job? = null
    /**
     * The OSD job waits STANDARD_DEFECT_OSD_READY_DELAY_MS before it asks for the picture; the
     * timeout job then posts a null-path result after STANDARD_DEFECT_CAPTURE_TIMEOUT_MS.
     */
    private var standardDefectCaptureTimeoutJob: Job? = null
    private var standardDefectOsdJob: Job? = null
    /**
     * Last request id handed out; nextStandardDefectRequestId advances it.
     */
    private var standardDefectRequestSequence: Long = 0L
    /**
     * Set while a standard defect request waits for its picture or its save; updateDefectOSD(form)
     * rejects new requests while it is not null.
     */
    private var pendingStandardDefect: PendingStandardDefect? = null
    /**
     * True while savePendingStandardDefect runs, so another result for the same request id that
     * arrives during the save is ignored.
     */
    private var standardDefectSaveInProgress = false

    /**
     * Everything a standard defect save needs, taken when the request starts, so the save goes to
     * the project and section that were current then and not to whatever is current when the
     * picture arrives.
     */
    data class PendingStandardDefect(
        val requestId: Long,
        val section: Section,
        val defect: DefectItem,
        val form: Form?,
        val project: Project
    )

    init {
        /**
         * Gives roll-angle observers an initial value of 0 instead of an unset LiveData.
         */
        mPtzRollAngleLiveData.value=0F
    }

    private val STANDARD_DEFECT_OSD_READY_DELAY_MS = 1_000L
    private val STANDARD_DEFECT_CAPTURE_TIMEOUT_MS = 15_000L

    fun requestCrawlerMotorCurrentRefresh() {
        _crawlerMotorCurrentRefreshRequest.value = System.nanoTime()
    }

    fun cancelCrawlerMotorCurrentRefresh() {
        _crawlerMotorCurrentRefreshCancel.value = System.nanoTime()
    }

    fun updateCrawlerMotorCurrent(value: Int) {
        _crawlerMotorCurrentConfirmedValue.value = value
    }

    /**
     * 保存管段信息
     *
     * 在 [viewModelScope] 中以 `Dispatchers.IO` 保存管段，并在有录像文件时完成录像记录。
     */
    fun saveSection() {
        // With no project or no current section, nothing is saved and nothing is logged.
        val project = projectInfo.value ?: return
        val section = project.currSection ?: return

        viewModelScope.launch(Dispatchers.IO) {
            val store = ReportLibraryProjectStore
            val info = videoInfo.value?.videoInfo
            val videoUrl = info?.videoFilename
            val distance = HmxConstant.curRelativeDistance

            if (videoUrl != null) {
                // The file name is added to the section before it is copied with the new finishDistance.
                section.videoPath.add(videoUrl)
            }

            val newSection = section.copy(finishDistance = distance)

            val saved = store.saveSection(newSection, project.language)
            // The recording is completed only when a video file name exists; otherwise completed
            // is false. A missing recordTimeNum is passed as 0.
            val completed = videoUrl?.let {
                store.completeRecording(project, newSection, it, distance, videoInfo.value?.recordTimeNum ?: 0L)
            } ?: false

            LogPlus.e("更新管段信息==$saved, 完成录像==$completed, section=$newSection")
        }
    }

    /**
     * 初始化项目信息
     */
    fun initProject() {
        // 用 conflate 合并快速变化，只关心最新云台类型
        ptzCtrType.asFlow()
            .conflate()
            .mapToPtzCommands(this@HmxMainViewModel)
            .onEach(ptzActionApplier())
            .launchIn(viewModelScope)
    }

    /**
     * 停止坡度采集任务
     */
    fun stopSlopeCollection() {
        // The project text is cleared at once, before any of the save or cleanup work starts.
        HmxConstant.show_Project_Info = ""
        val currentProject = projectInfo.value
        val section = currentProject?.currSection
        // The save uses the project and section read here, because currSection is set to null just
        // below.
        if (currentProject != null && section != null) {
            viewModelScope.launch(Dispatchers.IO) {
                stopSlopeCollectionSave(section, currentProject, this@HmxMainViewModel)
            }
        }

        // Assigning the same project back makes projectInfo post a value, so observers see that
        // the section was removed.
        val stopProject = projectInfo.value
        stopProject?.currSection = null
        projectInfo.value = stopProject

        // The job and the slope record are copied and the fields set to null first, so
        // slopeCollection can start a new run at once while the old one is cleaned up.
        val job = slopeJob
        val stopActiveSlope = activeSlope
        slopeJob = null
        activeSlope = null

        // 先取消协程，再在 IO 线程做清理
        job?.cancel()

        // 用快照变量传入 IO 线程执行清理
        if (job != null && stopActiveSlope != null) {
            viewModelScope.launch(Dispatchers.IO) {
                stopSlopeCollectionCleanup(job, stopActiveSlope)
            }
        }
    }


    fun slopeCollection(videoPath: String) {
        if (slopeJob?.isActive == true) {
            return
        }

        // 启动前先读取水印快照，读取失败时为 null
        val baseMark = runCatching { OverlaySnapshot.capture() }.onFailure {
            LogPlus.e("读取水印快照失败：${it.message}")
        }.getOrNull()

        val pid: Long? = projectInfo.value?.pid
        val sid: Long? = projectInfo.value?.currSection?.sid

        // pid and sid are null when no project or section is current. The record is kept in
        // activeSlope so stopSlopeCollection can pass it to the cleanup.
        val slopeTag = SlopeData(0, pid, sid, videoPath, false)
        this.activeSlope = slopeTag

        // Consecutive readings with equal comparativeInfo() are dropped, so insertSlopeSensorData
        // runs only on a change.
        slopeJob = flow {
            slopeCollectionBody(this, baseMark, slopeTag, videoPath, this@HmxMainViewModel)
        }.distinctUntilChanged { old, new ->
            old.comparativeInfo() == new.comparativeInfo()
        }.onEach {
            // flowOn comes after onEach, so the sensor body, the duplicate filter and this insert
            // all run on Dispatchers.IO.
            insertSlopeSensorData(it)
        }.flowOn(Dispatchers.IO)
            .launchIn(viewModelScope)
    }

    /**
     * 清理管段信息
     */
    fun clearSection() {
        val project = projectInfo.value
        project?.currSection = null
        // Assigning the same object back notifies observers of the cleared section.
        projectInfo.value = project
    }

    /**
     * 恢复当前工程（含当前管段）。
     *
     * 若没有当前工程，返回 null。
     */
    fun restoreCurrentProjectWithSection(): Project? = HmiUipAppConstants.getCurrentProject()

    /**
     * 更新缺陷信息：显示缺陷 OSD，并请求标准缺陷截图，截图完成后保存缺陷。
     *
     * 已有标准缺陷请求在处理时忽略本次请求。
     *
     * @param form 缺陷表单数据
     */
    fun updateDefectOSD(form: Form?) {
        // A null form keeps the previous defectForm, and that value is used as the fallback for
        // the pending request below.
        if (form != null) {
            defectForm.value = form
        }

        // Without a project, a current section and a current defect, nothing happens, and no OSD
        // is shown either.
        val currentProject = projectInfo.value ?: return
        val section = currentProject.currSection ?: return
        val defect = section.currDefect ?: return

        if (pendingStandardDefect != null) {
            LogPlus.w("标准缺陷截图仍在处理中，忽略重复请求")
            return
        }

        val requestId = nextStandardDefectRequestId()
        // The defect is copied, so later edits to section.currDefect do not change what this
        // request saves.
        pendingStandardDefect = PendingStandardDefect(
            requestId = requestId,
            section = section,
            defect = defect.copy(),
            form = form ?: defectForm.value,
            project = currentProject
        )
        // Set back to true only in finishStandardDefectRequest.
        addClicked.value = false
        LogPlus.e("缺陷信息==>$defect, captureRequestId=$requestId")

        // A previous OSD job is cancelled. After the delay, the job requests a picture only if
        // this request id is still the pending one.
        standardDefectOsdJob?.cancel()
        standardDefectOsdJob = viewModelScope.launch {
            delay(STANDARD_DEFECT_OSD_READY_DELAY_MS)
            if (pendingStandardDefect?.requestId != requestId) return@launch

            MainDevOperatorLivedata.takeStandardDefectPictureOperate(requestId)
            standardDefectCaptureTimeoutJob?.cancel()
            // If no result comes within 15 seconds, the request is treated as a failed capture: it
            // ends without a save, and a toast is shown.
            standardDefectCaptureTimeoutJob = viewModelScope.launch {
                delay(STANDARD_DEFECT_CAPTURE_TIMEOUT_MS)
                handleStandardDefectCaptureResult(
                    captureRequestId = requestId,
                    picturePath = null,
                    isTimeout = true
                )
            }
        }

        // The OSD text appears at once, while the picture request waits one second.
        showTimedDefectOsd(defect.defectOsd)
        return
    }

    private fun showTimedDefectOsd(displayText: String) {
        // The earlier timer is cancelled so it cannot clear the new text too soon.
        defectDisplayJob?.cancel()
        HmxConstant.show_Defect_Code = displayText
        // A stored value of 3 gives 3000 ms; 0 or a negative value is raised to 1, which gives
        // 1000 ms.
        val displayDelayMillis = HmxAbroadSharepreferenceUtil.getDisPlayime().coerceAtLeast(1) * 1000L
        defectDisplayJob = viewModelScope.launch {
            delay(displayDelayMillis)
            HmxConstant.show_Defect_Code = ""
        }
    }

    fun onStandardDefectCaptureResult(requestId: Long, picPath: String?) {
        // The result is handled in viewModelScope, which runs on the main thread by default, so
        // the pending fields are changed on one thread.
        viewModelScope.launch {
            handleStandardDefectCaptureResult(
                captureRequestId = requestId,
                picturePath = picPath,
                isTimeout = false
            )
        }
    }

    internal suspend fun handleStandardDefectCaptureResult(
        captureRequestId: Long,
        picturePath: String?,
        isTimeout: Boolean
    ) {
        val pending = pendingStandardDefect
        // A result is ignored when no request is pending, when its id belongs to an older request,
        // or when a save is already in progress.
        if (pending == null || pending.requestId != captureRequestId || standardDefectSaveInProgress) {
            LogPlus.w("忽略过期的标准缺陷截图结果, captureRequestId=$captureRequestId")
            return
        }

        standardDefectCaptureTimeoutJob?.cancel()
        standardDefectCaptureTimeoutJob = null

        // A null or blank path, which includes every timeout, ends the request as a failure
        // without saving.
        if (picturePath.isNullOrBlank()) {
            val reason = if (isTimeout) "截图等待超时" else "截图失败"
            LogPlus.e("$reason, captureRequestId=$captureRequestId")
            finishStandardDefectRequest(pending, saveSuccess = false)
            return
        }

        standardDefectSaveInProgress = true
        // Cancellation is rethrown so the coroutine still stops; any other exception counts as a
        // failed save.
        val saveSuccess = try {
            savePendingStandardDefect(pending, picturePath)
        } catch (ex: CancellationException) {
            throw ex
        } catch (ex: Exception) {
            LogPlus.e("保存标准缺陷失败, captureRequestId=$captureRequestId, error=$ex")
            false
        }
        finishStandardDefectRequest(pending, saveSuccess)
    }

    private suspend fun savePendingStandardDefect(
        pending: PendingStandardDefect,
        picturePath: String
    ): Boolean {
        // For example, a recordTimeNum of 12 becomes a videoTimestamp of 12000; with no video info
        // it is 0.
        val videoTime = (videoInfo.value?.recordTimeNum ?: 0L) * 1000
        val newDefect: DefectItem = pending.defect.copy(
            photoPath = picturePath,
            videoTimestamp = videoTime,
            distantion = HmxConstant.curRelativeDistance,
            distanceStorageUnit = "m"
        )
        newDefect.defectForm = pending.form

        val saved = withContext(Dispatchers.IO) {
            // The picture form model is saved only after the defect is saved, and its result does
            // not change the value returned.
            val success = ReportLibraryProjectStore.saveDefect(pending.project, pending.section, newDefect)
            if (success) {
                ReportLibraryProjectStore.saveDefectPicFormModel(
                    section = pending.section,
                    newDefect = newDefect,
                    picturePath = picturePath,
                    language = pending.project.language
                )
            }
            success
        }

        // The defect is added to the in-memory list only after the store reports success. This
        // runs back on the calling context, not on IO.
        if (saved) {
            pending.section.defectList.add(newDefect)
        }
        return saved
    }

    private fun finishStandardDefectRequest(pending: PendingStandardDefect, saveSuccess: Boolean) {
        // Does nothing unless this request is still the pending one, so a finished or replaced
        // request cannot clear newer state.
        if (pendingStandardDefect?.requestId != pending.requestId) return

        pendingStandardDefect = null
        standardDefectSaveInProgress = false
        standardDefectCaptureTimeoutJob?.cancel()
        standardDefectCaptureTimeoutJob = null
        standardDefectOsdJob?.cancel()
        standardDefectOsdJob = null

        // currDefect is kept after a failure, so the same defect can be requested again.
        if (saveSuccess) {
            pending.section.currDefect = null
        }
        addClicked.value = true

        // Observers are notified only if the section that was saved is still the current one,
        // matched by sid.
        projectInfo.value?.currSection?.let { currSection ->
            if (currSection.sid == pending.section.sid) {
                projectInfo.value = projectInfo.value
            }
        }

        if (!saveSuccess) {
            toast(R.string.aaasave_failed)
        }
    }

    private fun nextStandardDefectRequestId(): Long {
        // Ids start at 1, go up by one, and wrap from Long.MAX_VALUE back to 1, so an id is never
        // 0 or negative.
        standardDefectRequestSequence = if (standardDefectRequestSequence == Long.MAX_VALUE) {
            1L
        } else {
            standardDefectRequestSequence + 1L
        }
        return standardDefectRequestSequence
    }

    /**
     * 更新缺陷信息（带照片路径）
     *
     * @param form 缺陷表单数据
     * @param picPath 刚拍摄的照片路径
     */
    fun updateDefectOSD(form: Form?, picPath: String) {
        // Unlike the one-argument version, this skips the pending request, the delay and the
        // timeout, and saves with the given picture path at once.
        if (form != null) {
            defectForm.value = form
        }

        val currentProject = projectInfo.value ?: return
        val section = currentProject.currSection ?: return
        val defect = section.currDefect ?: return

        // 显示缺陷 OSD
        showTimedDefectOsd(defect.defectOsd)

        // 保存缺陷
        saveDefect(picPath)
    }

    /**
     * 保存缺陷
     *
     *  1. 从 videoInfo 获取时间戳，并取当前相对距离
     *  2. 组装 DefectItem（含 defectForm 表单引用 + 照片路径）
     *  3. 在 [viewModelScope] 中异步保存
     *
     * @param picPath 缺陷照片路径
     */
    fun saveDefect(picPath: String) {
        val currentProject = projectInfo.value ?: return
        val section = currentProject.currSection ?: return

        val videoInfoItem = videoInfo.value
        val videoTime = (videoInfoItem?.recordTimeNum ?: 0L) * 1000
        val senorDistance = HmxConstant.curRelativeDistance
        // Returns quietly if there is no current defect. The copy takes its form from the latest
        // defectForm value.
        val currentDefectItem = section.currDefect ?: return

        // 组装最终缺陷数据（含表单引用）
        val newDefect = currentDefectItem.copy(
            photoPath = picPath,
            videoTimestamp = videoTime,
            distantion = senorDistance,
            distanceStorageUnit = "m"
        )
        newDefect.defectForm = defectForm.value

        // 异步保存（使用 viewModelScope，ViewModel 销毁时自动取消）
        addClicked.value = false

        viewModelScope.launch {
            saveDefectSave(section, newDefect, currentDefectItem, this@HmxMainViewModel, currentProject)
        }
    }

    /**
     * 开启自动 WiFi 连接
     *
     * 使用 viewModelScope 协程，ViewModel 清理时自动取消。
     */
    fun autoConnectWifi() {
        // Runs the WiFi task on Dispatchers.IO in viewModelScope, so it is cancelled when the
        // ViewModel is cleared.
        viewModelScope.launch(Dispatchers.IO) {
            autoConnectWifiTask()
        }
    }
}
