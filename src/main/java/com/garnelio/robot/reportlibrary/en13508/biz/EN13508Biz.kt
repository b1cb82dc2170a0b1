/*
 * Service over a SQL session base for one sewer-inspection standard. It builds title-page and
 * defect-entry forms and settles which video record a request belongs to, creating or restoring
 * one when needed. It parses submitted forms into title, defect, image and file-storage rows and
 * writes them with fresh snowflake ids, timestamps and measurement units. It reads those rows back
 * as view objects, deletes them children first, and gathers them into template objects for report
 * generation and XML export. Title information is keyed by video id, so most write paths settle
 * the video id first, through checkVideoInfo or compatibleVideo. Reads mostly use execute;
 * multi-table writes share one session inside doInTransaction, and single writes use saveOrUpdate.
 */
package com.garnelio.robot.reportlibrary.en13508.biz

import com.garnelio.robot.reportlibrary.db.SqlSessionBaseService
import com.garnelio.robot.reportlibrary.db.SqlSessionQuery
import com.garnelio.robot.reportlibrary.en13508.bo.DefectImageAttachBO
import com.garnelio.robot.reportlibrary.en13508.bo.DefectImageBO
import com.garnelio.robot.reportlibrary.en13508.bo.DefectInfoBO
import com.garnelio.robot.reportlibrary.en13508.bo.ManholeTitleInformationBO
import com.garnelio.robot.reportlibrary.en13508.bo.PipeTitleInformationBO
import com.garnelio.robot.reportlibrary.en13508.bo.ReportDataBO
import com.garnelio.robot.reportlibrary.en13508.bo.xml.HeaderBO
import com.garnelio.robot.reportlibrary.en13508.bo.xml.RootBO
import com.garnelio.robot.reportlibrary.en13508.bo.xml.TitleInformationXmlBO
import com.garnelio.robot.reportlibrary.en13508.bo.xml.XmlDefectInfoBO
import com.garnelio.robot.reportlibrary.en13508.factory.AssemblyFormFactory
import com.garnelio.robot.reportlibrary.en13508.factory.FormParsingFactory
import com.garnelio.robot.reportlibrary.en13508.factory.XMLFactory
import com.garnelio.robot.reportlibrary.en13508.form.AddDefectForm
import com.garnelio.robot.reportlibrary.en13508.form.BuildFormParam
import com.garnelio.robot.reportlibrary.en13508.form.EN13508Form
import com.garnelio.robot.reportlibrary.exception.BException
import com.garnelio.robot.reportlibrary.form.EditDefectForm
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.form.FormItem
import com.garnelio.robot.reportlibrary.json.JsonUtil
import com.garnelio.robot.reportlibrary.log.Logger
import com.garnelio.robot.reportlibrary.log.LoggerFactory
import com.garnelio.robot.reportlibrary.mapper.DefectCodeMapper
import com.garnelio.robot.reportlibrary.mapper.DefectCodeParamsMapper
import com.garnelio.robot.reportlibrary.mapper.DefectImageAttachMapper
import com.garnelio.robot.reportlibrary.mapper.DefectImageMapper
import com.garnelio.robot.reportlibrary.mapper.DefectInfoMapper
import com.garnelio.robot.reportlibrary.mapper.DictDataMapper
import com.garnelio.robot.reportlibrary.mapper.DictTypeMapper
import com.garnelio.robot.reportlibrary.mapper.FileStorageMapper
import com.garnelio.robot.reportlibrary.mapper.ProjectMapper
import com.garnelio.robot.reportlibrary.mapper.ReportMapper
import com.garnelio.robot.reportlibrary.mapper.ReportTemplateMapper
import com.garnelio.robot.reportlibrary.mapper.TitleInformationMapper
import com.garnelio.robot.reportlibrary.mapper.VideoMapper
import com.garnelio.robot.reportlibrary.model.DefectCode
import com.garnelio.robot.reportlibrary.model.DefectImage
import com.garnelio.robot.reportlibrary.model.DefectImageAttach
import com.garnelio.robot.reportlibrary.model.DefectInfo
import com.garnelio.robot.reportlibrary.model.DictData
import com.garnelio.robot.reportlibrary.model.FileStorage
import com.garnelio.robot.reportlibrary.model.Project
import com.garnelio.robot.reportlibrary.model.Report
import com.garnelio.robot.reportlibrary.model.TitleInformation
import com.garnelio.robot.reportlibrary.model.Video
import com.garnelio.robot.reportlibrary.model.bo.DefectImageAttachBO as ReportDefectImageAttachBO
import com.garnelio.robot.reportlibrary.model.bo.DefectImageBO as ReportDefectImageBO
import com.garnelio.robot.reportlibrary.model.bo.DefectInfoBO as ReportDefectInfoBO
import com.garnelio.robot.reportlibrary.model.bo.EssentialBO
import com.garnelio.robot.reportlibrary.model.bo.InspectedSectionBO
import com.garnelio.robot.reportlibrary.model.bo.ProjectBO
import com.garnelio.robot.reportlibrary.model.bo.ReportExtraDataBO
import com.garnelio.robot.reportlibrary.model.bo.ReportTemplateBO
import com.garnelio.robot.reportlibrary.model.bo.SectionDetailBO
import com.garnelio.robot.reportlibrary.model.bo.SectionInfoBO
import com.garnelio.robot.reportlibrary.model.enums.DeleteEnum
import com.garnelio.robot.reportlibrary.model.enums.ErrorCodeEnum
import com.garnelio.robot.reportlibrary.model.enums.FileStorageStatusEnum
import com.garnelio.robot.reportlibrary.model.enums.FileStorageTypeEnum
import com.garnelio.robot.reportlibrary.model.enums.ReportStatusEnum
import com.garnelio.robot.reportlibrary.model.enums.StandardEnum
import com.garnelio.robot.reportlibrary.model.query.EditDefectFormQuery
import com.garnelio.robot.reportlibrary.model.query.GenerateReportQuery
import com.garnelio.robot.reportlibrary.model.query.QueryProject
import com.garnelio.robot.reportlibrary.model.query.RepairPipelineTitleQuery
import com.garnelio.robot.reportlibrary.model.vo.DefectImageAttachVO
import com.garnelio.robot.reportlibrary.model.vo.DefectImageVO
import com.garnelio.robot.reportlibrary.model.vo.DefectInfoVO
import com.garnelio.robot.reportlibrary.report.AndroidTemplateFactory
import com.garnelio.robot.reportlibrary.report.countActiveSectionVideos
import com.garnelio.robot.reportlibrary.util.BStringUtils
import com.garnelio.robot.reportlibrary.util.BeanUtil
import com.garnelio.robot.reportlibrary.util.CollectionUtils
import com.garnelio.robot.reportlibrary.util.ContinuousDefectUtil
import com.garnelio.robot.reportlibrary.util.GermanDecimalUtils
import com.garnelio.robot.reportlibrary.util.I18nUtil
import com.garnelio.robot.reportlibrary.util.PipeLengthUtil
import com.garnelio.robot.reportlibrary.util.SnowflakeManager

import java.io.File
import java.math.BigDecimal
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Optional
import java.util.TimeZone

import kotlin.comparisons.naturalOrder
import kotlin.comparisons.nullsFirst
import kotlin.comparisons.nullsLast

import org.apache.commons.compress.utils.Lists
import org.apache.ibatis.session.SqlSession

/**
 * Inherits execute, saveOrUpdate and doInTransaction from SqlSessionBaseService. The class keeps
 * no instance fields; its only stored state is the logger in the companion object, so every method
 * works purely through its arguments and the database.
 */
class EN13508Biz : SqlSessionBaseService() {

    /**
     *获取标题页信息表单(桌面端)
     *
     * @param formParam 构建表单参数，必须参数：lang(语言类别),inspectionType(检查类型),
     * byDict:是否需要字典表值列表
     *
     * inspectionType = PIPELINE,projectId(必须),videoId; inspectionType!= PIPELINE,projectId(必须),videoId
     *
     * @return 表单集合
     */
    fun getTitleInfoForm(formParam: BuildFormParam, byDict: Boolean): List<EN13508Form> {
        // The resolved or newly created id is written back onto the caller's BuildFormParam, so
        // the caller can read the id the forms were built for. A blank id can therefore become a
        // new video row as a side effect of only asking for a form.
        formParam.videoId = checkVideoInfo(formParam)
        // The match ignores case, so "pipeline" also selects the pipe forms. A null or any other
        // inspection type, manholes included, falls through to the manhole builder.
        return if ("PIPELINE".equals(formParam.inspectionType, ignoreCase = true)) {
            getPipeTitleInfoForm(formParam.projectId, formParam.videoId, formParam.lang, byDict)
        } else {
            getManholeTitleInfoForm(formParam.projectId, formParam.videoId, formParam.lang, byDict)
        }
    }

    /**
     *获取标题页信息表单(设备端)
     *
     * @param formParam 构建表单参数，必须参数：lang(语言类别),inspectionType(检查类型),
     * byDict:是否需要字典表值列表
     *
     * inspectionType = PIPELINE,projectId(必须),videoId; inspectionType!= PIPELINE,projectId(必须),videoId
     *
     * @return 表单集合
     */
    fun getTitleInfoFormForDevice(formParam: BuildFormParam, byDict: Boolean): List<EN13508Form> {
        // Settles the video id the same way as the desktop variant. Only the pipe branch differs:
        // it uses the device form set, which has an extra general form. The manhole branch shares
        // the desktop builder.
        formParam.videoId = checkVideoInfo(formParam)
        return if ("PIPELINE".equals(formParam.inspectionType, ignoreCase = true)) {
            getPipeTitleInfoFormForDevice(formParam.projectId, formParam.videoId, formParam.lang, byDict)
        } else {
            getManholeTitleInfoForm(formParam.projectId, formParam.videoId, formParam.lang, byDict)
        }
    }

    /**
     * Picks the video id from the four combinations of a blank or non-blank id and path. With no
     * id, a record is created whether or not a path exists. With an id and no path, the id is
     * returned without checking the database. With both, the id is kept only if a video with that
     * id exists.
     */
    private fun checkVideoInfo(formParam: BuildFormParam): String? {
        // With a path and no id, createVideoRecord also stores a file-storage row for the path and
        // links it to the new video.
        if (BStringUtils.isBlank(formParam.videoId) && BStringUtils.isNotBlank(formParam.videoPath)) {
            return createVideoRecord(formParam.videoPath, formParam.projectId, formParam.inspectionType)
        }
        // With neither id nor path, a bare video row is inserted, so every form request without an
        // id adds a new video to the project.
        if (BStringUtils.isBlank(formParam.videoId) && BStringUtils.isBlank(formParam.videoPath)) {
            return createVideoRecord(null, formParam.projectId, formParam.inspectionType)
        }
        if (BStringUtils.isNotBlank(formParam.videoId) && BStringUtils.isBlank(formParam.videoPath)) {
            return formParam.videoId
        }
        if (BStringUtils.isNotBlank(formParam.videoId) && BStringUtils.isNotBlank(formParam.videoPath)) {
            // The lookup only tests that the id exists. A found video keeps its id even when
            // videoPath differs from the file it already points to; the new path is not stored.
            val video: Video? = execute { session ->
                return@execute session!!.getMapper<VideoMapper?>(VideoMapper::class.java)
                    .selectById(formParam.videoId)
            }
            if (video == null) {
                // The new record gets a fresh snowflake id, so in this case the returned id
                // differs from the one the caller sent.
                return createVideoRecord(formParam.videoPath, formParam.projectId, formParam.inspectionType)
            }
            return formParam.videoId
        }
        return formParam.videoId
    }

    /**
     * Builds the four title sections and fills them from the stored title row, if one exists for
     * this video. A blank videoId is not resolved to a project video here, unlike the pipe
     * variant. The returned order is location, inspection details, details, other.
     */
    fun getManholeTitleInfoForm(
        projectId: String?,
        videoId: String?,
        lang: String?,
        byDict: Boolean
    ): MutableList<EN13508Form> {
        val formList: MutableList<EN13508Form> = ArrayList<EN13508Form>()
        var titleInformation: TitleInformation? = execute { session ->
            return@execute session!!.getMapper<TitleInformationMapper?>(TitleInformationMapper::class.java)
                .selectByVideoId(videoId)
        }
        val param = BuildFormParam()
        // The section factories receive PIPELINE here even though this is the manhole builder, so
        // manhole requests get the same four form layouts as pipes.
        param.inspectionType = "PIPELINE"
        param.lang = lang
        param.videoId = videoId
        param.projectId = projectId
        val generalForm: EN13508Form = getInspectionLocationForm(param, byDict)
        val inspectedFormList: EN13508Form = getInspectionDetailsForm(param, byDict)
        val cleaningForm: EN13508Form = getDetailsForm(param, byDict)
        val reportForm: EN13508Form = getOtherForm(param, byDict)
        // The flat list holds the same item objects as the four forms. Values that fillForm sets
        // on those items therefore show up in the forms returned below, even though only the flat
        // list is passed.
        val formItemList: MutableList<FormItem> = ArrayList<FormItem>()
        formItemList.addAll(generalForm.itemList!!)
        formItemList.addAll(inspectedFormList.itemList!!)
        formItemList.addAll(cleaningForm.itemList!!)
        formItemList.addAll(reportForm.itemList!!)
        if (titleInformation != null) {
            AssemblyFormFactory.fillForm(titleInformation, formItemList)
        }
        formList.add(generalForm)
        formList.add(inspectedFormList)
        formList.add(cleaningForm)
        formList.add(reportForm)
        return formList
    }

    /**
     * Same four sections as the manhole builder, but a blank videoId falls back to the last video
     * the mapper returns for the project. That id is passed on to the forms and is the one whose
     * title row fills them.
     */
    fun getPipeTitleInfoForm(
        projectId: String?,
        videoIdIn: String?,
        lang: String?,
        byDict: Boolean
    ): MutableList<EN13508Form> {
        var videoId = videoIdIn
        val formList: MutableList<EN13508Form> = ArrayList<EN13508Form>()
        var titleInformation: TitleInformation? = null
        if (BStringUtils.isNotBlank(videoId)) {
            // The current value is copied into a val, so the lambda captures a fixed id rather
            // than the mutable var that the else branch may reassign.
            val tempVideoId = videoId
            titleInformation = execute { session ->
                return@execute session!!.getMapper<TitleInformationMapper?>(TitleInformationMapper::class.java)
                    .selectByVideoId(tempVideoId)
            }
        } else {
            val videoList = execute { session ->
                return@execute session!!.getMapper<VideoMapper?>(VideoMapper::class.java)
                    .selectByProjectId(projectId)
            }
            // With no videos in the project, videoId stays as given and titleInformation stays
            // null, so the forms come back unfilled.
            if (CollectionUtils.isNotEmpty(videoList)) {
                // "Last" means last in the order the mapper returns. Which video that is depends
                // on the mapper's query, not on anything sorted here.
                videoId = videoList!!.last().id
                val tempVideoId = videoId
                titleInformation = execute { session ->
                    return@execute session!!.getMapper<TitleInformationMapper?>(TitleInformationMapper::class.java)
                        .selectByVideoId(tempVideoId)
                }
            }
        }
        val param = BuildFormParam()
        param.inspectionType = "PIPELINE"
        param.lang = lang
        param.videoId = videoId
        param.projectId = projectId

        val generalForm: EN13508Form = getInspectionLocationForm(param, byDict)
        val inspectedFormList: EN13508Form = getInspectionDetailsForm(param, byDict)
        val cleaningForm: EN13508Form = getDetailsForm(param, byDict)
        val reportForm: EN13508Form = getOtherForm(param, byDict)
        val formItemList: MutableList<FormItem> = ArrayList<FormItem>()
        formItemList.addAll(generalForm.itemList!!)
        formItemList.addAll(inspectedFormList.itemList!!)
        formItemList.addAll(cleaningForm.itemList!!)
        formItemList.addAll(reportForm.itemList!!)
        if (titleInformation != null) {
            AssemblyFormFactory.fillForm(titleInformation, formItemList)
        }
        formList.add(generalForm)
        formList.add(inspectedFormList)
        formList.add(cleaningForm)
        formList.add(reportForm)
        return formList
    }

