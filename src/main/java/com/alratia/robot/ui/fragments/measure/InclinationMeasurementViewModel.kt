/*
 * Holds the slope chart's display switches and the measurement points it draws, and loads those
 * points for one video. The switch and tolerance values start from saved preferences. A caller
 * sets videoPath and then calls readSlopeFromDb. That call reads slope data on the IO dispatcher:
 * first from the CSV for the path, otherwise from the database record. It finds the matching
 * section, turns the sensor readings into points, and publishes section and measurePoints on the
 * main thread. loadSampleData replaces measurePoints with a fixed demo series.
 */
package com.alratia.robot.ui.fragments.measure

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.alratia.robot.common.HmiUipAppConstants
import com.alratia.robot.helper.ReportLibraryProjectStore
import com.alratia.robot.helper.dao.Section
import com.alratia.robot.ui.views.PipelineGradientView
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.SlopeCsv
import com.alratia.robot.utils.toast
import com.licheedev.myutils.LogPlus

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 坡度测量 ViewModel
 *
 * 负责管理坡度测量图表中各种显示开关的状态和数据。
 */
class InclinationMeasurementViewModel : ViewModel() {

    /**
     * 是否显示坡度曲线
     *
     * @update 读取 [HmiSharePreferenceUtils] 中保存的值
     */
    val showCurve = MutableLiveData(HmiSharePreferenceUtils.getSlopeShowCurve())

    /**
     * 是否显示允许坡度范围
     *
     * @update 读取 [HmiSharePreferenceUtils] 中保存的值
     */
    val showTolerance = MutableLiveData(HmiSharePreferenceUtils.getSlopeShowTolerance())

    /**
     * 是否显示网格
     *
     * @update 读取 [HmiSharePreferenceUtils] 中保存的值
     */
    val showGrid = MutableLiveData(HmiSharePreferenceUtils.getSlopeShowGrid())

    /**
     * 是否显示百分比坡度
     *
     * @update 读取 [HmiSharePreferenceUtils] 中保存的值
     */
    val showPercent = MutableLiveData(HmiSharePreferenceUtils.getSlopeShowPercent())

    /**
     * 是否显示高度
     *
     * @update 读取 [HmiSharePreferenceUtils] 中保存的值
     */
    val showHeight = MutableLiveData(HmiSharePreferenceUtils.getSlopeShowHeight())

    /**
     * 坡度测量允差偏移量
     *
     * @update 读取 [HmiSharePreferenceUtils] 中保存的值
     */
    val toleranceOffset = MutableLiveData(HmiSharePreferenceUtils.getSlopeToleranceOffset())

    /** 允差是否已经转换过 */
    var toleranceConverted = false

    /** 坡度测量数据点 */
    val measurePoints = MutableLiveData<List<PipelineGradientView.MeasurePoint>>()
    /**
     * Path of the video whose slope data is loaded; readSlopeFromDb reads it once at start, and a
     * null value becomes an empty string through orEmpty.
     */
    val videoPath = MutableLiveData<String>()
    /** 当前坡度数据对应的管段 */
    val section = MutableLiveData<Section>()
    /**
     * The read in progress, kept so that each new readSlopeFromDb call can cancel the one before
     * it.
     */
    private var slopeReadJob: Job? = null