    /**
     * Device variant of getPipeTitleInfoForm. It resolves the video and title row the same way,
     * but uses the device factory methods and adds a fifth, general form.
     */
    fun getPipeTitleInfoFormForDevice(
        projectId: String?,
        videoIdIn: String?,
        lang: String?,
        byDict: Boolean
    ): MutableList<EN13508Form> {
        var videoId = videoIdIn
        val formList: MutableList<EN13508Form> = ArrayList<EN13508Form>()
        var titleInformation: TitleInformation? = null
        if (BStringUtils.isNotBlank(videoId)) {
            val tempVideoId = videoId
            titleInformation = execute { session ->
                return@execute session!!.getMapper<TitleInformationMapper?>(TitleInformationMapper::class.java)
                    .selectByVideoId(tempVideoId)
            }
        } else {
            val videoList = execute { session ->
                return@execute session!!.getMapper<VideoMapper?>(VideoMapper::class.java)
                    .selectByProjectId(projectId)
            }
            if (CollectionUtils.isNotEmpty(videoList)) {
                videoId = videoList!!.last().id
                val tempVideoId = videoId
                titleInformation = execute { session ->
                    return@execute session!!.getMapper<TitleInformationMapper?>(TitleInformationMapper::class.java)
                        .selectByVideoId(tempVideoId)
                }
            }
        }
        val param = BuildFormParam()
        param.inspectionType = "PIPELINE"
        param.lang = lang
        param.videoId = videoId
        param.projectId = projectId

        // Dictionary options are loaded for every device form whatever byDict says, so device
        // clients always receive the select lists.
        val generalForm: EN13508Form = AssemblyFormFactory.getInspectionLocationFormForDevice(param)
        loadDictData(generalForm, param.lang)
        val inspectedFormList: EN13508Form = AssemblyFormFactory.getInspectionFormForDevice(param)
        loadDictData(inspectedFormList, param.lang)
        val cleaningForm: EN13508Form = AssemblyFormFactory.getPipeFormForDevice(param)
        loadDictData(cleaningForm, param.lang)
        val reportForm: EN13508Form = AssemblyFormFactory.getOtherFormForDevice(param)
        loadDictData(reportForm, param.lang)
        val basicForm: EN13508Form = AssemblyFormFactory.getGeneralFormForDevice(param)
        loadDictData(basicForm, param.lang)

        val formItemList: MutableList<FormItem> = ArrayList<FormItem>()
        formItemList.addAll(generalForm.itemList!!)
        formItemList.addAll(inspectedFormList.itemList!!)
        formItemList.addAll(cleaningForm.itemList!!)
        formItemList.addAll(reportForm.itemList!!)
        // The basic form is filled together with the others, so title fields it shares with them
        // receive values too.
        formItemList.addAll(basicForm.itemList!!)
        if (titleInformation != null) {
            AssemblyFormFactory.fillForm(titleInformation, formItemList)
        }

        // The basic form goes first in the result, even though it was built and filled last.
        // Clients that rely on position see the general form at index 0.
        formList.add(basicForm)
        formList.add(generalForm)
        formList.add(inspectedFormList)
        formList.add(cleaningForm)
        formList.add(reportForm)
        return formList
    }

    /**
     * Inserts a new video, always marked with the EN13508_2 standard and not deleted, and returns
     * its id. With a path, a file-storage row for the local file is written in the same
     * transaction, and its id becomes the video's fileId. Without a path, only the video row is
     * written. The ids come from SnowflakeManager, so each call yields a distinct video.
     */
    private fun createVideoRecord(videoPath: String?, projectId: String?, inspectionType: String?): String? {
        val fileStorage = FileStorage()
        val video = Video()
        if (!videoPath.isNullOrBlank()) {
            // The file type and name are only taken when the last dot comes after the last
            // separator. For "/v/a" there is no dot, both indexes compare as -1 against a real
            // index or each other, and the file name, file type and videoName stay unset.
            if (videoPath.lastIndexOf(".") > videoPath.lastIndexOf(File.separator)) {
                // Both substrings keep their leading character. Example: with separator "/", the
                // path "/v/a.mp4" gives fileType ".mp4" and fileName "/a.mp4". The name is only
                // set when the file name contains a dot.
                val fileType = videoPath.substring(videoPath.lastIndexOf("."))
                // coerceAtLeast(0) handles a path without any separator. For "a.mp4",
                // lastIndexOf(separator) is -1, so the substring starts at 0 and the name is the
                // whole "a.mp4".
                val fileName = videoPath.substring(videoPath.lastIndexOf(File.separator).coerceAtLeast(0))
                fileStorage.fileType = fileType
                fileStorage.fileName = fileName
                video.videoName = fileName
            }
            fileStorage.businessType = FileStorageTypeEnum.LOCAL.value
            fileStorage.fileUrl = videoPath
            fileStorage.deleted = DeleteEnum.NORMAL.value
            fileStorage.id = SnowflakeManager.nextIdStr()
            fileStorage.createTime = LocalDateTime.now()
            video.id = SnowflakeManager.nextIdStr()
            video.createTime = LocalDateTime.now()
            video.fileId = fileStorage.id
            video.projectId = projectId
            video.inspectionType = inspectionType
            video.deleted = DeleteEnum.NORMAL.value
            video.standard = StandardEnum.EN13508_2.value
            // Both inserts run in one doInTransaction call on one session. The file row is saved
            // first because the video row refers to it through fileId.
            doInTransaction { session ->
                val fileStorageMapper = session!!.getMapper<FileStorageMapper?>(FileStorageMapper::class.java)
                val mapper = session.getMapper<VideoMapper?>(VideoMapper::class.java)
                fileStorageMapper.save(fileStorage)
                mapper.save(video)
                // The lambda must return a value for doInTransaction; the 1 is not read by this
                // method.
                1
            }
        } else {
            video.projectId = projectId
            video.inspectionType = inspectionType
            video.deleted = DeleteEnum.NORMAL.value
            video.standard = StandardEnum.EN13508_2.value
            doInTransaction { session ->
                val mapper = session!!.getMapper<VideoMapper?>(VideoMapper::class.java)
                // In this branch the id and creation time are set inside the transaction block,
                // but the video is still returned by reading video.id after the block.
                video.id = SnowflakeManager.nextIdStr()
                video.createTime = LocalDateTime.now()
                mapper.save(video)
                1
            }
        }
        return video.id
    }

    /**
     * Parses one submitted form into a pipe or manhole title BO, depending on the inspection type,
     * and saves it. When the parser returns null, nothing is written.
     */
    fun saveTitleInfoStep(inspectionType: String?, form: EN13508Form?) {
        var titleInformation: TitleInformation? = null
        // The empty default is never passed on. saveOrUpdateTitleInfo only runs when a BO was
        // parsed, and that branch always replaces projectId with the BO's value.
        var projectId: String? = ""
        if ("PIPELINE".equals(inspectionType, ignoreCase = true)) {
            val pipeTitleInformationBO = FormParsingFactory.parsePipeTitleInfoForm(form)
            if (pipeTitleInformationBO != null) {
                titleInformation = TitleInformation()
                projectId = pipeTitleInformationBO.projectId
                // Only the parsed fields are copied onto a fresh entity. Its id, creation time and
                // deleted flag are filled later by saveOrUpdateTitleInfo, depending on whether a
                // row already exists.
                BeanUtil.copyProperties(pipeTitleInformationBO, titleInformation)
            }
        } else {
            val manholeTitleInformationBO = FormParsingFactory.parseManholeTitleInfoForm(form)
            if (manholeTitleInformationBO != null) {
                titleInformation = TitleInformation()
                projectId = manholeTitleInformationBO.projectId
                BeanUtil.copyProperties(manholeTitleInformationBO, titleInformation)
            }
        }
        if (titleInformation != null) {
            saveOrUpdateTitleInfo(inspectionType, titleInformation, projectId)
        }
    }

    /**
     * Upserts the title row for one video, keeping at most one row per video id through this path.
     * compatibleVideo settles the id first. It throws BException when the project is missing, and
     * it may create or restore a video. The existing-row check and the write run in separate
     * calls, not in one transaction.
     */
    fun saveOrUpdateTitleInfo(inspectionType: String?, titleInformation: TitleInformation, projectId: String?) {
        titleInformation.videoId = compatibleVideo(inspectionType, titleInformation.videoId, projectId)
        val existing = execute { targetDb ->
            return@execute targetDb!!.getMapper<TitleInformationMapper?>(TitleInformationMapper::class.java)
                .selectByVideoId(titleInformation.videoId)
        }
        // With no row for this video, saveTitleInfo inserts one with a new id, a creation time and
        // the normal deleted flag.
        if (existing == null) {
            titleInformation.standard = StandardEnum.EN13508_2.value
            saveTitleInfo(titleInformation)
            return
        }

        // The stored row's id replaces whatever id the caller's object carried, so the update
        // always targets the row found by video id.
        titleInformation.id = existing.id
        titleInformation.updateTime = LocalDateTime.now()
        // The standard is forced on both the insert and update paths, so a caller cannot store
        // another standard through this method.
        titleInformation.standard = StandardEnum.EN13508_2.value
        saveOrUpdate { targetDb ->
            targetDb!!.getMapper<TitleInformationMapper?>(TitleInformationMapper::class.java)
                .update(titleInformation)
        }
    }

    /**
     * Rewrites the title row of a pipeline inspection from repair values and returns the video id
     * it ended up under. With forceNewVideoId, the given id is ignored, so compatibleVideo creates
     * a new video in the project. That moves the title information onto a fresh video instead of
     * the old one.
     */
    fun repairPipelineTitleInfo(query: RepairPipelineTitleQuery): String? {
        val requestedVideoId = if (query.forceNewVideoId) null else query.videoId
        val resolvedVideoId = compatibleVideo(query.inspectionType, requestedVideoId, query.projectId)
        val existing = execute { targetDb ->
            return@execute targetDb!!.getMapper<TitleInformationMapper?>(TitleInformationMapper::class.java)
                .selectByVideoId(resolvedVideoId)
        }
        // An existing row is updated in place, keeping its other fields. Without one, a blank
        // entity is used, and only the fields set below and by applyRepairValues carry data.
        val titleInformation = existing ?: TitleInformation()
        titleInformation.projectId = query.projectId
        titleInformation.videoId = resolvedVideoId
        titleInformation.inspectionType = query.inspectionType
        titleInformation.applyRepairValues(query.values)
        // saveOrUpdateTitleInfo runs compatibleVideo again on the resolved id and writes the id it
        // returns back onto titleInformation. That written-back id is what this method returns.
        saveOrUpdateTitleInfo(query.inspectionType, titleInformation, query.projectId)
        return titleInformation.videoId
    }

    /**
     * Parses all submitted title forms together into one BO, saves it, and returns the BO's video
     * id. A non-blank videoId argument overrides the parsed one. Returns null only when parsing
     * yields no BO.
     */
    fun saveOrUpdateTitleInfoOnce(
        videoId: String?,
        inspectionType: String?,
        formList: List<EN13508Form?>
    ): String? {
        if ("PIPELINE".equals(inspectionType, ignoreCase = true)) {
            val pipeTitleInformationBO =
                FormParsingFactory.parsePipeTitleInfoForm(formList.filterNotNull().toMutableList())
            // The override is applied only when both the argument is non-blank and a BO exists; a
            // blank argument keeps the id parsed from the forms.
            if (BStringUtils.isNotBlank(videoId) && pipeTitleInformationBO != null) {
                pipeTitleInformationBO.videoId = videoId
            }
            // The save is skipped inside savePipeTitleInfo when the BO's video id is blank. The
            // blank id is still returned below, so a non-null result does not prove a row was
            // written.
            savePipeTitleInfo(inspectionType, pipeTitleInformationBO)
            if (pipeTitleInformationBO != null) {
                return pipeTitleInformationBO.videoId
            }
        } else {
            val manholeTitleInformationBO =
                FormParsingFactory.parseManholeTitleInfoForm(formList.filterNotNull().toMutableList())
            if (BStringUtils.isNotBlank(videoId) && manholeTitleInformationBO != null) {
                manholeTitleInformationBO.videoId = videoId
            }
            saveManholeTitleInfo(inspectionType, manholeTitleInformationBO)
            if (manholeTitleInformationBO != null) {
                return manholeTitleInformationBO.videoId
            }
        }
        return null
    }

    /**
     * Saves only when the BO carries a non-blank video id. The id resolved by
     * saveOrUpdateTitleInfo is copied back onto the BO, which is how saveOrUpdateTitleInfoOnce
     * returns an id that compatibleVideo may have replaced.
     */
    fun saveManholeTitleInfo(
        inspectionType: String?,
        manholeTitleInformationBO: ManholeTitleInformationBO?
    ) {
        if (manholeTitleInformationBO != null && BStringUtils.isNotBlank(manholeTitleInformationBO.videoId)) {
            val titleInformation = TitleInformation()
            BeanUtil.copyProperties(manholeTitleInformationBO, titleInformation)
            saveOrUpdateTitleInfo(inspectionType, titleInformation, manholeTitleInformationBO.projectId)
            manholeTitleInformationBO.videoId = titleInformation.videoId
        }
    }

    /**
     * Pipe counterpart of saveManholeTitleInfo with the same rules: a blank video id means no
     * write, and the settled id is copied back onto the BO.
     */
    fun savePipeTitleInfo(
        inspectionType: String?,
        pipeTitleInformationBO: PipeTitleInformationBO?
    ) {
        if (pipeTitleInformationBO != null && BStringUtils.isNotBlank(pipeTitleInformationBO.videoId)) {
            val titleInformation = TitleInformation()
            BeanUtil.copyProperties(pipeTitleInformationBO, titleInformation)
            saveOrUpdateTitleInfo(inspectionType, titleInformation, pipeTitleInformationBO.projectId)
            pipeTitleInformationBO.videoId = titleInformation.videoId
        }
    }

    /**
     * Returns a video id that belongs to the given project and is active, creating the video when
     * needed. A missing project throws BException. An id is reused only if isPositiveReportVideoId
     * holds for it and a row with it, deleted or not, belongs to this project. Otherwise a new
     * video is inserted with the project's standard.
     */
    private fun compatibleVideo(inspectionType: String?, videoId: String?, projectId: String?): String? {
        var videoId = videoId
        val project: Project? = execute { targetDb ->
            return@execute targetDb!!.getMapper<ProjectMapper?>(ProjectMapper::class.java)
                .selectById(projectId)
        }

        if (project == null) {
            throw BException("Project not exist!")
        }
        // An id for which isPositiveReportVideoId is false is treated as absent from here on and
        // is never looked up.
        if (videoId != null && !videoId.isPositiveReportVideoId) {
            videoId = null
        }
        val tempVideoId = videoId
        // The lookup includes soft-deleted rows, so a deleted video can be found and brought back
        // instead of being recreated.
        val dbVideo = if (BStringUtils.isNotBlank(tempVideoId)) execute { session ->
            return@execute session!!.getMapper<VideoMapper?>(VideoMapper::class.java)
                .selectByIdIncludingDeleted(tempVideoId)
        } else null
        // Ownership check: a video of another project is neither reused nor restored. For example,
        // with projectId "P1" and a video row whose projectId is "P2", the id is cleared and a new
        // video is created under "P1".
        val video = if (dbVideo?.projectId == projectId) dbVideo else {
            videoId = null
            null
        }
        if (video != null) {
            // A soft-deleted match is restored through restoreById, then its id is returned. An
            // active match is returned without any write.
            if (video.deleted != DeleteEnum.NORMAL.value) {
                log.info("恢复已删除视频：{}", videoId)
                saveOrUpdate { session ->
                    session!!.getMapper<VideoMapper?>(VideoMapper::class.java)
                        .restoreById(videoId)
                }
            }
            return videoId
        }
        val newVideo = Video()
        // A blank id gets a new snowflake id. A non-blank id that reaches this point is kept as
        // the new row's id.
        if (BStringUtils.isBlank(videoId)) {
            videoId = SnowflakeManager.nextIdStr()
        }
        newVideo.id = videoId
        newVideo.projectId = projectId
        // The new video takes the project's standard. createVideoRecord instead always writes
        // EN13508_2.
        newVideo.standard = project.standard
        newVideo.deleted = DeleteEnum.NORMAL.value
        newVideo.inspectionType = inspectionType
        newVideo.createTime = LocalDateTime.now()
        // Both mapper calls run in one saveOrUpdate block, insert first and restore second, on the
        // same id.
        saveOrUpdate { videoMapperSession ->
            val videoMapper = videoMapperSession!!.getMapper<VideoMapper?>(VideoMapper::class.java)
            videoMapper.saveIfAbsent(newVideo)
            videoMapper.restoreById(newVideo.id)
        }
        return videoId
    }


    /**
     * Always assigns a fresh id and creation time, so any id on the input is replaced. The
     * caller's object is changed in place, and its new id is visible after the call.
     */
    protected fun saveTitleInfo(titleInformation: TitleInformation) {
        titleInformation.id = SnowflakeManager.nextIdStr()
        titleInformation.createTime = LocalDateTime.now()
        titleInformation.deleted = DeleteEnum.NORMAL.value
        saveOrUpdate { targetDb ->
            targetDb!!.getMapper<TitleInformationMapper?>(TitleInformationMapper::class.java)
                .save(titleInformation)
        }
    }


    /***
     * 保存缺陷记录
     *
     * @param form 缺陷录入表单
     */
    fun saveDefect(inspectionType: String?, form: AddDefectForm?) {
        // A null form, or a form the parser cannot turn into an image BO, returns without writing.
        // Otherwise the image, its attachments and its defects are saved in one transaction. The
        // image goes first, because both the attachments and the defects store its id.
        if (form != null) {
            val defectImageBO = FormParsingFactory.parseDefectForm(form)
            if (defectImageBO != null) {
                doInTransaction { sqlSession: SqlSession? ->
                    val defectImageId = saveDefectImage(sqlSession!!, defectImageBO)
                    saveDefectImageAttach(
                        defectImageId,
                        sqlSession,
                        defectImageBO.defectImageAttachBOList
                    )
                    saveDefectList(
                        inspectionType,
                        defectImageId, defectImageBO.videoTime, sqlSession, defectImageBO.defectList
                    )
                    1
                }
            }
        }
    }

    /**
     * Writes the image's file-storage row, then the image row, and returns the new image id. The
     * BO must carry a fileStorage; the !! throws NullPointerException when it does not. The file
     * row is saved first so that its id can be set as the image's fileId.
     */
    protected fun saveDefectImage(sqlSession: SqlSession, defectImageBO: DefectImageBO): String {
        val fileStorageMapper = sqlSession.getMapper<FileStorageMapper?>(FileStorageMapper::class.java)
        val fileStorage = defectImageBO.fileStorage!!
        val fileId = SnowflakeManager.nextIdStr()
        fileStorage.id = fileId
        fileStorage.createTime = LocalDateTime.now()
        fileStorage.deleted = DeleteEnum.NORMAL.value
        fileStorage.businessType = FileStorageTypeEnum.LOCAL.value
        fileStorageMapper.save(fileStorage)
        defectImageBO.fileId = fileId
        defectImageBO.createTime = LocalDateTime.now()
        val id = SnowflakeManager.nextIdStr()
        defectImageBO.id = id
        val defectImageMapper = sqlSession.getMapper<DefectImageMapper?>(DefectImageMapper::class.java)
        defectImageBO.deleted = DeleteEnum.NORMAL.value
        // The BO itself is passed to the mapper, so the id, fileId, creation time and deleted flag
        // set above are also visible on the caller's BO.
        defectImageMapper.save(defectImageBO)
        return id
    }

    /**
     * Saves each attachment with its own file-storage row and links it to the image id. An empty
     * or null list writes nothing.
     */
    protected fun saveDefectImageAttach(
        defectImageId: String?,
        sqlSession: SqlSession,
        imageAttachBOList: List<DefectImageAttachBO>?
    ) {
        if (CollectionUtils.isNotEmpty(imageAttachBOList)) {
            val defectImageAttachMapper =
                sqlSession.getMapper<DefectImageAttachMapper?>(DefectImageAttachMapper::class.java)
            val fileStorageMapper = sqlSession.getMapper<FileStorageMapper?>(FileStorageMapper::class.java)
            for (imageAttachBO in imageAttachBOList!!) {
                // An attachment without fileStorage is skipped entirely; no attach row is written
                // for it, so only entries with a file reach the database.
                if (imageAttachBO.fileStorage == null) {
                    continue
                }
                val fileStorage = imageAttachBO.fileStorage!!
                val fileId = SnowflakeManager.nextIdStr()
                fileStorage.id = fileId
                fileStorage.createTime = LocalDateTime.now()
                fileStorage.deleted = DeleteEnum.NORMAL.value
                fileStorage.businessType = FileStorageTypeEnum.LOCAL.value
                fileStorageMapper.save(fileStorage)
                imageAttachBO.id = SnowflakeManager.nextIdStr()
                imageAttachBO.fileId = fileId
                imageAttachBO.defectImageId = defectImageId
                imageAttachBO.createTime = LocalDateTime.now()
                imageAttachBO.deleted = DeleteEnum.NORMAL.value
                defectImageAttachMapper.save(imageAttachBO)
            }
        }
    }


    /**
     * Inserts each parsed defect with a fresh id, the EN13508_2 standard, the image id and the
     * inspection type as interpretationType. A defect without videoTime takes the image's
     * videoTime; one with its own keeps it.
     */
    protected fun saveDefectList(
        inspectionType: String?,
        defectImageId: String?,
        videoTime: BigDecimal?,
        sqlSession: SqlSession,
        defectInfoBOList: List<DefectInfoBO>?
    ) {
        if (CollectionUtils.isNotEmpty(defectInfoBOList)) {
            val defectInfoMapper = sqlSession.getMapper<DefectInfoMapper?>(DefectInfoMapper::class.java)
            for (defectInfoBO in defectInfoBOList!!) {
                defectInfoBO.id = SnowflakeManager.nextIdStr()
                defectInfoBO.standard = StandardEnum.EN13508_2.value
                if (defectInfoBO.videoTime == null && videoTime != null) {
                    defectInfoBO.videoTime = videoTime
                }
                defectInfoBO.defectImageId = defectImageId
                defectInfoBO.createTime = LocalDateTime.now()
                defectInfoBO.deleted = DeleteEnum.NORMAL.value
                defectInfoBO.interpretationType = inspectionType
                // Units must be set on the BO before copyProperties, which copies them onto the
                // entity that is actually saved.
                configUnit(sqlSession, defectInfoBO)
                val defectInfo = DefectInfo()
                BeanUtil.copyProperties(defectInfoBO, defectInfo)
                // prepareForSave gets the entity, the start id from the BO and the session's
                // defect mapper before the insert, so any continuous-defect fields it sets are
                // part of the saved row.
                ContinuousDefectUtil.prepareForSave(
                    defectInfo,
                    defectInfoBO.continuousDefectStartId,
                    defectInfoMapper!!
                )
                defectInfoMapper.save(defectInfo)
            }
        }
    }