    /**
     * 按视频路径读取坡度数据（优先读取 CSV，否则查询数据库），转成 measurePoints
     */
    fun readSlopeFromDb() {
        // The repository is taken on the calling thread before the coroutine starts, and the same
        // instance is later passed to slopeToPoint.
        val dbHelper = HmiUipAppConstants.dbHelper
        // Cancelling first stops an older, slower read from publishing its result after a newer
        // one.
        slopeReadJob?.cancel()
        slopeReadJob = viewModelScope.launch(Dispatchers.IO) {
            try {
                val currentPath = videoPath.value.orEmpty()
                val points = SlopeCsv.read(currentPath)
                // The database is queried only when the CSV gave no readings, so slope is always
                // null whenever CSV points exist.
                val slope = if (points == null) dbHelper.querySlopeByPath(currentPath) else null
                // The project comes from the slope record's pid; it falls back to currentProject
                // when there is no record, no pid, or no project for that pid.
                val sectionProject = slope?.pid?.let { ReportLibraryProjectStore.getProject(it) }
                    ?: HmiUipAppConstants.currentProject
                // With CSV data the section is found by scanning the sections of every project for
                // the first one whose videoPath contains the current path.
                val currentSection = if (points != null) {
                    ReportLibraryProjectStore.getProjects().asSequence()
                        .flatMap { ReportLibraryProjectStore.getSections(it).asSequence() }
                        .firstOrNull { it.videoPath.contains(currentPath) }
                } else if (sectionProject != null) {
                    // With database data, a section matches when either its sid or its videoId
                    // equals the slope record's sid.
                    ReportLibraryProjectStore.getSections(sectionProject)?.firstOrNull { section ->
                        section.sid == slope?.sid || section.videoId == slope?.sid
                    }
                } else {
                    null
                }
                // Points come from the CSV readings first, then from the database sensor rows. If
                // neither exists the result is an empty list, so observers get an empty chart
                // rather than null.
                val measurePoints = points?.sensorToPoints()
                    ?: slope?.slopeToPoint(dbHelper)
                    ?: arrayListOf()
                // LiveData.value may only be set on the main thread; section is set before the
                // points that belong to it.
                withContext(Dispatchers.Main) {
                    this@InclinationMeasurementViewModel.section.value = currentSection
                    this@InclinationMeasurementViewModel.measurePoints.value = measurePoints
                }
            } catch (e: CancellationException) {
                // This is the JVM type behind coroutine cancellation, so rethrowing it keeps the
                // Exception branch below from swallowing a cancel.
                throw e
            } catch (e: Exception) {
                // On any other failure the error is logged, section and points are cleared, and a
                // toast shows the message.
                LogPlus.e("读取坡度失败：" + e.message)
                withContext(Dispatchers.Main) {
                    section.value = null
                    measurePoints.value = arrayListOf()
                    toast(e.message ?: "读取坡度失败")
                }
            }
        }
    }


    /**
     * 加载示例数据（用于演示）
     */
    fun loadSampleData() {
        val sampleData = mutableListOf(
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = -1.2f, cumDist = 1.0f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = -1.5f, cumDist = 2.0f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = -1.1f, cumDist = 3.0f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = -0.9f, cumDist = 4.0f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = -1.3f, cumDist = 5.0f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = -1.8f, cumDist = 6.0f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = -2.1f, cumDist = 7.0f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = -1.5f, cumDist = 8.0f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = -0.6f, cumDist = 9.0f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = -1.0f, cumDist = 10.0f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = -1.2f, cumDist = 11.0f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = -1.4f, cumDist = 12.0f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = -.8f, cumDist = 13.0f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = -1.1f, cumDist = 14.0f),
            PipelineGradientView.MeasurePoint(dist = 1.5f, angleDeg = -1.3f, cumDist = 15.5f)
        )

        // Demo series rising at about 1–2°, where cumDist is the running sum of dist: 1.5, then
        // +1.0 gives 2.5, and so on until the final +1.5 gives 16.0.
        val sampleData1 = mutableListOf(
            PipelineGradientView.MeasurePoint(dist = 1.5f, angleDeg = 1.2f, cumDist = 1.5f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = 1.5f, cumDist = 2.5f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = 1.1f, cumDist = 3.5f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = .9f, cumDist = 4.5f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = 1.3f, cumDist = 5.5f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = 1.8f, cumDist = 6.5f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = 2.1f, cumDist = 7.5f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = 1.5f, cumDist = 8.5f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = .6f, cumDist = 9.5f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = 1.0f, cumDist = 10.5f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = 1.2f, cumDist = 11.5f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = 1.4f, cumDist = 12.5f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = .8f, cumDist = 13.5f),
            PipelineGradientView.MeasurePoint(dist = 1.0f, angleDeg = 1.1f, cumDist = 14.5f),
            PipelineGradientView.MeasurePoint(dist = 1.5f, angleDeg = 1.3f, cumDist = 16.0f)
        )

        // Only the rising series is published; this sets value directly, so it must be called on
        // the main thread.
        measurePoints.value = sampleData1
    }
}