    /**
     * Fills the first and second quantification units from the defect code's params JSON array.
     * Each entry's "id" is looked up in the params table, and its format, with "{}" removed,
     * becomes the unit. When the main code has params, only they are used. Otherwise two child
     * codes are tried, built from the main code and each characterisation.
     */
    private fun configUnit(sqlSession: SqlSession, defectInfoBO: DefectInfoBO) {
        val defectCodeMapper = sqlSession.getMapper<DefectCodeMapper?>(DefectCodeMapper::class.java)
        val parentsCode = defectCodeMapper.selectByUniqueCode(defectInfoBO.mainCode)
        val defectCodeParamsMapper =
            sqlSession.getMapper<DefectCodeParamsMapper?>(DefectCodeParamsMapper::class.java)

        if (parentsCode != null
            && BStringUtils.isNotBlank(parentsCode.params)
        ) {
            // Entry index decides the slot: index 0 sets the first unit and every later index sets
            // the second. With three entries, the third overwrites the value the second wrote.
            val jsonArray = JsonUtil.toJSONArray(parentsCode.params)
            if (!jsonArray.isEmpty()) {
                for (i in 0..<jsonArray.size()) {
                    val json = jsonArray.getJSONObject(i)
                    val paramId = json!!.getString("id")
                    // Entries whose params row is missing, or whose format is blank, are skipped
                    // and leave that unit as it was.
                    val paramsInfo = defectCodeParamsMapper.getParamsById(paramId)
                    if (paramsInfo != null && BStringUtils.isNotBlank(
                            paramsInfo.format
                        )
                    ) {
                        var format: String = paramsInfo.format!!
                        // Only the placeholder is removed, so surrounding text stays. For example,
                        // the format "{} mm" becomes the unit " mm", leading space included.
                        format = format.replace("{}", "")
                        if (i < 1) {
                            defectInfoBO.quantificationFirstUnit = format
                        } else {
                            defectInfoBO.quantificationSecondUnit = format
                        }
                    }
                }
            }
        } else {
            // The child code is mainCode + characterisationFirst + "-1". For example, "M1" with
            // "A" gives "M1A-1". A null characterisation is appended as the text "null", giving
            // "M1null-1", which normally matches no code.
            val childrenCode = defectCodeMapper.selectByUniqueCode(
                (defectInfoBO.mainCode + defectInfoBO.characterisationFirst + "-" + 1)
            )
            if (childrenCode != null
                && BStringUtils.isNotBlank(childrenCode.params)
            ) {
                val jsonArray = JsonUtil.toJSONArray(childrenCode.params)
                if (!jsonArray.isEmpty()) {
                    for (i in 0..<jsonArray.size()) {
                        val json = jsonArray.getJSONObject(i)
                        val paramId = json!!.getString("id")
                        val paramsInfo = defectCodeParamsMapper.getParamsById(paramId)
                        if (paramsInfo != null && BStringUtils.isNotBlank(
                                paramsInfo.format
                            )
                        ) {
                            var format: String = paramsInfo.format!!
                            format = format.replace("{}", "")
                            if (i < 1) {
                                defectInfoBO.quantificationFirstUnit = format
                            } else {
                                defectInfoBO.quantificationSecondUnit = format
                            }
                        }
                    }
                }
            }
            // This second lookup runs whether or not the first child code was found. An index-0
            // entry here overwrites the first unit that the first child code set.
            val childrenCode2 = defectCodeMapper.selectByUniqueCode(
                defectInfoBO.mainCode + defectInfoBO.characterisationSecond + "-" + 2
            )
            if (childrenCode2 != null
                && BStringUtils.isNotBlank(childrenCode2.params)
            ) {
                val jsonArray = JsonUtil.toJSONArray(childrenCode2.params)
                if (!jsonArray.isEmpty()) {
                    for (i in 0..<jsonArray.size()) {
                        val json = jsonArray.getJSONObject(i)
                        val paramId = json!!.getString("id")
                        val paramsInfo = defectCodeParamsMapper.getParamsById(paramId)
                        if (paramsInfo != null && BStringUtils.isNotBlank(
                                paramsInfo.format
                            )
                        ) {
                            var format: String = paramsInfo.format!!
                            format = format.replace("{}", "")
                            if (i < 1) {
                                defectInfoBO.quantificationFirstUnit = format
                            } else {
                                defectInfoBO.quantificationSecondUnit = format
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns five forms in the order defect, location, inspection details, details, other, all
     * built from the same params. None of them is filled with stored values; only dictionary
     * options are loaded, and only when byDict is set.
     */
    fun getInterpretationForm(params: BuildFormParam, byDict: Boolean): MutableList<EN13508Form> {
        val formList: MutableList<EN13508Form> = ArrayList<EN13508Form>()
        val imageFormForm: EN13508Form = getDefectForm(params, byDict)
        val generalForm: EN13508Form = getInspectionLocationForm(params, byDict)
        val inspectedFormList: EN13508Form = getInspectionDetailsForm(params, byDict)
        val cleaningForm: EN13508Form = getDetailsForm(params, byDict)
        val reportForm: EN13508Form = getOtherForm(params, byDict)
        formList.add(imageFormForm)
        formList.add(generalForm)
        formList.add(inspectedFormList)
        formList.add(cleaningForm)
        formList.add(reportForm)
        return formList
    }

    /**
     * Each of these section getters builds its form through AssemblyFormFactory and attaches
     * dictionary options only when byDict is true. Without them, SELECT items come back with no
     * dictDataList set by this class.
     */
    fun getInspectionLocationForm(params: BuildFormParam, byDict: Boolean): EN13508Form {
        val form: EN13508Form = AssemblyFormFactory.createInspectionLocationForm(params)
        if (byDict) {
            loadDictData(form, params.lang)
        }
        return form
    }


    fun getInspectionDetailsForm(params: BuildFormParam, byDict: Boolean): EN13508Form {
        val form: EN13508Form = AssemblyFormFactory.createInspectionDetailsForm(params)
        if (byDict) {
            loadDictData(form, params.lang)
        }
        return form
    }

    fun getDetailsForm(params: BuildFormParam, byDict: Boolean): EN13508Form {
        val form: EN13508Form = AssemblyFormFactory.createDetailsForm(params)
        if (byDict) {
            loadDictData(form, params.lang)
        }
        return form
    }

    fun getOtherForm(params: BuildFormParam, byDict: Boolean): EN13508Form {
        val form: EN13508Form = AssemblyFormFactory.createOtherForm(params)
        if (byDict) {
            loadDictData(form, params.lang)
        }
        return form
    }

    /**
     * Uses assemblyDefectForm, the static defect layout. getAddDefectForm uses
     * assemblyDynamicDefectForm instead.
     */
    fun getDefectForm(params: BuildFormParam, byDict: Boolean): EN13508Form {
        val form: EN13508Form = AssemblyFormFactory.assemblyDefectForm(params)
        if (byDict) {
            loadDictData(form, params.lang)
        }
        return form
    }


    /**
     * Returns the image form and the defect form, in that order. Only the defect form can receive
     * dictionary options; the image form never does, whatever byDict says.
     */
    fun getDefectForms(params: BuildFormParam, byDict: Boolean): MutableList<EN13508Form> {
        val imageFormForm: EN13508Form = AssemblyFormFactory.assemblyImageForm(
            params.projectId,
            params.videoId, params.lang
        )
        val defectForm: EN13508Form = AssemblyFormFactory.assemblyDefectForm(params)
        if (byDict) {
            loadDictData(defectForm, params.lang)
        }
        val resList: MutableList<EN13508Form> = ArrayList<EN13508Form>()
        resList.add(imageFormForm)
        resList.add(defectForm)
        return resList
    }

    /**
     * For every SELECT item with a dictionary type code, loads that type's rows and gives each row
     * a localized dictName, then attaches the list to the item. Any exception is logged and
     * swallowed. Items processed before the failure keep their options; later items get none.
     */
    private fun loadDictData(form: Form?, lang: String?) {
        if (form != null) {
            try {
                // Loops over a copy of itemList made with toList, so the loop does not iterate the
                // form's live list.
                for (formItem in form.itemList.toList()) {
                    if ("SELECT".equals(formItem.type, ignoreCase = true)
                        && BStringUtils.isNotBlank(formItem.dictTypeCode)
                    ) {
                        val dictDataList = execute { session ->
                            return@execute session!!.getMapper<DictDataMapper?>(DictDataMapper::class.java)
                                .selectByTypeCode(formItem.dictTypeCode)
                        }
                        if (CollectionUtils.isNotEmpty(dictDataList)) {
                            for (dictData in dictDataList!!.filterNotNull()) {
                                // The dict type is queried once per dict row, through
                                // SqlSessionQuery rather than execute, so an item with many
                                // options makes as many type queries.
                                val dictType = SqlSessionQuery().query { session ->
                                    session!!.getMapper<DictTypeMapper?>(DictTypeMapper::class.java)
                                        .selectByTypeCode(dictData.typeCode)
                                }
                                if (dictType != null && BStringUtils.isNotBlank(dictType.standardCode)
                                ) {
                                    // With a standard code on the type, the option name for
                                    // (standardCode, dictValue, lang) is preferred. When it is
                                    // null, the generic dict-row name for lang is used, which is
                                    // also the only source when the type lacks a standard code.
                                    var name = I18nUtil.getDictOptionName(
                                        dictType.standardCode,
                                        dictData.dictValue, lang
                                    )
                                    if (name == null) {
                                        name = I18nUtil.getDictDataName(dictData, lang)
                                    }
                                    dictData.dictName = name
                                } else {
                                    dictData.dictName = I18nUtil.getDictDataName(dictData, lang)
                                }
                            }
                        }
                        // The list is assigned even when the mapper returned nothing, so an item
                        // with no rows gets that empty or null result rather than keeping an
                        // earlier list.
                        formItem.dictDataList = dictDataList
                    }
                }
            } catch (e: Exception) {
                log.error("loadDictData exception:", e)
            }
        }
    }

    /**
     * Parses the project form and updates the row when the parsed project has a non-blank id.
     * Otherwise it creates a row marked not deleted. Returns the parsed project, or null when
     * parsing failed and nothing was written.
     */
    fun saveOrUpdateProject(form: EN13508Form): Project? {
        val project = FormParsingFactory.parseProjectForm(form)
        if (project != null) {
            if (BStringUtils.isNotBlank(project.id)) {
                saveOrUpdate { targetDb ->
                    targetDb!!.getMapper<ProjectMapper?>(ProjectMapper::class.java)
                        .update(project)
                }
            } else {
                project.deleted = DeleteEnum.NORMAL.value
                saveOrUpdate { targetDb ->
                    targetDb!!.getMapper<ProjectMapper?>(ProjectMapper::class.java)
                        .createProject(project)
                }
            }
        }
        return project
    }

    /**
     * Returns a ProjectBO copy of the row, or null when no project has this id.
     */
    fun getProjectById(id: String?): ProjectBO? {
        val project = execute { targetDb ->
            return@execute targetDb!!.getMapper<ProjectMapper?>(ProjectMapper::class.java)
                .selectById(id)
        }
        if (project != null) {
            val projectBO = ProjectBO()
            BeanUtil.copyProperties(project, projectBO)
            return projectBO
        }
        return null
    }

    /**
     * Queries by a QueryProject carrying only the name. A null or empty result becomes a new empty
     * list, so callers never receive null.
     */
    fun getProjectList(name: String?): MutableList<ProjectBO> {
        val project = QueryProject()
        project.name = name
        val list: MutableList<Project>? = execute { targetDb ->
            return@execute targetDb!!.getMapper<ProjectMapper?>(ProjectMapper::class.java)
                .selectByName(project)
        }
        if (CollectionUtils.isNotEmpty(list)) {
            val boList: MutableList<ProjectBO> = ArrayList<ProjectBO>()
            for (projectRow in list!!) {
                val projectBO = ProjectBO()
                BeanUtil.copyProperties(projectRow, projectBO)
                boList.add(projectBO)
            }
            return boList
        }
        return Lists.newArrayList<ProjectBO>()
    }


    /**
     * Returns the defect codes of the EN13508_2 standard for the given inspection type, straight
     * from the mapper.
     */
    fun getDefectList(inspectionType: String?): List<DefectCode?>? {
        return execute { targetDb ->
            val defectCodeMapper = targetDb!!.getMapper<DefectCodeMapper?>(DefectCodeMapper::class.java)
            return@execute defectCodeMapper.selectList(StandardEnum.EN13508_2.value, inspectionType)
        }
    }

    /**
     * Reads all defect images of a video in one session, together with each image's file URL, its
     * attachments with their URLs, and its defects. A video without images yields an empty list,
     * not null.
     */
    fun getDefectInfoList(videoId: String?, lang: String?): MutableList<DefectImageVO?>? {
        return execute { targetDb ->
            val defectImageList: MutableList<DefectImageVO?> = ArrayList<DefectImageVO?>()
            val defectImageMapper = targetDb!!.getMapper<DefectImageMapper?>(DefectImageMapper::class.java)
            val defectImageAttachMapper =
                targetDb.getMapper<DefectImageAttachMapper?>(DefectImageAttachMapper::class.java)
            val fileStorageMapper = targetDb.getMapper<FileStorageMapper?>(FileStorageMapper::class.java)
            val defectInfoMapper = targetDb.getMapper<DefectInfoMapper?>(DefectInfoMapper::class.java)


            val videoDefectImageList = defectImageMapper.selectByVideoId(videoId)
            if (CollectionUtils.isNotEmpty(videoDefectImageList)) {
                for (defectImage in videoDefectImageList!!.filterNotNull()) {
                    val image = DefectImageVO()
                    BeanUtil.copyProperties(defectImage, image)
                    val fileStorage = fileStorageMapper.selectById(defectImage.fileId)
                    if (fileStorage != null) {
                        image.fileUrl = fileStorage.fileUrl
                    }
                    val imageAttachList = defectImageAttachMapper.selectByImageId(defectImage.id) ?: emptyList()
                    val imageAttachVOList: MutableList<DefectImageAttachVO> = ArrayList<DefectImageAttachVO>()
                    // The list is attached to the view object before it is filled; since it is the
                    // same list object, the attachments added below appear on the image.
                    image.defectImageAttachList = imageAttachVOList
                    for (defectImageAttach in imageAttachList.filterNotNull()) {
                        val imageAttach = DefectImageAttachVO()
                        BeanUtil.copyProperties(defectImageAttach, imageAttach)
                        val attachFileStorage = fileStorageMapper.selectById(defectImageAttach.fileId)
                        if (attachFileStorage != null) {
                            imageAttach.fileUrl = attachFileStorage.fileUrl
                        }
                        imageAttachVOList.add(imageAttach)
                    }
                    val defectInfoList = defectInfoMapper.selectByImageId(defectImage.id) ?: emptyList()
                    val defectInfoVOList: MutableList<DefectInfoVO> = ArrayList<DefectInfoVO>()
                    image.defectList = defectInfoVOList
                    for (defectInfo in defectInfoList.filterNotNull()) {
                        val defectInfoVO = DefectInfoVO()
                        BeanUtil.copyProperties(defectInfo, defectInfoVO)
                        if (defectInfo.position != null) {
                            // Only "de", in any case, uses the German number format. Every other
                            // language, including null, uses BigDecimal.toString, so a position of
                            // 12.50 becomes "12.50".
                            if ("de".equals(lang, ignoreCase = true)) {
                                val position = defectInfo.position
                                defectInfoVO.position = GermanDecimalUtils.formatGerman(position!!)
                            } else {
                                defectInfoVO.position = defectInfo.position.toString()
                            }
                        }
                        defectInfoVOList.add(defectInfoVO)
                    }
                    defectImageList.add(image)
                }
            }
            return@execute defectImageList
        }
    }

    /**
     * Inserts a report row with CREATING status, then, if the video has defect images, assembles
     * the report data. When it has none, null is returned and the row is never updated, so it
     * keeps CREATING.
     */
    fun generatePipeReport(
        output: String?,
        videoId: String?,
        reportName: String?,
        fileType: String?,
        reportTemplateId: Int?,
        lang: String
    ): String? {
        return doInTransaction { session: SqlSession? ->
            val reportMapper = session!!.getMapper<ReportMapper?>(ReportMapper::class.java)
            val imageMapper = session.getMapper<DefectImageMapper?>(DefectImageMapper::class.java)
            val dictDataMapper = session.getMapper<DictDataMapper?>(DictDataMapper::class.java)
            val defectCodeMapper = session.getMapper<DefectCodeMapper?>(DefectCodeMapper::class.java)
            val report = Report()
            report.reportFormat = fileType
            report.reportName = reportName
            report.standard = StandardEnum.EN13508_2.value
            report.templateId = reportTemplateId
            report.videoId = videoId
            report.status = ReportStatusEnum.CREATING.status
            reportMapper.save(report)
            val defectImageList = imageMapper.selectByVideoId(videoId)
            if (CollectionUtils.isNotEmpty(defectImageList)) {
                val dictDataList = dictDataMapper.selectAll()
                val defectCodeList = defectCodeMapper.selectAll(
                    StandardEnum.EN13508_2.value
                )
                // buildReportBO throws BException when the video, project or title row is missing.
                // That happens before the try block, so the report row keeps CREATING and the
                // exception leaves the transaction.
                buildReportBO(
                    session, defectImageList!!.filterNotNull().toMutableList(),
                    videoId,
                    reportName,
                    fileType,
                    reportTemplateId,
                    dictDataList!!,
                    lang
                )

                try {
                    // No report file is produced here, so the path stays empty.
                    val fileDir = ""
                    if (BStringUtils.isNotBlank(fileDir)) {
                        report.status = ReportStatusEnum.SUCCESS.status
                    }
                    return@doInTransaction fileDir
                } catch (e: Exception) {
                    log.error("generatePipeReport exception: {}", e.message)
                    report.status = ReportStatusEnum.FAILED.status
                    report.failReason = e.message
                    return@doInTransaction null
                } finally {
                    // finally runs before either return in the try or catch, so the report row is
                    // updated whenever the try block is entered, with whatever status it reached.
                    reportMapper.update(report)
                }
            }
            return@doInTransaction null
        }
    }

    /**
     * Loads the video, project and title row, which must all exist or BException is thrown with
     * the ids in the message. It then collects images, attachments and defects into a
     * ReportDataBO. The report template may be null when no template has that id.
     */
    private fun buildReportBO(
        session: SqlSession, defectImageList: MutableList<DefectImage>,
        videoId: String?,
        reportName: String?,
        fileType: String?,
        reportTemplateId: Int?,
        dictDataList: List<DictData>,
        lang: String
    ): ReportDataBO {
        val defectImageBOList: MutableList<DefectImageBO> = ArrayList<DefectImageBO>()
        val templateMapper = session.getMapper<ReportTemplateMapper?>(ReportTemplateMapper::class.java)
        val videoMapper = session.getMapper<VideoMapper?>(VideoMapper::class.java)
        val projectMapper = session.getMapper<ProjectMapper?>(ProjectMapper::class.java)
        val titleInformationMapper =
            session.getMapper<TitleInformationMapper?>(TitleInformationMapper::class.java)
        val video = videoMapper.selectById(videoId)
            ?: throw BException("Report video not found: videoId=$videoId")
        val project = projectMapper.selectById(video.projectId)
            ?: throw BException(
                "Report project not found: projectId=" + video.projectId
                        + ", videoId=" + videoId
            )
        val titleInformation = titleInformationMapper.selectByVideoId(video.id)
            ?: throw BException(
                "Report title information not found: projectId=" + video.projectId
                        + ", videoId=" + videoId
            )
        val selectById = templateMapper.selectById(reportTemplateId)
        val defectList: MutableList<DefectInfoBO> = ArrayList<DefectInfoBO>()
        // buildDefectImages fills defectList and defectImageBOList in place and returns the number
        // of images plus attachments.
        val imageNum: Int = buildDefectImages(session, defectImageList, defectList, defectImageBOList)
        val standard = converterStandard(
            project.standard,
            dictDataList,
            lang
        )
        // The display name replaces the standard code on the project, video and title objects held
        // for the report. No mapper update is issued here, so the rows keep the code.
        project.standard = standard
        video.standard = standard
        titleInformation.standard = standard
        val reportBO = ReportDataBO()
        reportBO.defectInfoList = defectList
        reportBO.defectImageList = defectImageBOList
        reportBO.reportTemplate = selectById
        reportBO.titleInformation = titleInformation
        reportBO.video = video
        reportBO.project = project
        reportBO.imageNum = imageNum
        reportBO.format = fileType
        reportBO.fileName = reportName
        reportBO.standard = standard
        reportBO.lang = lang
        return reportBO
    }

    /**
     * Turns a standard code into its display name for lang. It uses the first dict row of type
     * "standard", compared without case, whose value equals the code. With no such row, or with a
     * null list entry, the code is returned unchanged.
     */
    private fun converterStandard(
        inputStandard: String?,
        list: List<DictData>,
        lang: String
    ): String? {
        var standard = inputStandard
        val optional = list.stream()
            .filter { data -> data != null && "standard".equals(data.typeCode, ignoreCase = true) && data.dictValue == standard }
            .findFirst()
        if (optional.isPresent()) {
            val dictData: DictData = optional.get()
            // The English, German and plain names go to BStringUtils.getName together with lang,
            // and its result replaces the code.
            standard = BStringUtils.getName(dictData.enName, dictData.deName, dictData.dictName, lang)
        }
        return standard
    }


    /**
     * Converts defect images into report BOs, with their file storage, attachments and defects.
     * Every defect is added both to its image's list and to the flat defectBOList. Returns the
     * photo count: one per image plus one per attachment. For example, two images with three and
     * zero attachments give 5.
     */
    private fun buildDefectImages(
        session: SqlSession,
        defectImageList: MutableList<DefectImage>,
        defectBOList: MutableList<DefectInfoBO>,
        data: MutableList<DefectImageBO>
    ): Int {
        val defectImageAttachMapper =
            session.getMapper<DefectImageAttachMapper?>(DefectImageAttachMapper::class.java)
        val fileStorageMapper = session.getMapper<FileStorageMapper?>(FileStorageMapper::class.java)
        val defectInfoMapper = session.getMapper<DefectInfoMapper?>(DefectInfoMapper::class.java)
        var count = 0

        val videoIds: MutableList<String?> = ArrayList<String?>()
        for (image in defectImageList) {
            if (image.videoId != null) {
                videoIds.add(image.videoId)
            }
        }
        // Each distinct video's defects are queried only once and cached, since every defect's
        // continuous-code check needs the full defect list of its video.
        val distinctVideoIds = videoIds.distinct()
        val defectInfoCache: MutableMap<String?, List<DefectInfo>> =
            LinkedHashMap<String?, List<DefectInfo>>()
        for (videoId in distinctVideoIds) {
            defectInfoCache.put(
                videoId,
                defectInfoMapper.selectByVideoId(videoId) ?: emptyList<DefectInfo>()
            )
        }

        for (defectImage in defectImageList) {
            val image = DefectImageBO()
            BeanUtil.copyProperties(defectImage, image)

            val fileStorage = fileStorageMapper.selectById(image.fileId)
            image.fileStorage = fileStorage
            val imageAttachList = defectImageAttachMapper.selectByImageId(defectImage.id) ?: emptyList()
            val imageAttachBOList: MutableList<DefectImageAttachBO> = ArrayList<DefectImageAttachBO>()
            image.defectImageAttachBOList = imageAttachBOList
            count++
            for (defectImageAttach in imageAttachList) {
                val imageAttach = DefectImageAttachBO()
                BeanUtil.copyProperties(defectImageAttach, imageAttach)
                val attachFileStorage = fileStorageMapper.selectById(imageAttach.fileId)
                imageAttach.fileStorage = attachFileStorage
                imageAttachBOList.add(imageAttach)
                count++
            }
            val defectInfoList = defectInfoMapper.selectByImageId(defectImage.id) ?: emptyList()
            val defectInfoBOList: MutableList<DefectInfoBO> = ArrayList<DefectInfoBO>()
            image.defectList = defectInfoBOList
            for (defectInfo in defectInfoList) {
                val defectInfoBO = DefectInfoBO()
                BeanUtil.copyProperties(defectInfo, defectInfoBO)
                // A defect for which xmlCode returns null loses its continuous defect code and
                // defect number in the report. A defect whose videoId has no cache entry is
                // checked against an empty list.
                if (ContinuousDefectUtil.xmlCode(
                        defectInfo,
                        defectInfoCache[defectInfo.videoId] ?: emptyList<DefectInfo>()
                    ) == null
                ) {
                    defectInfoBO.continuousDefectCode = null
                    defectInfoBO.defectNo = null
                }
                defectInfoBOList.add(defectInfoBO)
                defectBOList.add(defectInfoBO)
            }
            data.add(image)
        }
        return count
    }

    /**
     * Exports the project's videos to an XML file through XMLFactory and returns its result. Null
     * is returned when the project is missing or has no videos. lang defaults to "en", and a null
     * targetFile throws NullPointerException once there is data to export.
     */
    fun exportXmlByProjectId(targetFile: String?, projectId: String?, lang: String?): String? {
        return execute { session: SqlSession? ->
            val projectMapper = session!!.getMapper<ProjectMapper?>(ProjectMapper::class.java)
            val videoMapper = session.getMapper<VideoMapper?>(VideoMapper::class.java)
            val project = projectMapper.selectById(projectId)
            val videoList = videoMapper.selectByProjectId(projectId)
            if (project != null && CollectionUtils.isNotEmpty(videoList)) {
                return@execute XMLFactory
                    .exportXMLFile(
                        targetFile!!, project,
                        videoList!!.filterNotNull().toMutableList(),
                        lang ?: "en"
                    )
            }
            return@execute null
        }
    }

    fun exportXmlByVideoId(targetFile: String?, videoId: String?, lang: String?): String? {
        return execute { session: SqlSession? ->
            val projectMapper = session!!.getMapper<ProjectMapper?>(ProjectMapper::class.java)
            val videoMapper = session.getMapper<VideoMapper?>(VideoMapper::class.java)
            val video = videoMapper.selectById(videoId)
            // A missing video gives null. A video whose project row is missing throws
            // NullPointerException at project!!.
            if (video != null) {
                val project = projectMapper.selectById(video.projectId)
                val videoList: MutableList<Video> = ArrayList<Video>()
                videoList.add(video)
                return@execute XMLFactory.exportXMLFile(
                    targetFile!!, project!!, videoList,
                    lang ?: "en"
                )
            }
            return@execute null
        }
    }

    /**
     * These title lookups return mapper rows directly, with no copy into BOs and no localization.
     */
    fun getTitleInfoListByProjectId(projectId: String?, lang: String?): List<TitleInformation?>? {
        return execute { session ->
            val titleInformationMapper =
                session!!.getMapper<TitleInformationMapper?>(TitleInformationMapper::class.java)
            return@execute titleInformationMapper.selectByProjectId(projectId)
        }
    }

    fun getTitleInfoByVideoId(videoId: String?, lang: String?): TitleInformation? {
        return execute { session ->
            val titleInformationMapper =
                session!!.getMapper<TitleInformationMapper?>(TitleInformationMapper::class.java)
            return@execute titleInformationMapper.selectByVideoId(videoId)
        }
    }

    fun getTitleInfoById(id: String?, lang: String?): TitleInformation? {
        return execute { session ->
            val titleInformationMapper =
                session!!.getMapper<TitleInformationMapper?>(TitleInformationMapper::class.java)
            return@execute titleInformationMapper.selectById(id)
        }
    }

    /**
     * Deletes children before parents in one transaction: attachments and defects of each image,
     * then images of each video, then title rows, then videos. Images are found through the video
     * ids of the title rows and of the project's videos.
     */
    fun deleteTitleInfoByProjectId(projectId: String?, lang: String?) {
        doInTransaction { session ->
            val titleInformationMapper =
                session!!.getMapper<TitleInformationMapper?>(TitleInformationMapper::class.java)
            val defectImageMapper = session.getMapper<DefectImageMapper?>(DefectImageMapper::class.java)
            val defectImageAttachMapper =
                session.getMapper<DefectImageAttachMapper?>(DefectImageAttachMapper::class.java)
            val defectInfoMapper = session.getMapper<DefectInfoMapper?>(DefectInfoMapper::class.java)
            val videoMapper = session.getMapper<VideoMapper?>(VideoMapper::class.java)
            val titleInformationList = titleInformationMapper.selectByProjectId(projectId)
            // Video ids come from both the title rows and the project's video rows, so images of a
            // video with no title row are deleted as well. distinct() below keeps an id found in
            // both sources from being processed twice.
            val videoIdList = titleInformationList.orEmpty().filterNotNull().map { it.videoId } +
                videoMapper.selectByProjectId(projectId).orEmpty().filterNotNull().map { it.id }
            if (CollectionUtils.isNotEmpty(videoIdList)) {
                for (videoId in videoIdList.distinct()) {
                    val defectImageList = defectImageMapper.selectByVideoId(videoId)
                    if (CollectionUtils.isNotEmpty(defectImageList)) {
                        for (defectImage in defectImageList!!.filterNotNull()) {
                            defectImageAttachMapper.deleteByImageId(defectImage.id)
                            defectInfoMapper.deleteByImageId(defectImage.id)
                        }
                    }
                    defectImageMapper.deleteByVideoId(videoId)
                }
            }
            // Title and video rows are removed by project id only after all image-level children,
            // so no image is left pointing at a deleted video.
            titleInformationMapper.deleteByProjectId(projectId)
            videoMapper.deleteByProjectId(projectId)
            return@doInTransaction 1
        }
    }

    /**
     * Same child-first order for one video: attachments and defects of each image, then the
     * images, then the title row, then the video itself.
     */
    fun deleteTitleInfoByVideoId(videoId: String?, lang: String?) {
        doInTransaction { session ->
            val titleInformationMapper =
                session!!.getMapper<TitleInformationMapper?>(TitleInformationMapper::class.java)
            val defectImageMapper = session.getMapper<DefectImageMapper?>(DefectImageMapper::class.java)
            val defectImageAttachMapper =
                session.getMapper<DefectImageAttachMapper?>(DefectImageAttachMapper::class.java)
            val defectInfoMapper = session.getMapper<DefectInfoMapper?>(DefectInfoMapper::class.java)
            val videoMapper = session.getMapper<VideoMapper?>(VideoMapper::class.java)
            val defectImageList = defectImageMapper.selectByVideoId(videoId)
            if (CollectionUtils.isNotEmpty(defectImageList)) {
                for (defectImage in defectImageList!!.filterNotNull()) {
                    defectImageAttachMapper.deleteByImageId(defectImage.id)
                    defectInfoMapper.deleteByImageId(defectImage.id)
                }
                defectImageMapper.deleteByVideoId(videoId)
            }
            titleInformationMapper.deleteByVideoId(videoId)
            videoMapper.deleteById(videoId)
            return@doInTransaction 1
        }
    }

    /**
     * Deletes attachments and defects of the image, then the image, in one transaction. No
     * existence check is made, so an unknown id deletes nothing.
     */
    fun deleteDefectByImageId(defectImageId: String?, lang: String?) {
        doInTransaction { session ->
            val defectImageMapper = session!!.getMapper<DefectImageMapper?>(DefectImageMapper::class.java)
            val defectImageAttachMapper =
                session.getMapper<DefectImageAttachMapper?>(DefectImageAttachMapper::class.java)
            val defectInfoMapper = session.getMapper<DefectInfoMapper?>(DefectInfoMapper::class.java)
            defectImageAttachMapper.deleteByImageId(defectImageId)
            defectInfoMapper.deleteByImageId(defectImageId)
            defectImageMapper.deleteById(defectImageId)
            return@doInTransaction 1
        }
    }

    /**
     * Deletes one defect. If it is the only defect on its image, the image and its attachments go
     * too, so no image is left without defects. For example, with two defects on an image,
     * deleting one keeps the image, and deleting the second then removes it. An unknown id returns
     * without changes.
     */
    fun deleteDefectById(id: String?, lang: String?) {
        doInTransaction { session: SqlSession? ->
            val defectImageMapper = session!!.getMapper<DefectImageMapper?>(DefectImageMapper::class.java)
            val defectImageAttachMapper =
                session.getMapper<DefectImageAttachMapper?>(DefectImageAttachMapper::class.java)
            val defectInfoMapper = session.getMapper<DefectInfoMapper?>(DefectInfoMapper::class.java)
            val defectInfo = defectInfoMapper.selectById(id)
            if (defectInfo == null) {
                return@doInTransaction 1
            }
            val list = defectInfoMapper.selectByImageId(defectInfo.defectImageId)
            if (CollectionUtils.isNotEmpty(list)) {
                if (list!!.size == 1) {
                    defectImageAttachMapper.deleteByImageId(defectInfo.defectImageId)
                    defectImageMapper.deleteById(defectInfo.defectImageId)
                }
            }
            defectInfoMapper.deleteById(id)
            return@doInTransaction 1
        }
    }

    fun getAddDefectForm(params: BuildFormParam): EN13508Form {
        return AssemblyFormFactory.assemblyDynamicDefectForm(params)
    }

    /**
     * Builds the edit view of one defect image: its image paths and one form per defect. An empty
     * defect list passes the existence check and yields no defect forms. Each lookup runs in its
     * own execute call.
     */
    fun getEditDefectForm(query: EditDefectFormQuery): EditDefectForm {
        val defectImage = execute { session: SqlSession? ->
            session!!.getMapper<DefectImageMapper?>(DefectImageMapper::class.java)
                .selectById(query.defectImageId)
        }
        val defectInfoList = execute { session: SqlSession? ->
            session!!.getMapper<DefectInfoMapper?>(DefectInfoMapper::class.java)
                .selectByImageId(query.defectImageId)
        }
        // The exception carries an error code and the query language, so its message can be
        // localized by BException.
        if (defectImage == null || defectInfoList == null) {
            throw BException(ErrorCodeEnum.DEFECT_IS_NOT_EXIST, query.lang)
        }
        // The main image's URL comes first, then each attachment's URL. Files with blank URLs or
        // missing storage rows are left out, so positions can shift.
        val imagePathList: MutableList<String?> = ArrayList<String?>()
        val formList: MutableList<Form> = ArrayList<Form>()
        val fileStorage = execute { session: SqlSession? ->
            session!!.getMapper<FileStorageMapper?>(FileStorageMapper::class.java)
                .selectById(defectImage.fileId)
        }
        if (fileStorage != null && BStringUtils.isNotBlank(fileStorage.fileUrl)) {
            imagePathList.add(fileStorage.fileUrl)
        }
        val defectImageAttachList = execute { session: SqlSession? ->
            session!!.getMapper<DefectImageAttachMapper?>(DefectImageAttachMapper::class.java)
                .selectByImageId(query.defectImageId)
        }
        if (CollectionUtils.isNotEmpty(defectImageAttachList)) {
            for (defectImageAttach in defectImageAttachList!!.filterNotNull()) {
                val attachFileUrl = execute { session: SqlSession? ->
                    session!!.getMapper<FileStorageMapper?>(FileStorageMapper::class.java)
                        .selectById(defectImageAttach.fileId)
                }
                if (attachFileUrl != null && BStringUtils.isNotBlank(attachFileUrl.fileUrl)) {
                    imagePathList.add(attachFileUrl.fileUrl)
                }
            }
        }

        // Without a group or main code in the query, the stored defects are shown with their
        // values. With either code, a single empty dynamic form is built for the newly chosen
        // codes instead.
        if (!loadNewForm(query)) {
            for (defectInfo in defectInfoList.filterNotNull()) {
                val formParam = BuildFormParam()
                formParam.inspectionType = query.inspectionType
                formParam.lang = query.lang
                formParam.projectId = defectImage.projectId

                val parentsCode = execute { session: SqlSession? ->
                    session!!.getMapper<DefectCodeMapper?>(DefectCodeMapper::class.java)
                        .selectByUniqueCode(defectInfo.mainCode)
                }
                // The root is the code row that the main code's pid points to, and its code
                // becomes the form's group code.
                val parentId = parentsCode?.pid
                val root = if (parentId != null) execute { session: SqlSession? ->
                    session!!.getMapper<DefectCodeMapper?>(DefectCodeMapper::class.java)
                        .selectById(parentId)
                } else null
                formParam.videoId = defectInfo.videoId
                formParam.groupCode = if (root != null) root.code else null
                // The code table's uniqueCode is preferred; the stored main code is used only when
                // no matching code row exists.
                formParam.mainCode = parentsCode?.uniqueCode ?: defectInfo.mainCode
                formParam.defectImageId = query.defectImageId
                formParam.charCode1 = defectInfo.characterisationFirst
                formParam.charCode2 = defectInfo.characterisationSecond

                val imageForm: EN13508Form
                // The dynamic form needs both the main code row and its root with non-blank codes.
                // When any is missing, a warning with the ids is logged and the static defect form
                // is used, so the defect stays editable.
                if (parentsCode == null || BStringUtils.isBlank(parentsCode.uniqueCode) || root == null
                    || BStringUtils.isBlank(root.code)
                ) {
                    log.warn(
                        "Missing defect code metadata: projectId={}, videoId={}, defectImageId={}, defectId={}, mainCode={}, parentId={}",
                        defectImage.projectId,
                        defectInfo.videoId,
                        query.defectImageId,
                        defectInfo.id,
                        defectInfo.mainCode,
                        parentsCode?.pid
                    )
                    imageForm = AssemblyFormFactory.assemblyDefectForm(formParam)
                } else {
                    imageForm = AssemblyFormFactory.assemblyDynamicDefectForm(formParam)
                }
                // The stored defect's values are filled into the form's items before it is added.
                AssemblyFormFactory.fillForm(defectInfo, imageForm.itemList)
                formList.add(imageForm)
            }
        } else {
            val formParam = BuildFormParam()
            formParam.inspectionType = query.inspectionType
            formParam.lang = query.lang
            formParam.videoId = defectImage.videoId
            formParam.defectImageId = query.defectImageId
            formParam.videoId = defectImage.videoId
            formParam.groupCode = query.groupCode
            formParam.mainCode = query.mainCode
            formParam.defectImageId = query.defectImageId
            formParam.charCode1 = query.c1
            formParam.charCode2 = query.c2
            // This form is not filled with any stored defect values; it only reflects the codes
            // chosen in the query.
            val imageForm = AssemblyFormFactory.assemblyDynamicDefectForm(formParam)
            formList.add(imageForm)
        }
        val editDefectForm = EditDefectForm()
        editDefectForm.imagePaths = imagePathList
        editDefectForm.formList = formList
        return editDefectForm
    }


    /**
     * True when a group code or a main code is given. Characterisation codes alone do not switch
     * to the new-form mode.
     */
    private fun loadNewForm(query: EditDefectFormQuery): Boolean {
        if (BStringUtils.isNotBlank(query.groupCode)) {
            return true
        }
        return BStringUtils.isNotBlank(query.mainCode)
    }

    /**
     * Parses each edit form into a defect BO and either updates the existing image's defects or
     * creates a new image with them. Across forms, the last non-blank image id wins, the first
     * non-blank video id wins, and the last non-null video time wins. For example, image ids "I1",
     * blank, "I2" give "I2".
     */
    fun saveOrUpdateDefectInfo(inspectionType: String?, editDefectForm: EditDefectForm, lang: String?) {
        val formList: MutableList<Form>? = editDefectForm.formList
        val defectInfoList: MutableList<DefectInfoBO> = ArrayList<DefectInfoBO>()
        var defectImageId: String? = null
        var videoId: String? = null
        var videoTime: BigDecimal? = null
        for (form in formList.orEmpty().filterNotNull()) {
            val defectInfoBO = FormParsingFactory.assemblyDefectFormToBean(form)
            if (defectInfoBO != null) {
                defectInfoList.add(defectInfoBO)
                if (BStringUtils.isNotBlank(defectInfoBO.defectImageId)) {
                    defectImageId = defectInfoBO.defectImageId
                }
                if (BStringUtils.isBlank(videoId) && BStringUtils.isNotBlank(defectInfoBO.videoId)) {
                    videoId = defectInfoBO.videoId
                }
                if (defectInfoBO.videoTime != null) {
                    videoTime = defectInfoBO.videoTime
                }
            }
        }

        val tempVideoId = videoId
        val video = execute { session: SqlSession? ->
            session!!.getMapper<VideoMapper?>(VideoMapper::class.java).selectById(tempVideoId)
        }
        // Without an existing video, nothing is saved and the method returns silently.
        if (video == null) {
            return
        }
        val tempDefectImageId: String? = defectImageId
        val defectImage = execute { session: SqlSession? ->
            session!!.getMapper<DefectImageMapper?>(DefectImageMapper::class.java)
                .selectById(tempDefectImageId)
        }
        if (defectImage != null) {
            // On update, the stored image's videoTime is applied to the defects, not the time sent
            // in the forms.
            updateDefectInfo(video, defectImage.videoTime, defectInfoList, defectImageId, lang)
        } else {
            saveDefectInfo(video, videoTime, editDefectForm.imagePaths, defectInfoList, lang)
        }
    }


    /**
     * Parses a number through GermanDecimalUtils; lang is not consulted. When the parser throws,
     * the error is logged and BigDecimal.ZERO is returned. When it returns null, null is returned.
     */
    private fun conversionNumber(input: String?, lang: String?): BigDecimal? {
        var decimal: BigDecimal? = BigDecimal.ZERO
        try {
            decimal = GermanDecimalUtils.parseGermanNumber(input)
        } catch (e: Exception) {
            log.error("conversionNumber exception:", e)
        }
        return decimal
    }


    /**
     * Creates a defect image from the first path, saves all defects on it, and stores the
     * remaining paths as attachments, all in one transaction. With a null path list, or a null
     * first path, no image is made and no defect is saved either.
     */
    fun saveDefectInfo(
        video: Video,
        videoTime: BigDecimal?,
        imagePaths: MutableList<String?>?,
        defectInfoList: MutableList<DefectInfoBO>,
        lang: String?
    ) {
        doInTransaction { session: SqlSession? ->
            val defectCodeMapper = session!!.getMapper<DefectCodeMapper?>(DefectCodeMapper::class.java)
            val fileStorageMapper = session.getMapper<FileStorageMapper?>(FileStorageMapper::class.java)
            val defectImageMapper = session.getMapper<DefectImageMapper?>(DefectImageMapper::class.java)
            val defectImageAttachMapper =
                session.getMapper<DefectImageAttachMapper?>(DefectImageAttachMapper::class.java)
            val defectInfoMapper = session.getMapper<DefectInfoMapper?>(DefectInfoMapper::class.java)
            if (imagePaths != null) {
                val image = imagePaths.getOrNull(0)
                if (image != null) {
                    // The name is the text after the last separator and the type is the text after
                    // the last dot. "/d/img.jpg" gives name "img.jpg" and type "jpg". For
                    // "/d/img", with no dot, dotIndex is -1, so the type is the whole "/d/img".
                    val dotIndex = image.lastIndexOf(".")
                    val imageName = image.substring(image.lastIndexOf(File.separator) + 1)
                    val type = image.substring(dotIndex + 1)
                    val fileStorage = FileStorage()
                    fileStorage.id = (SnowflakeManager.nextIdStr())
                    fileStorage.createTime = (LocalDateTime.now())
                    fileStorage.fileUrl = (image)
                    fileStorage.fileType = (type)
                    fileStorage.fileName = (imageName)
                    fileStorage.businessType = (FileStorageTypeEnum.LOCAL.value)
                    fileStorage.status = (FileStorageStatusEnum.STORE_SUCCESS.value)
                    fileStorage.deleted = (DeleteEnum.NORMAL.value)
                    fileStorageMapper.save(fileStorage)

                    val defectImage = DefectImage()
                    defectImage.id = (SnowflakeManager.nextIdStr())
                    defectImage.imageName = (imageName)
                    defectImage.fileId = (fileStorage.id)
                    defectImage.projectId = (video.projectId)
                    defectImage.videoId =
                        (video.id)
                    defectImage.videoTime = (videoTime)
                    defectImage.createTime = (LocalDateTime.now())
                    defectImage.deleted = (DeleteEnum.NORMAL.value)
                    defectImageMapper.save(defectImage)

                    // Every defect is tied to the new image and takes the video's id, project,
                    // standard and inspection type, replacing any values parsed from the forms.
                    for (defectInfoBO in defectInfoList) {
                        defectInfoBO.defectImageId = (defectImage.id)
                        defectInfoBO.videoId = (video.id)
                        defectInfoBO.projectId = (video.projectId)
                        defectInfoBO.videoTime = (videoTime)
                        defectInfoBO.standard = (video.standard)
                        defectInfoBO.interpretationType = (video.inspectionType)
                        defectInfoBO.deleted = (DeleteEnum.NORMAL.value)

                        // The position text is parsed before the copy and set on the entity
                        // afterwards, so the stored position is always this parsed value.
                        val position = conversionNumber(defectInfoBO.position, lang)
                        val defectInfo = DefectInfo()
                        BeanUtil.copyProperties(defectInfoBO, defectInfo)
                        defectInfo.id = (SnowflakeManager.nextIdStr())
                        defectInfo.createTime = (LocalDateTime.now())
                        defectInfo.position = (position)
                        // Units are looked up before prepareForSave and the insert, so the saved
                        // row carries them.
                        formatUnit(defectInfo)
                        ContinuousDefectUtil.prepareForSave(
                            defectInfo,
                            defectInfoBO.continuousDefectStartId,
                            defectInfoMapper!!
                        )
                        defectInfoMapper.save(defectInfo)
                    }
                    // Attachments start at index 1 because index 0 became the main image. Null
                    // entries are skipped.
                    if (imagePaths.size > 1) {
                        for (i in 1..<imagePaths.size) {
                            val attachImage = imagePaths.get(i)
                            if (attachImage != null) {
                                val attachDotIndex = attachImage.lastIndexOf(".")
                                val attachImageName = attachImage.substring(attachImage.lastIndexOf(File.separator) + 1)
                                val attachFileStorage = getFileStorage(attachImage, attachDotIndex, attachImageName)
                                fileStorageMapper.save(attachFileStorage)

                                val defectImageAttach = DefectImageAttach()
                                defectImageAttach.id = SnowflakeManager.nextIdStr()
                                defectImageAttach.imageName = (attachImageName)
                                defectImageAttach.fileId = (attachFileStorage.id)
                                defectImageAttach.videoTime = (videoTime)
                                defectImageAttach.defectImageId = (defectImage.id)
                                defectImageAttach.createTime = (LocalDateTime.now())
                                defectImageAttach.deleted = (DeleteEnum.NORMAL.value)
                                defectImageAttachMapper.save(defectImageAttach)
                            }
                        }
                    }
                }
                return@doInTransaction 1
            }
            return@doInTransaction null
        }
    }

    /**
     * Builds an unsaved file-storage row for a local file with a new id. The type is the text
     * after dotIndex + 1, so the same no-dot rule as the main image applies.
     */
    private fun getFileStorage(attachImage: String, dotIndex: Int, imageName: String): FileStorage {
        val type = attachImage.substring(dotIndex + 1)
        val fileStorage = FileStorage()
        fileStorage.id = (SnowflakeManager.nextIdStr())
        fileStorage.fileUrl = (attachImage)
        fileStorage.fileType = (type)
        fileStorage.fileName = (imageName)
        fileStorage.businessType = (FileStorageTypeEnum.LOCAL.value)
        fileStorage.status = (FileStorageStatusEnum.STORE_SUCCESS.value)
        fileStorage.deleted = (DeleteEnum.NORMAL.value)
        return fileStorage
    }

    /**
     * Writes each defect in its own doInTransaction call, so earlier defects stay written if a
     * later one fails. A defect with a non-blank id is updated; one without is inserted with a new
     * id. Every defect is tied to the given image and video.
     */
    fun updateDefectInfo(
        video: Video,
        videoTime: BigDecimal?,
        defectInfoList: MutableList<DefectInfoBO>,
        defectImageId: String?,
        lang: String?
    ) {
        for (defectInfoBO in defectInfoList) {
            defectInfoBO.defectImageId = (defectImageId)
            defectInfoBO.videoId = (video.id)
            defectInfoBO.projectId = (video.projectId)
            defectInfoBO.videoTime = (videoTime)
            defectInfoBO.standard = (video.standard)
            defectInfoBO.interpretationType = (video.inspectionType)
            defectInfoBO.deleted = (DeleteEnum.NORMAL.value)
            val defectInfo = DefectInfo()
            val position = conversionNumber(defectInfoBO.position, lang)
            BeanUtil.copyProperties(defectInfoBO, defectInfo)
            defectInfo.position = (position)
            // formatUnit runs before the transaction and opens its own execute calls, so the unit
            // lookups are outside the write's session.
            formatUnit(defectInfo)
            doInTransaction { session: SqlSession? ->
                val mapper = session!!.getMapper<DefectInfoMapper?>(DefectInfoMapper::class.java)!!
                ContinuousDefectUtil.prepareForSave(
                    defectInfo,
                    defectInfoBO.continuousDefectStartId,
                    mapper
                )
                if (BStringUtils.isNotBlank(defectInfo.id)) {
                    mapper.update(defectInfo)
                } else {
                    defectInfo.id = (SnowflakeManager.nextIdStr())
                    mapper.save(defectInfo)
                }
                return@doInTransaction 1
            }
        }
    }

    /**
     * Returns the format of a params row by id, or null when the row or its format is missing.
     */
    private fun paramFormat(paramId: String?): String? {
        return execute { session: SqlSession? ->
            session!!.getMapper<DefectCodeParamsMapper?>(DefectCodeParamsMapper::class.java)
                .getParamsById(paramId)
        }?.format
    }

    /**
     * Same unit lookup as configUnit, but the format is read from the "format" key of each params
     * entry, and from the params table by id when that key is missing. Each lookup opens its own
     * execute call rather than sharing a session.
     */
    private fun formatUnit(defectInfo: DefectInfo) {
        val parentsCode = execute { session: SqlSession? ->
            session!!.getMapper<DefectCodeMapper?>(DefectCodeMapper::class.java)
                .selectByUniqueCode(defectInfo.mainCode)
        }
        if (parentsCode != null && BStringUtils.isNotBlank(parentsCode.params)) {
            val jsonArray = JsonUtil.toJSONArray(parentsCode.params)
            if (!jsonArray.isEmpty()) {
                for (i in 0..<jsonArray.size()) {
                    val json = jsonArray.getJSONObject(i)
                    // The entry's own "format" key wins; the params table is read only when that
                    // key is missing. For example, an entry with "format" "{}%" gives the unit "%"
                    // without a table lookup.
                    val format = json!!.getString("format") ?: paramFormat(json.getString("id"))
                    if (BStringUtils.isNotBlank(format)) {
                        val unit = format?.replace("{}", "")
                        if (i < 1) {
                            defectInfo.quantificationFirstUnit = (unit)
                        } else {
                            defectInfo.quantificationSecondUnit = (unit)
                        }
                    }
                }
            }
        } else {
            // As in configUnit, a null characterisation becomes the text "null" in the code, for
            // example "M1null-1".
            val code1 = defectInfo.mainCode + defectInfo.characterisationFirst + "-" + 1
            val childrenCode = execute { session: SqlSession? ->
                session!!.getMapper<DefectCodeMapper?>(DefectCodeMapper::class.java)
                    .selectByUniqueCode(code1)
            }
            if (childrenCode != null && BStringUtils.isNotBlank(childrenCode.params)) {
                val jsonArray = JsonUtil.toJSONArray(childrenCode.params)
                if (!jsonArray.isEmpty()) {
                    for (i in 0..<jsonArray.size()) {
                        val json = jsonArray.getJSONObject(i)
                        val format = json!!.getString("format") ?: paramFormat(json.getString("id"))
                        if (BStringUtils.isNotBlank(format)) {
                            val unit = format?.replace("{}", "")
                            if (i < 1) {
                                defectInfo.quantificationFirstUnit = (unit)
                            } else {
                                defectInfo.quantificationSecondUnit = (unit)
                            }
                        }
                    }
                }
            }

            val code2 = defectInfo.mainCode + defectInfo.characterisationSecond + "-" + 2
            // This lookup uses safe calls, so a null session gives a null code and the second
            // child is skipped.
            val childrenCode2 = execute { session: SqlSession? ->
                session?.getMapper<DefectCodeMapper?>(DefectCodeMapper::class.java)
                    ?.selectByUniqueCode(code2)
            }
            if (childrenCode2 != null && BStringUtils.isNotBlank(childrenCode2.params)) {
                val jsonArray = JsonUtil.toJSONArray(childrenCode2.params)
                if (!jsonArray.isEmpty()) {
                    for (i in 0..<jsonArray.size()) {
                        val json = jsonArray.getJSONObject(i)
                        val format = json!!.getString("format") ?: paramFormat(json.getString("id"))
                        if (BStringUtils.isNotBlank(format)) {
                            val unit = format?.replace("{}", "")
                            if (i < 1) {
                                defectInfo.quantificationFirstUnit = (unit)
                            } else {
                                defectInfo.quantificationSecondUnit = (unit)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Generates a report for all title rows of a project, inside one transaction. Videos are
     * loaded for the video count, defaulting to an empty list. BException is thrown when the
     * project does not exist or has no title rows. Any exception from the generator is logged and
     * replaced by a BException with a generic message.
     */
    fun generateReportForProject(
        targetFile: String?,
        projectId: String?,
        tid: Int?,
        lang: String
    ): String? {
        return doInTransaction { session: SqlSession? ->
            val defectCodeMapper = session!!.getMapper<DefectCodeMapper?>(
                DefectCodeMapper::class.java
            )
            val projectMapper = session.getMapper<ProjectMapper?>(ProjectMapper::class.java)
            val videoMapper = session.getMapper<VideoMapper?>(VideoMapper::class.java)
            val titleInformationMapper = session.getMapper<TitleInformationMapper?>(
                TitleInformationMapper::class.java
            )
            val dictDataMapper = session.getMapper<DictDataMapper?>(DictDataMapper::class.java)


            val extraData = ReportExtraDataBO()
            val dictDataList = dictDataMapper.selectAll()
            val defectCodeList = defectCodeMapper.selectAll(StandardEnum.EN13508_2.value)
            // No cut slope map is set on extraData before this call, so when several templates
            // exist, only names without "slope" can be chosen.
            filterReportTemplateLang(session, lang, tid, extraData)
            extraData.targetFile = targetFile
            extraData.lang = lang
            extraData.dictDataList = dictDataList
            extraData.defectCodeList = defectCodeList

            val project: Project = projectMapper.selectById(projectId) ?: throw BException("Project not exist!")

            // The unit system always comes from the project here. generateReportForHMX instead
            // falls back to the query's value.
            extraData.setUnitSystem(project.unitSystem)

            var videoList = videoMapper.selectByProjectId(projectId)
            if (videoList == null) {
                videoList = ArrayList<Video>()
            }
            val titleInformationList = titleInformationMapper.selectByProjectId(projectId)
            if (CollectionUtils.isEmpty(titleInformationList)) {
                throw BException("There is no detection information for this project!")
            }

            val reportBO = ReportTemplateBO()
            reportBO.project = project
            buildInspectedSection(session, reportBO, videoList, titleInformationList)
            // analysisFileType reads the extension of targetFile, which must be set on extraData
            // first.
            analysisFileType(extraData)
            try {
                return@doInTransaction AndroidTemplateFactory.generatePipeReport(extraData, reportBO)
            } catch (e: Exception) {
                log.error("generatePipeReport exception", e)
                throw BException("Report generation failed. Please check if the data is complete")
            }

        }
    }

    /**
     * Report generation driven by a query object. It can restrict the included pages and videos,
     * supplies cut slope images, a progress listener and a fallback unit system. The project must
     * exist and at least one title row must remain after filtering, otherwise BException is
     * thrown.
     */
    fun generateReportForHMX(query: GenerateReportQuery): String? {
        return doInTransaction { session: SqlSession? ->
            val defectCodeMapper = session!!.getMapper<DefectCodeMapper?>(
                DefectCodeMapper::class.java
            )
            val projectMapper = session.getMapper<ProjectMapper?>(ProjectMapper::class.java)
            val videoMapper = session.getMapper<VideoMapper?>(VideoMapper::class.java)
            val titleInformationMapper = session.getMapper<TitleInformationMapper?>(
                TitleInformationMapper::class.java
            )
            val dictDataMapper = session.getMapper<DictDataMapper?>(DictDataMapper::class.java)

            val project: Project = projectMapper.selectById(query.projectId) ?: throw BException("Project not exist!")
            // A non-blank project language overrides the query's language, and the query object
            // itself is changed, so the caller sees the new lang afterwards.
            query.lang = (if (BStringUtils.isNotBlank(project.language)) project.language else query.lang)
            val extraData = ReportExtraDataBO()
            val includedPages = query.includedPages
            if (includedPages != null) {
                extraData.includedPages = includedPages.toSet()
            } else extraData.includedPages = null
            extraData.cutSlopeImageMap = query.cutSlopeImageMap
            // The keys must be converted before filterReportTemplateLang runs, because a non-empty
            // map makes it prefer a template whose name contains "slope".
            changeSlopeMapKey(query.cutSlopeImageMap, extraData, videoMapper)

            val dictDataList = dictDataMapper.selectAll()
            val defectCodeList = defectCodeMapper.selectAll(StandardEnum.EN13508_2.value)
            // "en" stands in only for template matching when lang is null; extraData.lang below
            // still receives the null.
            filterReportTemplateLang(session, query.lang ?: "en", query.tid, extraData)
            extraData.targetFile = query.targetFile
            extraData.lang = query.lang

            if (BStringUtils.isNotBlank(project.unitSystem)) {
                extraData.setUnitSystem(project.unitSystem)
            } else {
                // Without a project unit system, the query must supply one; a null unitSystem
                // throws NullPointerException here.
                extraData.unitSystem = query.unitSystem!!
            }

            extraData.progressListener = query.progressListener
            extraData.dictDataList = dictDataList
            extraData.defectCodeList = defectCodeList
            extraData.cutSlopeImage = query.cutSlopeImage


            // A null list means no filtering. Otherwise ids are trimmed and blanks dropped, so ["
            // V1 ", "", "V2"] becomes {"V1", "V2"}. An empty set after trimming excludes every
            // video and title row, which then leads to the no-detection-information exception.
            val includedVideoIds: Set<String?>? = if (query.includedVideoIds != null) {
                val ids: MutableList<String?> = ArrayList<String?>()
                for (videoId in query.includedVideoIds!!) {
                    val trimmed = videoId.trim()
                    var id: String? = trimmed
                    if (trimmed.length <= 0) {
                        id = null
                    }
                    if (id != null) {
                        ids.add(id)
                    }
                }
                ids.toSet()
            } else {
                null
            }

            var videoList = videoMapper.selectByProjectId(query.projectId)
            if (videoList == null) {
                videoList = ArrayList<Video>()
            }
            val filteredVideoList: MutableList<Video> = ArrayList<Video>()
            for (video in videoList) {
                if (includedVideoIds != null) {
                    // A null id is compared as "", which never matches because blanks were dropped
                    // above. So with a filter set, videos without an id are always excluded.
                    val videoId = if (video.id != null) video.id else ""
                    if (!includedVideoIds.contains(videoId)) {
                        continue
                    }
                }
                filteredVideoList.add(video)
            }
            videoList = filteredVideoList

            val titleInformationList = titleInformationMapper.selectByProjectId(query.projectId)
            val filteredTitleInformationList: MutableList<TitleInformation> = ArrayList<TitleInformation>()
            for (titleInformation in titleInformationList) {
                if (includedVideoIds != null) {
                    val videoId = if (titleInformation.videoId != null) titleInformation.videoId else ""
                    if (!includedVideoIds.contains(videoId)) {
                        continue
                    }
                }
                filteredTitleInformationList.add(titleInformation)
            }
            if (CollectionUtils.isEmpty(filteredTitleInformationList)) {
                throw BException("There is no detection information for this project!")
            }
            val reportBO = ReportTemplateBO()
            reportBO.project = project
            buildInspectedSection(session, reportBO, videoList, filteredTitleInformationList)
            analysisFileType(extraData)
            try {
                return@doInTransaction AndroidTemplateFactory.generatePipeReport(extraData, reportBO)
            } catch (e: Exception) {
                log.error("generatePipeReport exception", e)
                throw BException("Report generation failed. Please check if the data is complete")
            }
        }
    }


    /**
     * Replaces each key that names a video with that video's id, keeping the value. For example,
     * {"a.mp4": "s1"} becomes {"V1": "s1"} when selectByVideoName finds video V1. Keys with no
     * matching video stay as they are. A null or empty map returns early and leaves extraData's
     * map unchanged.
     */
    private fun changeSlopeMapKey(map: Map<String, String>?, extraData: ReportExtraDataBO, service: VideoMapper) {
        if (map == null || map.isEmpty()) {
            return
        }
        val result: MutableMap<String, String> = HashMap<String, String>()
        for (entry in map.entries) {
            val videoPipelineBO = service.selectByVideoName(entry.key)
            if (videoPipelineBO != null) {
                result.put(videoPipelineBO.id!!, entry.value)
            } else {
                result.put(entry.key, entry.value)
            }
        }
        extraData.cutSlopeImageMap = result
    }

    /**
     * Chooses the report template among the EN13508_2 templates. With none, the one with id tid is
     * used and may be null. With exactly one, it is used whatever lang or tid say. With several,
     * names are matched by case-sensitive substring on lang, and the first list entry is the
     * fallback.
     */
    private fun filterReportTemplateLang(
        session: SqlSession, lang: String, tid: Int?, extraData: ReportExtraDataBO
    ) {
        val templateMapper = session.getMapper<ReportTemplateMapper?>(ReportTemplateMapper::class.java)
        val reportTemplateList = templateMapper.selectList(StandardEnum.EN13508_2.value)
        if (CollectionUtils.isEmpty(reportTemplateList)) {
            val reportTemplate = templateMapper.selectById(tid)
            extraData.reportTemplate = reportTemplate
            return
        }
        if (reportTemplateList!!.size == 1) {
            extraData.reportTemplate = reportTemplateList.get(0)
        } else {
            // Templates named with "slope" are only used when cut slope images are supplied.
            if (extraData.cutSlopeImageMap != null && !extraData.cutSlopeImageMap!!.isEmpty()) {
                reportTemplateList
                    .stream()
                    .filter { template -> template!!.name != null && template.name!!.contains(lang) && template.name!!.contains("slope") }
                    .findFirst()
                    .ifPresent { reportTemplate -> extraData.reportTemplate = reportTemplate }
            } else {
                // Example: lang "de", templates named "en_report", "de_report" and "de_slope", and
                // no cut slope map, give "de_report"; the slope name is excluded even though it
                // contains "de".
                val optionalReportTemplate = reportTemplateList
                    .stream()
                    .filter { template -> template!!.name != null && template.name!!.contains(lang) && !template.name!!.contains("slope") }
                    .findFirst()
                if (optionalReportTemplate.isPresent()) {
                    extraData.reportTemplate = optionalReportTemplate.get()
                }
            }
        }
        // When several templates exist but none matched the language and slope rule, the first one
        // in the list is used. tid is only consulted when the list is empty.
        if (extraData.reportTemplate == null) {
            extraData.reportTemplate = reportTemplateList.get(0)
        }
    }


    /**
     * Builds per-section data for the report from the given title rows. For each row it copies the
     * pipe attributes, collects defect images, attachments and defects, and accumulates lengths
     * and photo counts. It then stores the section list, the details and a photo number map on
     * reportData.
     */
    private fun buildInspectedSection(
        session: SqlSession,
        reportData: ReportTemplateBO,
        videoList: List<Video>,
        titleInformationList: MutableList<TitleInformation>
    ) {
        // The formatter carries the system default zone, which matters only for date values that
        // need a zone to yield a calendar date.
        val zoneId = TimeZone.getDefault().toZoneId()
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(zoneId)
        val sectionInfoBO = SectionInfoBO()
        sectionInfoBO.total = titleInformationList.size
        val photoNoMap: MutableMap<String, String> = HashMap<String, String>()
        val essentialBO = EssentialBO()
        val sectionDetailBOList: MutableList<SectionDetailBO> = ArrayList<SectionDetailBO>()
        val inspectedSectionList: MutableList<InspectedSectionBO> = ArrayList<InspectedSectionBO>()


        val defectImageMapper = session.getMapper<DefectImageMapper?>(DefectImageMapper::class.java)
        val defectInfoMapper = session.getMapper<DefectInfoMapper?>(DefectInfoMapper::class.java)
        val defectImageAttachMapper =
            session.getMapper<DefectImageAttachMapper?>(DefectImageAttachMapper::class.java)
        val fileStorageMapper = session.getMapper<FileStorageMapper?>(FileStorageMapper::class.java)

        var initLength = BigDecimal.ZERO
        var totalInspectedLength = BigDecimal.ZERO
        val anticipatedLength = titleInformationList.size
        val allVideoIdList = videoList.map { video: Video -> video.id }
        val includeVideoIdList = titleInformationList.map { titleInformation: TitleInformation -> titleInformation.videoId }
        // The video count comes from countActiveSectionVideos on all project video ids and the ids
        // of the title rows being reported.
        val countVideoNum = countActiveSectionVideos(allVideoIdList, includeVideoIdList)
        var photoNum = 0
        var photoNo = 1
        for (titleInformation in titleInformationList) {
            // filterInspectionLength is called before any field of titleInformation is read, so
            // whatever it sets on the row is what the section copies below. The defects are
            // queried again just below for the continuous-defect checks.
            PipeLengthUtil.filterInspectionLength(
                defectInfoMapper.selectByVideoId(titleInformation.videoId),
                titleInformation
            )
            val defectInfoList = defectInfoMapper.selectByVideoId(titleInformation.videoId) ?: emptyList()
            val inspectedSection = InspectedSectionBO()
            // The group key is pipeShape followed by width, or by height when width is null or
            // is zero. The zero test uses signum, which ignores scale, so a stored width of 0.00
            // also falls back to height.
            // Example: shape "Circular" with width 300 gives "Circular300"; with width null and
            // height 450 it gives "Circular450".
            val groupKey = titleInformation.pipeShape + (if (titleInformation.width != null && titleInformation.width!!.signum() != 0)
                titleInformation.width
            else
                titleInformation.height)
            inspectedSection.groupKey = groupKey
            inspectedSection.shape = titleInformation.pipeShape
            // The width shown for the section follows the same width-or-height rule as the group
            // key, so a section without a width reports its height.
            inspectedSection.width = if (titleInformation.width != null && titleInformation.width!!.signum() != 0)
                titleInformation.width
            else titleInformation.height
            inspectedSection.material = titleInformation.material
            inspectedSection.pipelineLengthRef = titleInformation.pipeLengthRef
            inspectedSection.startNodeRef = titleInformation.startNodeRef
            inspectedSection.finishNodeRef = titleInformation.nodeRefTwo
            inspectedSection.directionOfInspection = titleInformation.inspectionDirection
            inspectedSection.pipeLength = titleInformation.length
            inspectedSection.inspectedLength = titleInformation.inspectionLength
            if (titleInformation.inspectionDate != null) {
                inspectedSection.dateOfInspection = formatter.format(titleInformation.inspectionDate)
            }
            inspectedSection.location = titleInformation.location
            inspectedSection.longitudinalRefPoint = titleInformation.longRefPoint
            inspectedSection.cleaning = titleInformation.cleaning
            inspectedSection.anticipatedInspectionLength = titleInformation.anticipatedInspectionLength

            // The total length adds the anticipated length, falling back to the pipe length, and
            // null values add nothing. For example, one row with anticipated 50 and one with
            // anticipated null and length 30 give 80.
            var anticipatedInspectionLength = titleInformation.anticipatedInspectionLength
            if (anticipatedInspectionLength == null) {
                anticipatedInspectionLength = titleInformation.length
            }
            val defectInfoBOList: MutableList<ReportDefectInfoBO> = ArrayList<ReportDefectInfoBO>()
            if (anticipatedInspectionLength != null) {
                initLength = initLength.add(anticipatedInspectionLength)
            }
            if (titleInformation.inspectionLength != null) {
                totalInspectedLength = totalInspectedLength.add(titleInformation.inspectionLength)
            }
            val videoDefectImageList = defectImageMapper.selectByVideoId(titleInformation.videoId)
            val sectionDetail = SectionDetailBO()
            sectionDetail.titleInformation = titleInformation
            if (CollectionUtils.isNotEmpty(videoDefectImageList)) {
                // photoNum counts every image, and attachments are added further down, so it
                // equals images plus attachments across all sections.
                photoNum += videoDefectImageList!!.size
                val defectImageBOList: MutableList<ReportDefectImageBO> = ArrayList<ReportDefectImageBO>()
                for (defectImage in videoDefectImageList) {
                    val defectImageBO = ReportDefectImageBO()
                    BeanUtil.copyProperties(defectImage, defectImageBO)
                    val fileStorage = fileStorageMapper.selectById(defectImage.fileId)
                    defectImageBO.fileStorage = fileStorage
                    val imageAttachList = defectImageAttachMapper.selectByImageId(defectImage.id)
                    val imageDefectInfoList = defectInfoMapper.selectByImageId(defectImage.id)
                    val defectInfoBOListDetail: MutableList<ReportDefectInfoBO> = ArrayList<ReportDefectInfoBO>()
                    if (CollectionUtils.isNotEmpty(imageDefectInfoList)) {
                        val comparator = nullsFirst(naturalOrder<BigDecimal>())
                        // Defects of an image are sorted in place by position, with nulls first,
                        // before they are copied.
                        imageDefectInfoList.sortWith(compareBy<DefectInfo, BigDecimal?>(comparator) { it.position })
                        for (defectInfo in imageDefectInfoList) {
                            val defectInfoBO = ReportDefectInfoBO()
                            BeanUtil.copyProperties(defectInfo, defectInfoBO)
                            // The continuous-code check uses all defects of the video, not just
                            // this image's. A null xmlCode clears the continuous code and defect
                            // number in the report.
                            if (ContinuousDefectUtil.xmlCode(defectInfo, defectInfoList) == null) {
                                defectInfoBO.continuousDefectCode = null
                                defectInfoBO.defectNo = null
                            }
                            if (defectInfo.position != null) {
                                defectInfoBO.position = defectInfo.position
                            }
                            defectInfoBOListDetail.add(defectInfoBO)
                        }
                        defectInfoBOList.addAll(defectInfoBOListDetail)
                        defectImageBO.defectList = defectInfoBOListDetail
                    }
                    if (CollectionUtils.isNotEmpty(imageAttachList)) {
                        val imageAttachBOList: MutableList<ReportDefectImageAttachBO> =
                            ArrayList<ReportDefectImageAttachBO>()
                        photoNum += imageAttachList.size
                        for (imageAttach in imageAttachList) {
                            val defectImageAttachBO = ReportDefectImageAttachBO()
                            BeanUtil.copyProperties(imageAttach, defectImageAttachBO)
                            val attachFileStorage = fileStorageMapper.selectById(imageAttach.fileId)
                            defectImageAttachBO.fileStorage = attachFileStorage
                            imageAttachBOList.add(defectImageAttachBO)
                        }
                        defectImageBO.defectImageAttachBOList = imageAttachBOList
                    }
                    // Photo numbers run across all sections in the mapper's image order. photoNo
                    // also advances for an image without an id, so later numbers keep their
                    // positions.
                    if (defectImage.id != null) {
                        photoNoMap.put(defectImage.id!!, photoNo.toString())
                    }
                    photoNo++
                    defectImageBOList.add(defectImageBO)
                }
                val comparator = nullsFirst(naturalOrder<BigDecimal>())
                // The images are sorted by videoTime, with nulls first, only after numbering. So
                // in photoNoMap, numbers follow load order, not the sorted time order.
                defectImageBOList.sortWith(compareBy<ReportDefectImageBO, BigDecimal?>(comparator) { it.videoTime })
                sectionDetail.defectImageList = defectImageBOList
            }
            sectionDetail.defectInfoBOList = defectInfoBOList
            inspectedSection.defectList = defectInfoBOList
            inspectedSectionList.add(inspectedSection)
            sectionDetailBOList.add(sectionDetail)
        }
        // The section count is the number of title rows. The same value is also stored as
        // sectionInfoBO.total, replacing the identical value set at the start.
        essentialBO.sectionNum = anticipatedLength
        essentialBO.photoNum = photoNum
        essentialBO.videoNum = countVideoNum
        essentialBO.totalInspectedLength = totalInspectedLength
        essentialBO.totalLength = initLength
        essentialBO.inspectedSectionList = inspectedSectionList
        sectionInfoBO.sectionList = inspectedSectionList
        sectionInfoBO.total = anticipatedLength
        sectionInfoBO.totalInspectedLength = totalInspectedLength
        sectionInfoBO.totalLength = initLength
        reportData.sectionInfo = sectionInfoBO
        reportData.essential = essentialBO
        reportData.sectionDetailList = sectionDetailBOList
        reportData.photoNoMap = photoNoMap
    }

    /**
     * Builds the XML root for all videos of a project and writes it through XMLFactory.exportEnXml
     * when targetFile is given. Videos without a title row are left out. A missing project leaves
     * the root without header or title list, but the file is still written when targetFile is
     * non-null.
     */
    fun exportEnXmlByProjectId(projectId: String?, targetFile: String?, lang: String): String? {
        val rootBO = RootBO()
        execute { session: SqlSession? ->
            val projectMapper = session!!.getMapper<ProjectMapper?>(ProjectMapper::class.java)
            val videoMapper = session.getMapper<VideoMapper?>(VideoMapper::class.java)
            val dictDataMapper = session.getMapper<DictDataMapper?>(DictDataMapper::class.java)
            val project = projectMapper.selectById(projectId)
            if (project != null) {
                val headerBO = HeaderBO()
                headerBO.lang = (project.language)
                headerBO.version = ("2010")
                rootBO.headerBO = (headerBO)
                val standardList = dictDataMapper.selectByTypeCode("standard")
                var standard: String? = StandardEnum.EN13508_2.value
                // The standard's display name comes from the first "standard" dict row whose value
                // is EN13508_2. With no such row, the raw EN13508_2 value is written.
                val optional: Optional<DictData?>? = standardList?.stream()
                    ?.filter { data -> data != null && data.dictValue == StandardEnum.EN13508_2.value }
                    ?.findFirst()
                val dictData = optional?.orElse(null)
                if (dictData != null) {
                    standard = BStringUtils.getName(dictData.enName, dictData.deName, dictData.dictName, lang)
                }
                val videoList = videoMapper.selectByProjectId(project.id)
                val titleInformationXmlBOList: MutableList<TitleInformationXmlBO> =
                    ArrayList<TitleInformationXmlBO>()
                if (CollectionUtils.isNotEmpty(videoList)) {
                    for (video in videoList) {
                        val titleInformationXmlBO = buildXmlTitleInfo(session, video.id, lang)
                        if (titleInformationXmlBO != null) {
                            titleInformationXmlBO.nameOfSewerSystem = (project.nameOfSewerSystem)
                            titleInformationXmlBO.videoImageFilename = (video.videoName)
                            titleInformationXmlBO.standard = (standard)
                            titleInformationXmlBOList.add(titleInformationXmlBO)
                        }
                    }
                }
                rootBO.titleInformationList = (titleInformationXmlBOList)
            }
            return@execute 1
        }
        // The export runs after execute has finished, using only the objects filled in during that
        // call.
        if (targetFile != null) {
            return XMLFactory.exportEnXml(targetFile, rootBO, lang)
        }
        return null
    }


    /**
     * Single-video variant of exportEnXmlByProjectId. A missing video or project gives null header
     * language, sewer system name and video file name. The title block is still looked up by the
     * given id, so an unknown id produces a root with an empty title list.
     */
    fun exportEnXml(videId: String?, targetFile: String?, lang: String): String? {
        val rootBO = RootBO()
        execute { session: SqlSession? ->
            val projectMapper = session!!.getMapper<ProjectMapper?>(ProjectMapper::class.java)
            val videoMapper = session.getMapper<VideoMapper?>(VideoMapper::class.java)
            val dictDataMapper = session.getMapper<DictDataMapper?>(DictDataMapper::class.java)

            val video = videoMapper.selectById(videId)
            val project: Project? = projectMapper.selectById(video?.projectId)
            val headerBO = HeaderBO()
            headerBO.lang = (if (project != null) project.language else null)
            headerBO.version = ("2010")
            rootBO.headerBO = (headerBO)
            val standardList = dictDataMapper.selectByTypeCode("standard")
            var standard: String? = StandardEnum.EN13508_2.value
            val optional: Optional<DictData?>? = standardList?.stream()
                ?.filter { data -> data != null && data.dictValue == StandardEnum.EN13508_2.value }
                ?.findFirst()
            val dictData = optional?.orElse(null)
            if (dictData != null) {
                standard = BStringUtils.getName(dictData.enName, dictData.deName, dictData.dictName, lang)
            }
            val titleInformationXmlBOList: MutableList<TitleInformationXmlBO> = ArrayList<TitleInformationXmlBO>()
            val titleInformationXmlBO = buildXmlTitleInfo(session, videId, lang)
            if (titleInformationXmlBO != null) {
                titleInformationXmlBO.nameOfSewerSystem = (if (project != null) project.nameOfSewerSystem else null)
                titleInformationXmlBO.videoImageFilename =
                    (if (video != null) video.videoName else null)
                titleInformationXmlBO.standard = (standard)
                titleInformationXmlBOList.add(titleInformationXmlBO)
            }
            rootBO.titleInformationList = (titleInformationXmlBOList)
            return@execute 1
        }
        if (targetFile != null) {
            return XMLFactory.exportEnXml(targetFile, rootBO, lang)
        }
        return null
    }

    /**
     * Copies the video's title row into an XML BO and attaches its defects, sorted by position
     * with nulls last, unlike the report, which puts nulls first. Each defect gets its continuous
     * code from xmlCode, its photo reference from the image name and its video reference from the
     * formatted video time. Returns null when no title row exists.
     */
    private fun buildXmlTitleInfo(session: SqlSession, videId: String?, lang: String): TitleInformationXmlBO? {
        val titleInformationMapper =
            session.getMapper<TitleInformationMapper?>(TitleInformationMapper::class.java)
        val defectInfoMapper = session.getMapper<DefectInfoMapper?>(DefectInfoMapper::class.java)
        val titleInformation = titleInformationMapper.selectByVideoId(videId)
        if (titleInformation != null) {
            val titleInformationXmlBO = TitleInformationXmlBO()
            BeanUtil.copyProperties(titleInformation, titleInformationXmlBO)
            val defectInfoList = defectInfoMapper.selectByVideoId(videId)
            // A title row without defects keeps the defectList set by copyProperties, if any.
            if (CollectionUtils.isNotEmpty(defectInfoList)) {
                val defectImageMapper =
                    session.getMapper<DefectImageMapper?>(DefectImageMapper::class.java)
                val defectInfoXmlBOList: MutableList<XmlDefectInfoBO> = ArrayList<XmlDefectInfoBO>()
                val comparator = nullsLast(naturalOrder<BigDecimal>())
                defectInfoList!!.sortWith(compareBy<DefectInfo, BigDecimal?>(comparator) { it.position })
                for (defectInfo in defectInfoList) {
                    val defectInfoXmlBO = XmlDefectInfoBO()
                    BeanUtil.copyProperties(defectInfo, defectInfoXmlBO)
                    defectInfoXmlBO.continuousDefectCode = ContinuousDefectUtil.xmlCode(defectInfo!!, defectInfoList)
                    val defectImage = defectImageMapper.selectById(defectInfo.defectImageId)
                    if (defectImage != null) {
                        defectInfoXmlBO.photoRef = defectImage.imageName
                    }
                    defectInfoXmlBO.videoRef = (BStringUtils.formatVideoTime(defectInfo.videoTime))
                    if (defectInfo.joint != null) {
                        val joint = defectInfo.joint
                        // Only joint == 1 is written as "A". Any other value keeps whatever
                        // copyProperties put in the XML field.
                        if (joint != null && joint == 1) {
                            defectInfoXmlBO.joint = ("A")
                        }
                    }
                    defectInfoXmlBOList.add(defectInfoXmlBO)
                }
                titleInformationXmlBO.defectList = (defectInfoXmlBOList)
            }
            return titleInformationXmlBO
        }
        return null
    }

    companion object {
        private val log: Logger = LoggerFactory.getLogger(EN13508Biz::class.java)

        /**
         * Builds a key from the main code, then each non-blank characterisation followed by its
         * slot suffix. Main code "M", first characterisation "A" and a blank second give "MA-1";
         * adding second "B" gives "MA-1B-2".
         */
        private fun buildEqualsKey(defectInfo: DefectInfo): String {
            val builder = StringBuilder(defectInfo.mainCode)
            if (BStringUtils.isNotBlank(defectInfo.characterisationFirst)) {
                builder.append(defectInfo.characterisationFirst).append("-1")
            }
            if (BStringUtils.isNotBlank(defectInfo.characterisationSecond)) {
                builder.append(defectInfo.characterisationSecond).append("-2")
            }
            return builder.toString()
        }

        /**
         * Derives the output format from the text after the last dot of targetFile and sets
         * docxFile. Normally docxFile is the target itself; for a PDF target it is the same path
         * ending in "docx". For example, "/r/out.pdf" gives format "pdf" and docxFile
         * "/r/out.docx". A null target leaves both the format and docxFile null.
         */
        private fun analysisFileType(extraData: ReportExtraDataBO) {
            val targetFile = extraData.targetFile
            var type: String? = null
            var docxFile: String? = targetFile
            extraData.docxFile = docxFile
            if (targetFile != null) {
                // Without a dot, lastIndexOf returns -1 and the whole path becomes the format, so
                // "/r/out" gives the format "/r/out".
                type = targetFile.substring(targetFile.lastIndexOf(".") + 1)
            }
            extraData.format = type
            // A PDF target is produced from a .docx file next to it.
            if ("pdf".equals(type, ignoreCase = true)) {
                var basePath: String? = null
                if (targetFile != null) {
                    basePath = targetFile.substring(0, targetFile.lastIndexOf(".") + 1)
                }
                docxFile = basePath + "docx"
                extraData.docxFile = docxFile
            }
        }
    }
}
