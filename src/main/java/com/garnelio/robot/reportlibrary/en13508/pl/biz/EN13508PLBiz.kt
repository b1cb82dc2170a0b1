/*
 * Coordinates the EN13508_2 workflow: it builds title and defect forms, parses submitted forms
 * into Video, TitleInformation, FileStorage, DefectImage, DefectImageAttach and DefectInfo rows,
 * deletes them, and reads them back for XML exports and reports. All database work runs in lambdas
 * passed to execute, doInTransaction or saveOrUpdate from SqlSessionBaseService, which fetch
 * mappers from the SqlSession they receive. Title saves go through saveOrUpdateTitleInfo, where
 * compatibleVideo first keeps, restores or inserts a video of the same project. Defect saves store
 * each FileStorage row before the image or attachment that holds its id, and every DefectInfo
 * passes through ContinuousDefectUtil.prepareForSave before it is saved.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.biz

import com.garnelio.robot.reportlibrary.model.Video
import com.garnelio.robot.reportlibrary.model.enums.DeleteEnum
import com.garnelio.robot.reportlibrary.db.SqlSessionBaseService
import com.garnelio.robot.reportlibrary.db.SqlSessionQuery
import com.garnelio.robot.reportlibrary.en13508.biz.applyRepairValues
import com.garnelio.robot.reportlibrary.en13508.biz.isPositiveReportVideoId
import com.garnelio.robot.reportlibrary.en13508.pl.bo.DefectImageAttachBO
import com.garnelio.robot.reportlibrary.en13508.pl.bo.DefectImageBO
import com.garnelio.robot.reportlibrary.en13508.pl.bo.DefectInfoBO
import com.garnelio.robot.reportlibrary.en13508.pl.bo.ManholeTitleInformationBO
import com.garnelio.robot.reportlibrary.en13508.pl.bo.PipeTitleInformationBO
import com.garnelio.robot.reportlibrary.en13508.pl.bo.xml.HeaderBO
import com.garnelio.robot.reportlibrary.en13508.pl.bo.xml.RootBO
import com.garnelio.robot.reportlibrary.en13508.pl.bo.xml.TitleInformationXmlBO
import com.garnelio.robot.reportlibrary.en13508.pl.bo.xml.XmlDefectInfoBO
import com.garnelio.robot.reportlibrary.en13508.pl.factory.AssemblyFormFactory
import com.garnelio.robot.reportlibrary.en13508.pl.factory.FormParsingFactory
import com.garnelio.robot.reportlibrary.en13508.pl.factory.XMLFactory
import com.garnelio.robot.reportlibrary.en13508.pl.form.AddDefectForm
import com.garnelio.robot.reportlibrary.en13508.pl.form.BuildFormParam
import com.garnelio.robot.reportlibrary.en13508.pl.form.EN13508Form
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
import com.garnelio.robot.reportlibrary.model.ReportTemplate
import com.garnelio.robot.reportlibrary.model.TitleInformation
import com.garnelio.robot.reportlibrary.model.bo.EssentialBO
import com.garnelio.robot.reportlibrary.model.bo.InspectedSectionBO
import com.garnelio.robot.reportlibrary.model.bo.ProjectBO
import com.garnelio.robot.reportlibrary.model.bo.ReportDataBO
import com.garnelio.robot.reportlibrary.model.bo.ReportExtraDataBO
import com.garnelio.robot.reportlibrary.model.bo.ReportTemplateBO
import com.garnelio.robot.reportlibrary.model.bo.SectionDetailBO
import com.garnelio.robot.reportlibrary.model.bo.SectionInfoBO
import com.garnelio.robot.reportlibrary.model.bo.DefectImageAttachBO as ReportDefectImageAttachBO
import com.garnelio.robot.reportlibrary.model.bo.DefectImageBO as ReportDefectImageBO
import com.garnelio.robot.reportlibrary.model.bo.DefectInfoBO as ReportDefectInfoBO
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
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.TimeZone
import kotlin.comparisons.naturalOrder
import kotlin.comparisons.nullsLast
import org.apache.commons.compress.utils.Lists
import org.apache.ibatis.session.SqlSession

/**
 * Inserts a missing video, restores a video not marked as normal, keeps the rest.
 */
internal fun Video?.resolveCompatibleVideoPersistence(): CompatibleVideoPersistence {
    // The null check comes first, so this extension can take compatibleVideo's nullable lookup
    // result directly. deleted is compared with DeleteEnum.NORMAL.value, so any other value,
    // including null, selects RESTORE.
    return when {
        this == null -> CompatibleVideoPersistence.INSERT
        this.deleted != DeleteEnum.NORMAL.value -> CompatibleVideoPersistence.RESTORE
        else -> CompatibleVideoPersistence.KEEP
    }
}

/**
 * Declares no instance fields. State lives in the database and in the objects passed to each
 * method.
 */
class EN13508PLBiz : SqlSessionBaseService() {

    companion object {

        private val log: Logger = LoggerFactory.getLogger(EN13508PLBiz::class.java)

        /**
         * Builds a text key from mainCode (empty when null), followed by each non-blank
         * characterisation with its suffix. For example, main M, first A and a blank second give
         * MA-1; adding second B gives MA-1B-2.
         */
        private fun buildEqualsKey(defectInfo: DefectInfo): String {
            val builder = StringBuilder(defectInfo.mainCode ?: "")
            if (BStringUtils.isNotBlank(defectInfo.characterisationFirst)) {
                builder.append(defectInfo.characterisationFirst)
                builder.append("-1")
            }
            if (BStringUtils.isNotBlank(defectInfo.characterisationSecond)) {
                builder.append(defectInfo.characterisationSecond)
                builder.append("-2")
            }
            return builder.toString()
        }

        // Takes the format from the target file extension; for pdf the docx file is the same name with a .docx extension
        private fun analysisFileType(extraData: ReportExtraDataBO) {
            // docxFile starts as targetFile itself and changes only for pdf output. A null
            // targetFile leaves both docxFile and format null.
            val targetFile = extraData.targetFile
            extraData.docxFile = targetFile
            val format: String? = if (targetFile != null) {
                // When there is no dot, lastIndexOf gives -1 and substring(0) returns the whole
                // path as the format. For example, out/r.pdf gives pdf.
                targetFile.substring(targetFile.lastIndexOf(".") + 1)
            } else {
                null
            }
            extraData.format = format
            if ("pdf".equals(format, ignoreCase = true)) {
                var baseName: String? = null
                if (targetFile != null) {
                    // Keeps the trailing dot: out/r.pdf becomes out/r., so the docx name below is
                    // out/r.docx.
                    baseName = targetFile.substring(0, targetFile.lastIndexOf(".") + 1)
                }
                extraData.docxFile = baseName + "docx"
            }
        }
    }

    /**
     * Replaces formParam.videoId with the id that checkVideoInfo settles on, so the caller can
     * read a newly created video's id from its own param after the call. If that video has a title
     * row, its values are filled into the returned forms.
     */
    fun getTitleInfoForm(formParam: BuildFormParam, byDict: Boolean): List<EN13508Form> {
        formParam.videoId = checkVideoInfo(formParam)
        // 管段/井
        return if ("PIPELINE".equals(formParam.inspectionType, ignoreCase = true)) {
            getPipeTitleInfoForm(formParam.projectId, formParam.videoId, formParam.lang, byDict)
        } else {
            getManholeTitleInfoForm(formParam.projectId, formParam.videoId, formParam.lang, byDict)
        }
    }

    /**
     * Resolves the video the same way as getTitleInfoForm. Pipeline inspections get the
     * five-section device layout, while manholes use the same builder as getTitleInfoForm.
     */
    fun getTitleInfoFormForDevice(formParam: BuildFormParam, byDict: Boolean): List<EN13508Form> {
        formParam.videoId = checkVideoInfo(formParam)
        // 管段/井
        return if ("PIPELINE".equals(formParam.inspectionType, ignoreCase = true)) {
            getPipeTitleInfoFormForDevice(formParam.projectId, formParam.videoId, formParam.lang, byDict)
        } else {
            getManholeTitleInfoForm(formParam.projectId, formParam.videoId, formParam.lang, byDict)
        }
    }

    private fun checkVideoInfo(formParam: BuildFormParam): String? {
        var videoId: String? = null
        // In effect, a non-blank videoId is returned as given, whatever videoPath holds. A blank
        // videoId makes createVideoRecord insert a new Video, with a FileStorage row for videoPath
        // only when the path is non-blank.
        if (BStringUtils.isBlank(formParam.videoId) && BStringUtils.isNotBlank(formParam.videoPath)) {
            videoId = createVideoRecord(
                formParam.videoPath, formParam.projectId, formParam.inspectionType
            )
        } else if (BStringUtils.isBlank(formParam.videoId) && BStringUtils.isBlank(formParam.videoPath)) {
            videoId = createVideoRecord(null, formParam.projectId, formParam.inspectionType)
        } else if (BStringUtils.isNotBlank(formParam.videoId) && BStringUtils.isBlank(formParam.videoPath)) {
            videoId = formParam.videoId
        } else if (BStringUtils.isNotBlank(formParam.videoId) && BStringUtils.isNotBlank(formParam.videoId)) {
            videoId = formParam.videoId
        }
        return videoId
    }

    /**
     * Builds the four section forms from one shared BuildFormParam and fills them from the video's
     * title row. When there is no title row, the forms come back as the factory built them, with
     * dictionary options only when byDict is true.
     */
    fun getManholeTitleInfoForm(
        projectId: String?,
        videoId: String?,
        lang: String?,
        byDict: Boolean
    ): List<EN13508Form> {
        val result: MutableList<EN13508Form> = ArrayList()
        // The title row is read by the given videoId with no fallback, unlike
        // getPipeTitleInfoForm, and before any form is built.
        val titleInformation = execute { session: SqlSession ->
            session.getMapper(TitleInformationMapper::class.java).selectByVideoId(videoId)
        }
        val inspectionLocationForm: EN13508Form
        val inspectionDetailsForm: EN13508Form
        val detailsForm: EN13508Form
        val otherForm: EN13508Form
        val param = BuildFormParam()
        param.inspectionType = "PIPELINE"
        param.lang = lang
        param.videoId = videoId
        param.projectId = projectId
        inspectionLocationForm = getInspectionLocationForm(param, byDict)
        inspectionDetailsForm = getInspectionDetailsForm(param, byDict)
        detailsForm = getDetailsForm(param, byDict)
        otherForm = getOtherForm(param, byDict)

        val list: MutableList<FormItem> = ArrayList()
        // addAll copies FormItem references, so when fillForm writes into this flat list it fills
        // the same forms that are added to result below.
        list.addAll(inspectionLocationForm.itemList)
        list.addAll(inspectionDetailsForm.itemList)
        list.addAll(detailsForm.itemList)
        list.addAll(otherForm.itemList)

        // fillForm runs only when the video has a title row. The manhole and pipe builders share
        // this flow.
        if (titleInformation != null) {
            AssemblyFormFactory.fillForm(titleInformation, list)
        }
        result.add(inspectionLocationForm)
        result.add(inspectionDetailsForm)
        result.add(detailsForm)
        result.add(otherForm)
        return result
    }

    fun getPipeTitleInfoForm(
        projectId: String?,
        videoId: String?,
        lang: String?,
        byDict: Boolean
    ): List<EN13508Form> {
        val result: MutableList<EN13508Form> = ArrayList()

        // Shadows the parameter so that a fallback video can be chosen below and passed to the
        // form builders through param.
        var videoId = videoId

        var titleInformation: TitleInformation? = null
        // A given non-blank videoId is used as is; nothing checks it against projectId.
        if (BStringUtils.isNotBlank(videoId)) {
            titleInformation = execute { session: SqlSession ->
                session.getMapper(TitleInformationMapper::class.java).selectByVideoId(videoId)
            }
        } else {
            //select latest
            val videoList = execute { session: SqlSession ->
                session.getMapper(VideoMapper::class.java).selectByProjectId(projectId)
            }
            if (CollectionUtils.isNotEmpty(videoList)) {
                // Takes the last entry of selectByProjectId's result as the fallback. If the
                // project has no videos, videoId stays blank, no title row is read and the forms
                // come back unfilled.
                videoId = videoList[videoList.size - 1].id
                titleInformation = execute { session: SqlSession ->
                    session.getMapper(TitleInformationMapper::class.java).selectByVideoId(videoId)
                }
            }
        }

        val inspectionLocationForm: EN13508Form
        val inspectionDetailsForm: EN13508Form
        val detailsForm: EN13508Form
        val otherForm: EN13508Form
        val param = BuildFormParam()
        param.inspectionType = "PIPELINE"
        param.lang = lang
        param.videoId = videoId
        param.projectId = projectId
        inspectionLocationForm = getInspectionLocationForm(param, byDict)
        inspectionDetailsForm = getInspectionDetailsForm(param, byDict)
        detailsForm = getDetailsForm(param, byDict)
        otherForm = getOtherForm(param, byDict)

        val list: MutableList<FormItem> = ArrayList()
        list.addAll(inspectionLocationForm.itemList)
        list.addAll(inspectionDetailsForm.itemList)
        list.addAll(detailsForm.itemList)
        list.addAll(otherForm.itemList)

        if (titleInformation != null) {
            AssemblyFormFactory.fillForm(titleInformation, list)
        }
        result.add(inspectionLocationForm)
        result.add(inspectionDetailsForm)
        result.add(detailsForm)
        result.add(otherForm)
        return result
    }

    /**
     * Device variant of getPipeTitleInfoForm with the same fallback to the project's last video.
     * It builds five sections through the ForDevice factory methods and runs loadDictData on each
     * of them.
     */
    fun getPipeTitleInfoFormForDevice(
        projectId: String?,
        videoId: String?,
        lang: String?,
        byDict: Boolean
    ): List<EN13508Form> {
        val result: MutableList<EN13508Form> = ArrayList()

        var videoId = videoId

        var titleInformation: TitleInformation? = null
        if (BStringUtils.isNotBlank(videoId)) {
            titleInformation = execute { session: SqlSession ->
                session.getMapper(TitleInformationMapper::class.java).selectByVideoId(videoId)
            }
        } else {
            //select latest
            val videoList = execute { session: SqlSession ->
                session.getMapper(VideoMapper::class.java).selectByProjectId(projectId)
            }
            if (CollectionUtils.isNotEmpty(videoList)) {
                videoId = videoList[videoList.size - 1].id
                titleInformation = execute { session: SqlSession ->
                    session.getMapper(TitleInformationMapper::class.java).selectByVideoId(videoId)
                }
            }
        }

        val inspectionLocationForm: EN13508Form
        val inspectionDetailsForm: EN13508Form
        val detailsForm: EN13508Form
        val otherForm: EN13508Form
        val generalForm: EN13508Form
        val param = BuildFormParam()
        param.inspectionType = "PIPELINE"
        param.lang = lang
        param.videoId = videoId
        param.projectId = projectId
        // Each device section comes from its own ForDevice factory method and gets loadDictData
        // straight away, before any filling.
        inspectionLocationForm = AssemblyFormFactory.getInspectionLocationFormForDevice(param)
        loadDictData(inspectionLocationForm, param.lang)
        inspectionDetailsForm = AssemblyFormFactory.getInspectionFormForDevice(param)
        loadDictData(inspectionDetailsForm, param.lang)
        detailsForm = AssemblyFormFactory.getPipeFormForDevice(param)
        loadDictData(detailsForm, param.lang)
        otherForm = AssemblyFormFactory.getOtherFormForDevice(param)
        loadDictData(otherForm, param.lang)
        generalForm = AssemblyFormFactory.getGeneralFormForDevice(param)
        loadDictData(generalForm, param.lang)

        val list: MutableList<FormItem> = ArrayList()
        list.addAll(inspectionLocationForm.itemList)
        list.addAll(inspectionDetailsForm.itemList)
        list.addAll(detailsForm.itemList)
        list.addAll(otherForm.itemList)
        // generalForm's items go last into the fill list, but the form itself is first in result,
        // which is the order callers receive.
        list.addAll(generalForm.itemList)

        if (titleInformation != null) {
            AssemblyFormFactory.fillForm(titleInformation, list)
        }
        result.add(generalForm)
        result.add(inspectionLocationForm)
        result.add(inspectionDetailsForm)
        result.add(detailsForm)
        result.add(otherForm)
        return result
    }

    /**
     * 生成视频id
     */
    private fun createVideoRecord(videoPath: String?, projectId: String?, inspectionType: String?): String? {
        // Without a path, only a Video row is written, with no fileId. Its id is generated inside
        // the transaction and read after doInTransaction returns.
        if (videoPath == null || videoPath.isBlank()) {
            val video = Video()
            video.projectId = projectId
            video.inspectionType = inspectionType
            video.deleted = DeleteEnum.NORMAL.value
            doInTransaction { session: SqlSession ->
                val projectPersistent = session.getMapper(ProjectMapper::class.java)
                val videoPersistent = session.getMapper(VideoMapper::class.java)
                video.id = SnowflakeManager.nextIdStr()
                video.createTime = LocalDateTime.now()
                // The project's standard is copied onto the video. A missing project leaves
                // standard null instead of failing.
                val project = projectPersistent.selectById(projectId)
                video.standard = project?.standard
                videoPersistent.save(video)

                1
            }
            return video.id
        } else {
            val video = Video()

            val fileStorage = FileStorage()
            // Name and type are set only when the last dot comes after the last separator. With /
            // as File.separator, /a.b/clip gets neither, while /a/clip.mp4 gets fileType .mp4 with
            // the dot included.
            if (videoPath.lastIndexOf(".") > videoPath.lastIndexOf(File.separator)) {
                val fileType = videoPath.substring(videoPath.lastIndexOf("."))
                val fileName = videoPath.substring(maxOf(videoPath.lastIndexOf(File.separator), 0))
                fileStorage.fileType = fileType
                fileStorage.fileName = fileName
                video.videoName = fileName
            }
            // The path is stored as a LOCAL FileStorage whose id becomes video.fileId. Both ids
            // exist before the transaction, which saves the FileStorage row ahead of the Video in
            // the same lambda.
            fileStorage.businessType = FileStorageTypeEnum.LOCAL.value
            fileStorage.fileUrl = videoPath
            fileStorage.deleted = DeleteEnum.NORMAL.value

            fileStorage.id = SnowflakeManager.nextIdStr()
            video.id = SnowflakeManager.nextIdStr()
            video.fileId = fileStorage.id
            video.projectId = projectId
            video.inspectionType = inspectionType
            video.deleted = DeleteEnum.NORMAL.value
            doInTransaction { session: SqlSession ->
                val projectPersistent = session.getMapper(ProjectMapper::class.java)
                val fileStoragePersistent = session.getMapper(FileStorageMapper::class.java)
                val videoPersistent = session.getMapper(VideoMapper::class.java)

                fileStoragePersistent.save(fileStorage)

                val project = projectPersistent.selectById(projectId)
                video.standard = project?.standard

                videoPersistent.save(video)

                1
            }
            return video.id
        }
    }

    /**
     * Parses one section form according to inspection type, copies the result into a new
     * TitleInformation and saves it with the parsed projectId. When parsing returns null, nothing
     * is written. PIPELINE is matched ignoring case; any other type is parsed as manhole data.
     */
    fun saveTitleInfoStep(inspectionType: String?, form: EN13508Form?) {
        var titleInformation: TitleInformation? = null
        var projectId: String? = ""
        if ("PIPELINE".equals(inspectionType, ignoreCase = true)) {
            val pipeTitleInformation = FormParsingFactory.parsePipeTitleInfoForm(form)
            if (pipeTitleInformation != null) {
                titleInformation = TitleInformation()
                projectId = pipeTitleInformation.projectId
                BeanUtil.copyProperties(pipeTitleInformation, titleInformation)
            }
        } else {
            val manholeTitleInformation = FormParsingFactory.parseManholeTitleInfoForm(form)
            if (manholeTitleInformation != null) {
                titleInformation = TitleInformation()
                projectId = manholeTitleInformation.projectId
                BeanUtil.copyProperties(manholeTitleInformation, titleInformation)
            }
        }

        if (titleInformation != null) {
            saveOrUpdateTitleInfo(inspectionType, titleInformation, projectId)
        }
    }

    /**
     * 保存或更新标题信息
     */
    fun saveOrUpdateTitleInfo(inspectionType: String?, titleInformation: TitleInformation, projectId: String?) {

        // Changes titleInformation in place: videoId becomes the id returned by compatibleVideo,
        // standard becomes the project's, and on update id becomes the stored row's id.
        // savePipeTitleInfo, saveManholeTitleInfo and repairPipelineTitleInfo read videoId back
        // afterwards.
        val projectPersistent = execute { session: SqlSession ->
            session.getMapper(ProjectMapper::class.java).selectById(projectId)
        }
        // A missing project throws here, before compatibleVideo can create or restore any video.
        if (projectPersistent == null) {
            throw BException("Project not exist!")
        }

        titleInformation.videoId =
            compatibleVideo(inspectionType, titleInformation.videoId, projectId)
        // Looked up by the resolved video id. If a row is stored, the call becomes an update that
        // reuses its id and gets a new updateTime; otherwise saveTitleInfo inserts a row with a
        // new id.
        val titleInformationPersistent = execute { session: SqlSession ->
            session.getMapper(TitleInformationMapper::class.java)
                .selectByVideoId(titleInformation.videoId)
        }
        if (titleInformationPersistent == null) {
            titleInformation.standard = projectPersistent.standard
            saveTitleInfo(titleInformation)
        } else {
            titleInformation.id = titleInformationPersistent.id
            titleInformation.standard = projectPersistent.standard
            titleInformation.updateTime = LocalDateTime.now()
            saveOrUpdate { session: SqlSession ->
                session.getMapper(TitleInformationMapper::class.java).update(titleInformation)
            }
        }
    }

    fun repairPipelineTitleInfo(query: RepairPipelineTitleQuery): String? {
        val requestedVideoId = query.videoId
        // With forceNewVideoId, null is passed, so compatibleVideo inserts a video with a new id
        // even when query.videoId names an existing one.
        val videoIdForUpsert = if (query.forceNewVideoId) null else requestedVideoId
        val resolvedVideoId = compatibleVideo(
            inspectionType = query.inspectionType,
            videoId = videoIdForUpsert,
            projectId = query.projectId,
        )
        // Starts from the stored row of the resolved video when there is one, so fields that
        // applyRepairValues does not set keep their stored values. Otherwise it starts from an
        // empty TitleInformation.
        val titleInformation = execute { session: SqlSession ->
            session.getMapper(TitleInformationMapper::class.java).selectByVideoId(resolvedVideoId)
        } ?: TitleInformation()
        titleInformation.projectId = query.projectId
        titleInformation.videoId = resolvedVideoId
        titleInformation.inspectionType = query.inspectionType
        titleInformation.applyRepairValues(query.values)

        // saveOrUpdateTitleInfo passes resolvedVideoId through compatibleVideo again and writes
        // that result onto titleInformation; that value is the id returned.
        saveOrUpdateTitleInfo(query.inspectionType, titleInformation, query.projectId)
        return titleInformation.videoId
    }

    /**
     * Parses a list of forms at once, after removing null entries. A non-blank videoId argument
     * overrides the id parsed from the forms. If the parsed object still has a blank videoId, the
     * save step writes nothing and that blank value is returned. null comes back only when parsing
     * yields null.
     */
    fun saveOrUpdateTitleInfoOnce(
        videoId: String?,
        inspectionType: String?,
        formList: List<EN13508Form>
    ): String? {
        // 管段/井
        if ("PIPELINE".equals(inspectionType, ignoreCase = true)) {
            val pipeTitleInformationBO =
                FormParsingFactory.parsePipeTitleInfoForm(formList.filterNotNull().toMutableList())
            // The explicit id wins over the parsed one, but only when parsing produced an object
            // to carry it.
            if (BStringUtils.isNotBlank(videoId) && pipeTitleInformationBO != null) {
                pipeTitleInformationBO.videoId = videoId
            }
            savePipeTitleInfo(inspectionType, pipeTitleInformationBO)
            if (pipeTitleInformationBO != null) {
                // The returned id is the one on the parsed object. savePipeTitleInfo writes the id
                // that compatibleVideo resolved back onto it.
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

    fun saveManholeTitleInfo(
        inspectionType: String?,
        manholeTitleInformationBO: ManholeTitleInformationBO?
    ) {
        // Skips a null object or one with a blank videoId. Otherwise it copies the object into a
        // new TitleInformation, saves it through saveOrUpdateTitleInfo, and copies the resolved
        // video id back onto the BO so the caller can return it.
        if (manholeTitleInformationBO != null && BStringUtils.isNotBlank(manholeTitleInformationBO.videoId)) {
            val titleInformation = TitleInformation()
            BeanUtil.copyProperties(manholeTitleInformationBO, titleInformation)
            saveOrUpdateTitleInfo(
                inspectionType, titleInformation, manholeTitleInformationBO.projectId
            )
            manholeTitleInformationBO.videoId = titleInformation.videoId
        }
    }

    fun savePipeTitleInfo(
        inspectionType: String?,
        pipeTitleInformationBO: PipeTitleInformationBO?
    ) {
        // Pipeline counterpart of saveManholeTitleInfo, with the same skip rule and the same
        // write-back of the resolved video id.
        if (pipeTitleInformationBO != null && BStringUtils.isNotBlank(pipeTitleInformationBO.videoId)) {
            val titleInformation = TitleInformation()
            BeanUtil.copyProperties(pipeTitleInformationBO, titleInformation)
            saveOrUpdateTitleInfo(
                inspectionType, titleInformation, pipeTitleInformationBO.projectId
            )
            pipeTitleInformationBO.videoId = titleInformation.videoId
        }
    }

    /**
     * video new 、update
     */
    private fun compatibleVideo(
        inspectionType: String?,
        videoId: String?,
        projectId: String?
    ): String? {

        // Decides which video a title row should reference and makes sure a matching Video row
        // exists, restoring or inserting one when needed; the returned id is that video's. A
        // missing project throws before any video is touched.
        val projectPersistent = execute { session: SqlSession ->
            session.getMapper(ProjectMapper::class.java).selectById(projectId)
        }
        if (projectPersistent == null) {
            throw BException("Project not exist!")
        }

        // Ids that fail isPositiveReportVideoId are treated as absent and are never looked up.
        var resolvedPersistedVideoId = if (videoId == null || !videoId.isPositiveReportVideoId) {
            null
        } else {
            videoId
        }
        // Because the lookup includes deleted rows, a row whose deleted value is not NORMAL can
        // come back here and lead to RESTORE.
        var tmpVideo: Video? = if (BStringUtils.isNotBlank(resolvedPersistedVideoId)) {
            val lookupVideoId = resolvedPersistedVideoId
            execute { session: SqlSession ->
                session.getMapper(VideoMapper::class.java)
                    .selectByIdIncludingDeleted(lookupVideoId)
            }
        } else {
            null
        }
        // A video that belongs to another project is dropped along with its id. For example, id
        // 123 belonging to P2 while projectId is P1 leads to a new video for P1. A missing row
        // also gives null here, which differs from a non-null projectId, so the requested id is
        // dropped in that case too.
        if (tmpVideo?.projectId != projectId) {
            tmpVideo = null
            resolvedPersistedVideoId = null
        }

        // RESTORE keeps the id and calls restoreById. KEEP returns the id unchanged. INSERT saves
        // a new Video.
        when (tmpVideo.resolveCompatibleVideoPersistence()) {
            CompatibleVideoPersistence.RESTORE -> {
                log.info("恢复已删除视频：{}", resolvedPersistedVideoId)
                val restoreVideoId = resolvedPersistedVideoId
                saveOrUpdate { session: SqlSession ->
                    session.getMapper(VideoMapper::class.java).restoreById(restoreVideoId)
                }
            }

            CompatibleVideoPersistence.INSERT -> {
                if (tmpVideo == null) {
                    val newVideo = Video()
                    // After the reset above, this id is blank whenever projectId is non-null, so
                    // an inserted video gets a new SnowflakeManager id in that case.
                    if (BStringUtils.isBlank(resolvedPersistedVideoId)) {
                        resolvedPersistedVideoId = SnowflakeManager.nextIdStr()
                    }
                    newVideo.id = resolvedPersistedVideoId
                    newVideo.projectId = projectId
                    // The new video takes the project's standard and the caller's inspectionType,
                    // not values from any earlier video.
                    newVideo.standard = projectPersistent.standard
                    log.info("新增视频：{}", newVideo.standard)
                    newVideo.deleted = DeleteEnum.NORMAL.value
                    newVideo.inspectionType = inspectionType
                    newVideo.createTime = LocalDateTime.now()
                    saveOrUpdate { session: SqlSession ->
                        val videoPersistent = session.getMapper(VideoMapper::class.java)
                        // restoreById is called on the same id straight after saveIfAbsent, inside
                        // the same saveOrUpdate lambda.
                        videoPersistent.saveIfAbsent(newVideo)
                        videoPersistent.restoreById(newVideo.id)
                    }
                }
            }

            CompatibleVideoPersistence.KEEP -> Unit
        }

        return resolvedPersistedVideoId
    }

    protected fun saveTitleInfo(titleInformation: TitleInformation) {
        // Assigns a new id and createTime on every call, overwriting any id already set.
        // saveOrUpdateTitleInfo calls this only after finding no stored row for the video.
        titleInformation.id = SnowflakeManager.nextIdStr()
        titleInformation.createTime = LocalDateTime.now()
        titleInformation.deleted = DeleteEnum.NORMAL.value
        saveOrUpdate { session: SqlSession ->
            session.getMapper(TitleInformationMapper::class.java).save(titleInformation)
        }
    }

    /**
     * Parses the form once, then writes the image, its attachments and its defects through one
     * SqlSession in a single doInTransaction call. saveDefectImage runs first because the
     * attachments and defects store the id it returns. The image's videoTime is the fallback for
     * defects that have none of their own. A null form or a null parse result writes nothing.
     */
    fun saveDefect(inspectionType: String?, form: AddDefectForm?) {
        if (form != null) {
            val bo = FormParsingFactory.parseDefectForm(form)
            if (bo != null) {
                doInTransaction { session: SqlSession ->
                    val defImageId = saveDefectImage(session, bo)
                    saveDefectImageAttach(defImageId, session, bo.defectImageAttachBOList)
                    saveDefectList(
                        inspectionType,
                        defImageId,
                        bo.videoTime,
                        session,
                        bo.defectList
                    )
                    1
                }
            }
        }

    }

    //=======================================save ===================================================
    protected fun saveDefectImage(sqlSession: SqlSession, defectImageBO: DefectImageBO): String? {
        val fileStoragePersistent = sqlSession.getMapper(FileStorageMapper::class.java)
        // The BO must carry a fileStorage; the !! throws otherwise. That FileStorage row is saved
        // first, so its new id can be stored as the image's fileId.
        val fileStorage = defectImageBO.fileStorage!!
        val fsId = SnowflakeManager.nextIdStr()
        fileStorage.id = fsId
        fileStorage.createTime = LocalDateTime.now()
        // Whatever the parsed BO carried, id, createTime, deleted and businessType are overwritten
        // before the save.
        fileStorage.deleted = DeleteEnum.NORMAL.value
        fileStorage.businessType = FileStorageTypeEnum.LOCAL.value
        fileStoragePersistent.save(fileStorage)
        defectImageBO.fileId = fsId
        defectImageBO.createTime = LocalDateTime.now()
        defectImageBO.id = SnowflakeManager.nextIdStr()
        val defImageId = defectImageBO.id
        val defImagePersistent = sqlSession.getMapper(DefectImageMapper::class.java)
        defectImageBO.deleted = DeleteEnum.NORMAL.value
        defImagePersistent.save(defectImageBO)
        return defImageId
    }

    protected fun saveDefectImageAttach(
        defectImageId: String?,
        sqlSession: SqlSession,
        imageAttachBOList: List<DefectImageAttachBO>?
    ) {
        // A null or empty list writes nothing. Every entry that has a fileStorage gets its own
        // LOCAL FileStorage row, saved before the attachment that points at it and at
        // defectImageId.
        if (CollectionUtils.isNotEmpty(imageAttachBOList)) {

            val defImageAttachPersistent = sqlSession.getMapper(DefectImageAttachMapper::class.java)
            val fileStoragePersistent = sqlSession.getMapper(FileStorageMapper::class.java)

            for (defectImageAttachBO in imageAttachBOList!!) {
                // An entry with a null fileStorage is skipped: it gets no id and no row.
                if (defectImageAttachBO.fileStorage == null) {
                    continue
                }
                val fileStorage = defectImageAttachBO.fileStorage!!
                val fsId = SnowflakeManager.nextIdStr()
                fileStorage.id = fsId
                fileStorage.createTime = LocalDateTime.now()
                fileStorage.deleted = DeleteEnum.NORMAL.value
                fileStorage.businessType = FileStorageTypeEnum.LOCAL.value
                fileStoragePersistent.save(fileStorage)
                defectImageAttachBO.id = SnowflakeManager.nextIdStr()
                defectImageAttachBO.fileId = fsId
                defectImageAttachBO.defectImageId = defectImageId
                defectImageAttachBO.createTime = LocalDateTime.now()
                defectImageAttachBO.deleted = DeleteEnum.NORMAL.value
                defImageAttachPersistent.save(defectImageAttachBO)
            }
        }
    }

    protected fun saveDefectList(
        inspectionType: String?,
        defectImageId: String?,
        videoTime: BigDecimal?,
        sqlSession: SqlSession,
        defectInfoBOList: List<DefectInfoBO>?
    ) {
        if (CollectionUtils.isNotEmpty(defectInfoBOList)) {
            val defectInfoPersistent = sqlSession.getMapper(DefectInfoMapper::class.java)
            for (defectInfoBO in defectInfoBOList!!) {
                // Each defect gets a new id, the EN13508_2 standard, the image id, and the
                // caller's inspectionType as interpretationType, replacing the values parsed from
                // the form.
                defectInfoBO.id = SnowflakeManager.nextIdStr()
                defectInfoBO.standard = StandardEnum.EN13508_2.value
                // The defect's own videoTime is kept; the image's time fills it only when it is
                // null.
                if (defectInfoBO.videoTime == null && videoTime != null) {
                    defectInfoBO.videoTime = videoTime
                }
                defectInfoBO.defectImageId = defectImageId
                defectInfoBO.createTime = LocalDateTime.now()
                defectInfoBO.deleted = DeleteEnum.NORMAL.value
                defectInfoBO.interpretationType = inspectionType

                // configUnit must run before the copy, because it sets the unit fields on the BO
                // and copyProperties then carries them into DefectInfo.
                configUnit(sqlSession, defectInfoBO)
                val defectInfo = DefectInfo()
                BeanUtil.copyProperties(defectInfoBO, defectInfo)
                val continuousDefectStartId = defectInfoBO.continuousDefectStartId
                // prepareForSave gets the start id from the BO and the DefectInfoMapper of this
                // same session, and it runs before each save.
                ContinuousDefectUtil.prepareForSave(
                    defectInfo, continuousDefectStartId, defectInfoPersistent
                )
                defectInfoPersistent.save(defectInfo)
            }
        }
    }

    /**
     * Fills quantificationFirstUnit and quantificationSecondUnit from DefectCodeParams formats.
     * The main code's params are used when its DefectCode row exists and has non-blank params;
     * otherwise the characterisation codes built below are tried. Each params element's id selects
     * a DefectCodeParams row, and that row's format with every {} removed becomes the unit, so {}
     * mm gives " mm" with the space kept.
     */
    private fun configUnit(sqlSession: SqlSession, defectInfoBO: DefectInfoBO) {
        val defectCodePersistent = sqlSession.getMapper(DefectCodeMapper::class.java)
        val defectCodeParamsPersistent = sqlSession.getMapper(DefectCodeParamsMapper::class.java)
        val defectCode = defectCodePersistent.selectByUniqueCode(defectInfoBO.mainCode)
        //是否是组合缺陷
        if (defectCode != null && BStringUtils.isNotBlank(defectCode.params)) {
            val jsonArray = JsonUtil.toJSONArray(defectCode.params)
            if (!jsonArray.isEmpty()) {
                val size: Int = jsonArray.size()
                for (i in 0 until size) {
                    val json = jsonArray.getJSONObject(i)
                    // Each element must be an object with an id; that id is the DefectCodeParams
                    // key.
                    val uniqueCode = json!!.getString("id")
                    val defectCodeParams = defectCodeParamsPersistent.getParamsById(uniqueCode)
                    if (defectCodeParams != null && BStringUtils.isNotBlank(defectCodeParams.format)) {
                        val unit = defectCodeParams.format
                        val unitValue: String = unit!!.replace("{}", "")
                        // Element 0 sets the first unit and every later element sets the second,
                        // so with three elements the third one's unit wins. A missing row or a
                        // blank format leaves the unit as it was.
                        if (i < 1) {
                            defectInfoBO.quantificationFirstUnit = unitValue
                        } else {
                            defectInfoBO.quantificationSecondUnit = unitValue
                        }
                    }
                }
            }
        } else {
            val mainCode = defectInfoBO.mainCode
            // Codes are built as mainCode + characterisation + suffix: main M with first A gives
            // MA-1, and with second B gives MB-2. String concatenation turns a null part into the
            // text null, as in Mnull-1.
            val code = mainCode + defectInfoBO.characterisationFirst + "-1"
            val defectCode1 = defectCodePersistent.selectByUniqueCode(code)
            if (defectCode1 != null && BStringUtils.isNotBlank(defectCode1.params)) {
                val jsonArray = JsonUtil.toJSONArray(defectCode1.params)
                if (!jsonArray.isEmpty()) {
                    val size: Int = jsonArray.size()
                    for (i in 0 until size) {
                        val json = jsonArray.getJSONObject(i)
                        val uniqueCode = json!!.getString("id")
                        val defectCodeParams = defectCodeParamsPersistent.getParamsById(uniqueCode)
                        if (defectCodeParams != null && BStringUtils.isNotBlank(defectCodeParams.format)) {
                            val unit = defectCodeParams.format
                            val unitValue: String = unit!!.replace("{}", "")
                            if (i < 1) {
                                defectInfoBO.quantificationFirstUnit = unitValue
                            } else {
                                defectInfoBO.quantificationSecondUnit = unitValue
                            }
                        }
                    }
                }
            }
            // Runs after the -1 lookup and sets the same two fields, so a format found here for
            // element 0 replaces the first unit set above.
            val code2 = mainCode + defectInfoBO.characterisationSecond + "-2"
            val defectCode2 = defectCodePersistent.selectByUniqueCode(code2)
            if (defectCode2 != null && BStringUtils.isNotBlank(defectCode2.params)) {
                val jsonArray = JsonUtil.toJSONArray(defectCode2.params)
                if (!jsonArray.isEmpty()) {
                    val size: Int = jsonArray.size()
                    for (i in 0 until size) {
                        val json = jsonArray.getJSONObject(i)
                        val uniqueCode = json!!.getString("id")
                        val defectCodeParams = defectCodeParamsPersistent.getParamsById(uniqueCode)
                        if (defectCodeParams != null && BStringUtils.isNotBlank(defectCodeParams.format)) {
                            val unit = defectCodeParams.format
                            val unitValue: String = unit!!.replace("{}", "")
                            if (i < 1) {
                                defectInfoBO.quantificationFirstUnit = unitValue
                            } else {
                                defectInfoBO.quantificationSecondUnit = unitValue
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns five forms in a fixed order: defect, inspection location, inspection details,
     * details and other. All are built from the same params, and dictionary options are loaded
     * only when byDict is true.
     */
    fun getInterpretationForm(params: BuildFormParam, byDict: Boolean): List<EN13508Form> {
        val result: MutableList<EN13508Form> = mutableListOf()
        val defectForm: EN13508Form
        val inspectionLocationForm: EN13508Form
        val inspectionDetailsForm: EN13508Form
        val detailsForm: EN13508Form
        val otherForm: EN13508Form
        defectForm = getDefectForm(params, byDict)
        inspectionLocationForm = getInspectionLocationForm(params, byDict)
        inspectionDetailsForm = getInspectionDetailsForm(params, byDict)
        detailsForm = getDetailsForm(params, byDict)
        otherForm = getOtherForm(params, byDict)

        result.add(defectForm)
        result.add(inspectionLocationForm)
        result.add(inspectionDetailsForm)
        result.add(detailsForm)
        result.add(otherForm)
        return result
    }

    /**
     * Like the four getters below, this creates the form through AssemblyFormFactory and fills its
     * SELECT options with loadDictData only when byDict is true.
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

    fun getDefectForm(params: BuildFormParam, byDict: Boolean): EN13508Form {
        val form: EN13508Form = AssemblyFormFactory.assemblyDefectForm(params)
        if (byDict) {
            loadDictData(form, params.lang)
        }
        return form
    }

    /**
     * Returns the image form first and the defect form second. The image form is built from
     * projectId, videoId and lang alone and never gets dictionary options; the defect form gets
     * them when byDict is true.
     */
    fun getDefectForms(params: BuildFormParam, byDict: Boolean): List<EN13508Form> {
        //图片表单
        val imageForm: EN13508Form = AssemblyFormFactory.assemblyImageForm(
            params.projectId, params.videoId, params.lang
        )
        val defectForm: EN13508Form = AssemblyFormFactory.assemblyDefectForm(params)
        if (byDict) {
            loadDictData(defectForm, params.lang)
        }

        val list: MutableList<EN13508Form> = ArrayList()
        list.add(imageForm)
        list.add(defectForm)

        return list
    }

    /**
     * Fills dictDataList on each item whose type is SELECT (ignoring case) and which has a
     * dictTypeCode. Each option's dictName is replaced: when its DictType has a standardCode,
     * getDictOptionName is tried first and getDictDataName covers a null result; otherwise
     * getDictDataName is used directly. A null form is ignored.
     */
    private fun loadDictData(form: Form?, lang: String?) {
        if (form != null) {
            try {
                // Items are processed in form order. Non-SELECT items and items without a
                // dictTypeCode keep their dictDataList unchanged.
                for (item in form.itemList) {
                    if ("SELECT".equals(
                            item.type, ignoreCase = true
                        ) && BStringUtils.isNotBlank(item.dictTypeCode)
                    ) {

                        // Each SELECT item costs one DictData query through execute, plus one
                        // DictType query per option through a new SqlSessionQuery.
                        val list = execute { session: SqlSession ->
                            session.getMapper(DictDataMapper::class.java)
                                .selectByTypeCode(item.dictTypeCode)
                        }
                        if (CollectionUtils.isNotEmpty(list)) {
                            for (dictData in list) {
                                val dictType = SqlSessionQuery().query { session: SqlSession ->
                                    session.getMapper(DictTypeMapper::class.java)
                                        .selectByTypeCode(dictData.typeCode)
                                }
                                if (dictType != null && BStringUtils.isNotBlank(dictType.standardCode)) {
                                    var lg = I18nUtil.getDictOptionName(
                                        dictType.standardCode, dictData.dictValue, lang
                                    )
                                    if (lg == null) {
                                        lg = I18nUtil.getDictDataName(dictData, lang)
                                    }
                                    dictData.dictName = lg
                                } else {
                                    dictData.dictName = I18nUtil.getDictDataName(dictData, lang)
                                }
                            }
                        }
                        // Assigned whatever the query returned, replacing any list already on the
                        // item.
                        item.dictDataList = list
                    }
                }
            } catch (e: Exception) {
                // One try covers the whole loop, so a failure is logged and the items after the
                // failing one are left without loaded options. No exception reaches the caller.
                log.error("loadDictData exception:", e)
            }
        }
    }

    /**
     * Copies the project row into a ProjectBO; returns null when selectById finds nothing.
     */
    fun getProjectById(id: String?): ProjectBO? {
        val project = execute { session: SqlSession? ->
            session!!.getMapper(ProjectMapper::class.java).selectById(id)
        }
        if (project != null) {
            val projectBO = ProjectBO()
            BeanUtil.copyProperties(project, projectBO)
            return projectBO
        }
        return null
    }

    /**
     * Searches by name through QueryProject and copies each row into a ProjectBO. An empty result
     * gives a new empty list, never null.
     */
    fun getProjectList(name: String?): List<ProjectBO> {
        val query = QueryProject()
        query.name = name
        val list = execute { session: SqlSession? ->
            session!!.getMapper(ProjectMapper::class.java).selectByName(query)
        }
        if (CollectionUtils.isNotEmpty(list)) {
            val projectBOList: MutableList<ProjectBO> = ArrayList()
            for (project in list) {
                val projectBO = ProjectBO()
                BeanUtil.copyProperties(project, projectBO)
                projectBOList.add(projectBO)
            }
            return projectBOList
        }
        return Lists.newArrayList()
    }

    fun getDefectList(inspectionType: String?): List<DefectCode>? {
        return execute { session: SqlSession? ->
            session!!.getMapper(DefectCodeMapper::class.java)
                .selectList(StandardEnum.EN13508_2.value, inspectionType)
        }
    }

    /**
     * Reads everything in one execute session. For each defect image of the video, the image's
     * fileUrl and each attachment's fileUrl come from their FileStorage rows, and the image's
     * defects are attached as DefectInfoVO. A missing FileStorage row leaves fileUrl as
     * copyProperties set it.
     */
    fun getDefectInfoList(videoId: String?, lang: String?): List<DefectImageVO>? {
        return execute { session: SqlSession? ->
            val list: MutableList<DefectImageVO> = ArrayList()
            val defectImgPersistent = session!!.getMapper(DefectImageMapper::class.java)
            val defectImgAttachPersistent = session.getMapper(
                DefectImageAttachMapper::class.java
            )
            val fileStoragePersistent = session.getMapper(FileStorageMapper::class.java)
            val defectInfoPersistent = session.getMapper(DefectInfoMapper::class.java)

            // Images are visited in mapper order, and each image's attachments and defects keep
            // their mapper order too.
            val defectImages = defectImgPersistent.selectByVideoId(videoId)
            if (CollectionUtils.isNotEmpty(defectImages)) {
                for (defectImage in defectImages) {
                    val defectImageVO = DefectImageVO()
                    BeanUtil.copyProperties(defectImage, defectImageVO)
                    val fileStorage = fileStoragePersistent.selectById(defectImage.fileId)
                    if (fileStorage != null) {
                        defectImageVO.fileUrl = fileStorage.fileUrl
                    }
                    val defectImageAttaches =
                        defectImgAttachPersistent.selectByImageId(defectImage.id)
                    val defectImageAttachVOList: MutableList<DefectImageAttachVO> = ArrayList()
                    // Every image gets fresh attachment and defect lists, so an image without
                    // either still carries empty lists.
                    for (defectImageAttach in defectImageAttaches) {
                        val defectImageAttachVO = DefectImageAttachVO()
                        BeanUtil.copyProperties(defectImageAttach, defectImageAttachVO)
                        val attachFileStorage =
                            fileStoragePersistent.selectById(defectImageAttach.fileId)
                        if (attachFileStorage != null) {
                            defectImageAttachVO.fileUrl = attachFileStorage.fileUrl
                        }
                        defectImageAttachVOList.add(defectImageAttachVO)
                    }
                    defectImageVO.defectImageAttachList = defectImageAttachVOList
                    val defectInfoList = defectInfoPersistent.selectByImageId(defectImage.id)
                    val defectInfoVOList: MutableList<DefectInfoVO> = ArrayList()
                    for (defectInfo in defectInfoList) {
                        val defectInfoVO = DefectInfoVO()
                        BeanUtil.copyProperties(defectInfo, defectInfoVO)
                        // The VO holds position as text: German formatting when lang is de
                        // (ignoring case), BigDecimal.toString otherwise. A null position is not
                        // converted.
                        if (defectInfo.position != null) {
                            if ("de".equals(lang, ignoreCase = true)) {
                                defectInfoVO.position = GermanDecimalUtils.formatGerman(defectInfo.position)
                            } else {
                                defectInfoVO.position = defectInfo.position.toString()
                            }
                        }
                        defectInfoVOList.add(defectInfoVO)
                    }
                    defectImageVO.defectList = defectInfoVOList
                    list.add(defectImageVO)
                }
            }
            list
        }
    }


    fun generatePipeReport(
        output: String?, videoId: String?,
        reportName: String?,
        fileType: String?,
        reportTemplateId: Int?,
        lang: String,
    ): String? {
        // Runs in one doInTransaction call. A Report row with status CREATING is saved before any
        // defect data is read.
        return doInTransaction { session: SqlSession? ->
            val reportPersistent = session!!.getMapper(ReportMapper::class.java)
            val defectImagePersistent = session.getMapper(DefectImageMapper::class.java)
            val dictDataPersistent = session.getMapper(DictDataMapper::class.java)
            val defectCodePersistent = session.getMapper(DefectCodeMapper::class.java)

            val report = Report()
            report.reportFormat = fileType
            report.reportName = reportName
            report.standard = StandardEnum.EN13508_2.value
            report.templateId = reportTemplateId
            report.videoId = videoId
            report.status = ReportStatusEnum.CREATING.status
            reportPersistent.save(report)

            val defectImageList = defectImagePersistent.selectByVideoId(videoId)
            // When the video has no defect images, null is returned and the Report row keeps the
            // CREATING status.
            if (CollectionUtils.isNotEmpty(defectImageList)) {
                var output: String? = null
                val dictDataList = dictDataPersistent.selectAll()
                val defectCodeList =
                    defectCodePersistent.selectAll(StandardEnum.EN13508_2.value)
                // buildReportBO throws BException when the video, its project or its title row is
                // missing. That happens before the try, so it never sets the FAILED status.
                buildReportBO(
                    session,
                    defectImageList,
                    videoId,
                    reportName,
                    fileType,
                    reportTemplateId,
                    dictDataList ?: emptyList(),
                    lang,
                )
                try {
                    output = ""
                    if (BStringUtils.isNotBlank(output)) {
                        report.status = ReportStatusEnum.SUCCESS.status
                    }
                } catch (ex: Exception) {
                    log.error(
                        "generatePipeReport exception: {}",
                        ex.message
                    )
                    report.status = ReportStatusEnum.FAILED.status
                    report.failReason = ex.message
                } finally {
                    // Runs after either branch, so the status and failReason set in the try or the
                    // catch are written to the Report row.
                    reportPersistent.update(report)
                }
                return@doInTransaction output
            }

            null
        }
    }

    /**
     * Loads the video, its project and its title row, each of which is required, plus the template
     * for reportTemplateId, which is not checked for null. buildDefectImages fills the two lists
     * in place and returns the image count. The localised standard name is set only on the
     * project, video and title objects; nothing here saves them.
     */
    private fun buildReportBO(
        session: SqlSession,
        defectImageList: List<DefectImage>,
        videoId: String?,
        reportName: String?,
        fileType: String?,
        reportTemplateId: Int?,
        dictDataList: List<DictData>,
        lang: String?
    ): ReportDataBO {
        val defectImageListBO: MutableList<ReportDefectImageBO> = ArrayList()
        val reportTemplatePersistent = session.getMapper(ReportTemplateMapper::class.java)
        val videoPersistent = session.getMapper(VideoMapper::class.java)
        val projectPersistent = session.getMapper(ProjectMapper::class.java)
        val titleInformationPersistent = session.getMapper(TitleInformationMapper::class.java)

        // Each lookup throws a BException naming the ids when its row is missing, so no partial
        // report data is returned.
        val video = videoPersistent.selectById(videoId)
            ?: throw BException("Report video not found: videoId=$videoId")
        val project: Project = projectPersistent.selectById(video.projectId)
            ?: throw BException("Report project not found: projectId=${video.projectId}, videoId=$videoId")
        val titleInformation = titleInformationPersistent.selectByVideoId(video.id)
            ?: throw BException(
                "Report title information not found: projectId=${video.projectId}, videoId=$videoId"
            )
        val reportTemplate = reportTemplatePersistent.selectById(reportTemplateId)
        val defectInfoList: MutableList<ReportDefectInfoBO> = ArrayList()
        val imageNum = buildDefectImages(
            session, defectImageList, defectInfoList, defectImageListBO
        )
        // The standard comes from the project and is converted through converterStandard using the
        // full dictionary list.
        val standard = converterStandard(project.standard, dictDataList, lang)
        project.standard = standard
        video.standard = standard
        titleInformation.standard = standard
        val reportData = ReportDataBO()
        reportData.defectInfoList = defectInfoList
        reportData.defectImageList = defectImageListBO
        reportData.reportTemplate = reportTemplate
        reportData.titleInformation = titleInformation
        reportData.video = video
        reportData.project = project
        reportData.imageNum = imageNum
        reportData.format = fileType
        reportData.fileName = reportName
        reportData.standard = standard
        reportData.lang = lang
        return reportData
    }

    private fun converterStandard(
        standard: String?, dictDataList: List<DictData>, lang: String?
    ): String? {
        // Returns BStringUtils.getName for the first DictData of type standard (ignoring case)
        // whose dictValue equals the given standard. With no match, the raw standard passes
        // through unchanged.
        val result = standard
        val optional = dictDataList.stream()
            .filter { dictData -> "standard".equals(dictData.typeCode, ignoreCase = true) }
            .filter { dictData -> dictData.dictValue == result }
            .findFirst()
        if (optional.isPresent) {
            val dictData = optional.get()
            return BStringUtils.getName(
                dictData.enName, dictData.deName, dictData.dictName, lang
            )
        }
        return result
    }

    /**
     * Returns the number of images plus attachments: two images with three and zero attachments
     * give 5. Each defect copy is added both to its image's list and to the flat defectBOList, in
     * mapper order.
     */
    private fun buildDefectImages(
        session: SqlSession,
        defectImageList: List<DefectImage>,
        defectBOList: MutableList<ReportDefectInfoBO>,
        imageBOList: MutableList<ReportDefectImageBO>
    ): Int {
        val defectImageAttachPersistent =
            session.getMapper(DefectImageAttachMapper::class.java)
        val fileStoragePersistent = session.getMapper(FileStorageMapper::class.java)
        val defectInfoPersistent = session.getMapper(DefectInfoMapper::class.java)
        // Defects are read once per distinct videoId of the images, so the continuity checks see
        // the whole video's defects rather than only one image's.
        val allDefectsByVideo = defectImageList.mapNotNull { it.videoId }
            .distinct()
            .associateWith { videoId ->
                defectInfoPersistent.selectByVideoId(videoId) ?: emptyList()
            }
        var index = 0
        for (defectImage in defectImageList) {
            val defectImageBO = ReportDefectImageBO()
            BeanUtil.copyProperties(defectImage, defectImageBO)
            val fileStorage = fileStoragePersistent.selectById(defectImageBO.fileId)
            defectImageBO.fileStorage = fileStorage
            val defectImageAttachList = defectImageAttachPersistent.selectByImageId(
                defectImage.id
            )
            val defectImageAttachBOList: MutableList<ReportDefectImageAttachBO> = ArrayList()
            // index is increased once per image and once per attachment, before the defects are
            // read.
            index++
            for (defectImageAttach in defectImageAttachList) {
                val defectImageAttachBO = ReportDefectImageAttachBO()
                BeanUtil.copyProperties(defectImageAttach, defectImageAttachBO)
                defectImageAttachBO.fileStorage = fileStoragePersistent.selectById(
                    defectImageAttachBO.fileId
                )
                defectImageAttachBOList.add(defectImageAttachBO)
                index++
            }
            defectImageBO.defectImageAttachBOList = defectImageAttachBOList
            // This image's defects come from a separate query, while allDefectsByVideo supplies
            // the whole video for xmlCode.
            val defectInfoList = defectInfoPersistent.selectByImageId(defectImage.id)
            val defectInfoBOList: MutableList<ReportDefectInfoBO> = ArrayList()
            for (defectInfo in defectInfoList) {
                val defectInfoBO = ReportDefectInfoBO()
                BeanUtil.copyProperties(defectInfo, defectInfoBO)
                val sectionDefects = allDefectsByVideo[defectInfo.videoId]
                    ?: emptyList()
                // When xmlCode finds no code for the defect within its video, continuousDefectCode
                // and defectNo are cleared on the copy; the stored row is not changed here.
                if (ContinuousDefectUtil.xmlCode(defectInfo, sectionDefects) == null) {
                    defectInfoBO.continuousDefectCode = null
                    defectInfoBO.defectNo = null
                }
                defectInfoBOList.add(defectInfoBO)
                defectBOList.add(defectInfoBO)
            }
            defectImageBO.defectList = defectInfoBOList
            imageBOList.add(defectImageBO)
        }
        return index
    }

    /**
     * A null targetFile returns null before any query runs.
     */
    fun exportXmlByProjectId(targetFile: String?, projectId: String?, lang: String?): String? {
        if (targetFile == null) {
            return null
        }
        return execute { session: SqlSession? ->
            val projectPersistent = session!!.getMapper(ProjectMapper::class.java)
            val videoPersistent = session.getMapper(VideoMapper::class.java)
            val project = projectPersistent.selectById(projectId)
            val videoList = videoPersistent.selectByProjectId(projectId)
            // Export runs only when the project exists and has at least one video, with lang
            // defaulting to en; otherwise null is returned without calling XMLFactory.
            if (project != null && CollectionUtils.isNotEmpty(videoList)) {
                return@execute XMLFactory.exportXMLFile(
                    targetFile, project, videoList, lang ?: "en"
                )
            }
            null
        }
    }

    fun exportXmlByVideoId(targetFile: String?, videoId: String?, lang: String?): String? {
        if (targetFile == null) {
            return null
        }
        return execute { session: SqlSession? ->
            val projectPersistent = session!!.getMapper(ProjectMapper::class.java)
            val videoPersistent = session.getMapper(VideoMapper::class.java)
            // Exports this single video wrapped in a one-element list. Returns null when the video
            // or its project is missing.
            val video = videoPersistent.selectById(videoId)
            if (video != null) {
                val project = projectPersistent.selectById(video.projectId) ?: return@execute null
                val videoList: MutableList<Video> = ArrayList()
                videoList.add(video)
                return@execute XMLFactory.exportXMLFile(
                    targetFile, project, videoList, lang ?: "en"
                )
            }
            null
        }
    }

    fun getTitleInfoListByProjectId(projectId: String?, lang: String?): List<TitleInformation>? {
        return execute { session: SqlSession? ->
            session!!.getMapper(TitleInformationMapper::class.java)
                .selectByProjectId(projectId)
        }
    }

    fun getTitleInfoByVideoId(videoId: String?, lang: String?): TitleInformation? {
        return execute { session: SqlSession? ->
            session!!.getMapper(TitleInformationMapper::class.java).selectByVideoId(videoId)
        }
    }

    fun getTitleInfoById(id: String?, lang: String?): TitleInformation? {
        return execute { session: SqlSession? ->
            session!!.getMapper(TitleInformationMapper::class.java).selectById(id)
        }
    }

    fun deleteTitleInfoByProjectId(projectId: String?, lang: String?) {
        // Deletes children before parents in one doInTransaction call. For each title row's
        // videoId, it deletes the attachments and defects of each image, then that video's images.
        // Finally it deletes the project's title rows and videos.
        doInTransaction { session: SqlSession? ->
            val titleInformationPersistent = session!!.getMapper(TitleInformationMapper::class.java)
            val defectImagePersistent = session.getMapper(DefectImageMapper::class.java)
            val defectImageAttachPersistent = session.getMapper(
                DefectImageAttachMapper::class.java
            )
            val defectInfoPersistent = session.getMapper(DefectInfoMapper::class.java)
            val videoPersistent = session.getMapper(VideoMapper::class.java)
            val titleInfoList = titleInformationPersistent.selectByProjectId(projectId)
            if (CollectionUtils.isNotEmpty(titleInfoList)) {
                for (titleInformation in titleInfoList) {
                    val defectImageList = defectImagePersistent.selectByVideoId(
                        titleInformation.videoId
                    )
                    if (CollectionUtils.isNotEmpty(defectImageList)) {
                        for (defectImage in defectImageList) {
                            defectImageAttachPersistent.deleteByImageId(defectImage.id)
                            defectInfoPersistent.deleteByImageId(defectImage.id)
                        }
                    }
                    // The video's images are deleted after their attachments and defects, even
                    // when the image list above was empty.
                    defectImagePersistent.deleteByVideoId(titleInformation.videoId)
                }
            }
            titleInformationPersistent.deleteByProjectId(projectId)
            videoPersistent.deleteByProjectId(projectId)

            1
        }
    }

    fun deleteTitleInfoByVideoId(videoId: String?, lang: String?) {
        doInTransaction { session: SqlSession? ->
            val titleInformationPersistent = session!!.getMapper(TitleInformationMapper::class.java)
            val defectImagePersistent = session.getMapper(DefectImageMapper::class.java)
            val defectImageAttachPersistent = session.getMapper(
                DefectImageAttachMapper::class.java
            )
            val defectInfoPersistent = session.getMapper(DefectInfoMapper::class.java)
            val videoPersistent = session.getMapper(VideoMapper::class.java)

            // The image-level deletes run only when the video has images; the title row and the
            // video are deleted either way.
            val defectImageList = defectImagePersistent.selectByVideoId(videoId)
            if (CollectionUtils.isNotEmpty(defectImageList)) {
                for (defectImage in defectImageList) {
                    defectImageAttachPersistent.deleteByImageId(defectImage.id)
                    defectInfoPersistent.deleteByImageId(defectImage.id)
                }
                defectImagePersistent.deleteByVideoId(videoId)
            }
            titleInformationPersistent.deleteByVideoId(videoId)
            videoPersistent.deleteById(videoId)

            1
        }
    }

    fun deleteDefectByImageId(defectImageId: String?, lang: String?) {
        doInTransaction { session: SqlSession? ->
            val defectImagePersistent = session!!.getMapper(DefectImageMapper::class.java)
            val defectImageAttachPersistent = session.getMapper(
                DefectImageAttachMapper::class.java
            )
            val defectInfoPersistent = session.getMapper(DefectInfoMapper::class.java)

            // The image's attachments and defects are deleted before the image itself, all in one
            // doInTransaction call.
            defectImageAttachPersistent.deleteByImageId(defectImageId)
            defectInfoPersistent.deleteByImageId(defectImageId)
            defectImagePersistent.deleteById(defectImageId)

            1
        }
    }

    fun deleteDefectById(id: String?, lang: String?) {
        doInTransaction { session: SqlSession? ->
            val defectImagePersistent = session!!.getMapper(DefectImageMapper::class.java)
            val defectImageAttachPersistent = session.getMapper(
                DefectImageAttachMapper::class.java
            )
            val defectInfoPersistent = session.getMapper(DefectInfoMapper::class.java)
            // When selectById returns null, nothing is deleted. When this is the image's only
            // defect, the image and its attachments are deleted as well; an image with two defects
            // keeps both its image and the other defect.
            val defectInfo = defectInfoPersistent.selectById(id)
            if (defectInfo == null) {
                return@doInTransaction 1
            }
            val defectInfoList = defectInfoPersistent.selectByImageId(defectInfo.defectImageId)
            if (CollectionUtils.isNotEmpty(defectInfoList) && defectInfoList.size == 1) {
                defectImageAttachPersistent.deleteByImageId(defectInfo.defectImageId)
                defectImagePersistent.deleteById(defectInfo.defectImageId)
            }
            defectInfoPersistent.deleteById(id)

            1
        }
    }

    fun getAddDefectForm(params: BuildFormParam): EN13508Form {
        return AssemblyFormFactory.assemblyDynamicDefectForm(params)
    }

    /**
     * Returns the image paths (main image first, then attachments, skipping blank or missing URLs)
     * and the forms to edit. Without a groupCode or mainCode in the query, one filled form is
     * built per stored defect; otherwise a single dynamic form is built for the query's codes.
     */
    fun getEditDefectForm(query: EditDefectFormQuery): EditDefectForm {
        val defectImage = execute { session: SqlSession? ->
            session!!.getMapper(DefectImageMapper::class.java).selectById(query.defectImageId)
        }
        val defectInfoList = execute { session: SqlSession? ->
            session!!.getMapper(DefectInfoMapper::class.java).selectByImageId(
                query.defectImageId
            )
        }

        // Throws DEFECT_IS_NOT_EXIST, localised by query.lang, when the image or the defect list
        // is null. An empty defect list passes the check and yields no forms in the first branch.
        if (defectImage == null || defectInfoList == null) {
            throw BException(ErrorCodeEnum.DEFECT_IS_NOT_EXIST, query.lang)
        }

        val imagePath: MutableList<String?> = ArrayList()
        val formList: MutableList<Form> = ArrayList()

        val fileStorage = execute { session: SqlSession? ->
            session!!.getMapper(FileStorageMapper::class.java).selectById(
                defectImage.fileId
            )
        }
        if (fileStorage != null && BStringUtils.isNotBlank(fileStorage.fileUrl)) {
            imagePath.add(fileStorage.fileUrl)
        }

        val defectImageAttachList = execute { session: SqlSession? ->
            session!!.getMapper(DefectImageAttachMapper::class.java).selectByImageId(
                query.defectImageId
            )
        }
        if (CollectionUtils.isNotEmpty(defectImageAttachList)) {
            for (defectImageAttach in defectImageAttachList) {
                val storage = execute { session: SqlSession? ->
                    session!!.getMapper(FileStorageMapper::class.java).selectById(
                        defectImageAttach.fileId
                    )
                }
                if (storage != null && BStringUtils.isNotBlank(storage.fileUrl)) {
                    imagePath.add(storage.fileUrl)
                }
            }
        }

        if (!loadNewForm(query)) {
            for (defectInfo in defectInfoList) {
                var form: EN13508Form
                val param = BuildFormParam()
                param.inspectionType = query.inspectionType
                param.lang = query.lang
                param.projectId = defectImage.projectId
                val defectCode = execute { session: SqlSession? ->
                    session!!.getMapper(DefectCodeMapper::class.java).selectByUniqueCode(
                        defectInfo.mainCode
                    )
                }
                // The parent DefectCode is found through the code's pid. No code or a null pid
                // means no parent.
                val parent = defectCode?.run {
                    val pid = pid
                    if (pid == null) {
                        null
                    } else {
                        val parentId = pid.toInt()
                        execute { session: SqlSession? ->
                            session!!.getMapper(DefectCodeMapper::class.java)
                                .selectById(parentId)
                        }
                    }
                }

                // param carries the stored defect's video id, codes and characterisations into the
                // form factory.
                param.videoId = defectInfo.videoId
                param.groupCode = parent?.code
                // Falls back to the stored mainCode when no DefectCode row matches it.
                param.mainCode = defectCode?.uniqueCode ?: defectInfo.mainCode
                param.defectImageId = query.defectImageId
                param.charCode1 = defectInfo.characterisationFirst
                param.charCode2 = defectInfo.characterisationSecond

                // The dynamic form needs the code's uniqueCode and the parent's code. If either is
                // missing, a warning with the ids is logged and the static defect form is used
                // instead. Both kinds of form are filled with the stored defect's values.
                if (defectCode == null || BStringUtils.isBlank(defectCode.uniqueCode) || parent == null || BStringUtils.isBlank(
                        parent.code
                    )
                ) {
                    log.warn(
                        "Missing defect code metadata: projectId={}, videoId={}, defectImageId={}, defectId={}, mainCode={}, parentId={}",
                        defectImage.projectId,
                        defectInfo.videoId,
                        query.defectImageId,
                        defectInfo.id,
                        defectInfo.mainCode,
                        defectCode?.pid,
                    )
                    form = AssemblyFormFactory.assemblyDefectForm(param)
                } else {
                    form = AssemblyFormFactory.assemblyDynamicDefectForm(param)
                }

                AssemblyFormFactory.fillForm(
                    defectInfo, form.itemList
                )
                formList.add(form)
            }
        } else {
            // New-form branch: the form is built only from the query's group, main and
            // characterisation codes, with nothing filled in, so changing codes starts from an
            // empty form.
            val param = BuildFormParam()
            param.inspectionType = query.inspectionType
            param.lang = query.lang
            param.videoId = defectImage.videoId
            param.defectImageId = query.defectImageId
            param.videoId = defectImage.videoId
            param.groupCode = query.groupCode
            param.mainCode = query.mainCode
            param.defectImageId = query.defectImageId
            param.charCode1 = query.c1
            param.charCode2 = query.c2
            formList.add(AssemblyFormFactory.assemblyDynamicDefectForm(param))
        }

        val result = com.garnelio.robot.reportlibrary.form.EditDefectForm()
        result.imagePaths = imagePath
        result.formList = formList
        return result
    }

    private fun loadNewForm(query: EditDefectFormQuery): Boolean {
        if (BStringUtils.isNotBlank(query.groupCode)) {
            return true
        }
        return BStringUtils.isNotBlank(query.mainCode)
    }

    fun saveOrUpdateDefectInfo(
        inspectionType: String?,
        editDefectForm: EditDefectForm,
        lang: String?
    ) {
        // Across the parsed forms, defectImageId comes from the last form that has one, videoId
        // from the first, and videoTime from the last non-null value. Null forms and forms that
        // parse to null are skipped.
        val list = editDefectForm.formList

        val defectInfoList: MutableList<DefectInfoBO> = ArrayList()
        var videoId: String? = null
        var videoTime: BigDecimal? = null
        var defectImageId: String? = null
        if (list != null) {
            for (form in list) {
                if (form == null) {
                    continue
                }
                val defectInfo = FormParsingFactory.assemblyDefectFormToBean(form)
                log.info("defectInfo：{}", JsonUtil.toJsonString(defectInfo))
                if (defectInfo != null) {
                    defectInfoList.add(defectInfo)
                    if (BStringUtils.isNotBlank(defectInfo.defectImageId)) {
                        defectImageId = defectInfo.defectImageId
                    }
                    if (BStringUtils.isBlank(videoId) && BStringUtils.isNotBlank(defectInfo.videoId)) {
                        videoId = defectInfo.videoId
                    }
                    if (defectInfo.videoTime != null) {
                        videoTime = defectInfo.videoTime
                    }
                }
            }
        }

        val video = execute { session: SqlSession? ->
            session!!.getMapper(VideoMapper::class.java).selectById(videoId)
        }
        // When no video matches, nothing is saved. A stored image makes this an update that uses
        // that image's videoTime; otherwise a new image is created from the forms' videoTime and
        // the non-null imagePaths.
        if (video != null) {
            val defectImage = execute { session: SqlSession? ->
                session!!.getMapper(DefectImageMapper::class.java).selectById(defectImageId)
            }
            if (defectImage != null) {
                // updateDefectInfo does not receive imagePaths, so paths sent with an existing
                // image are not stored.
                updateDefectInfo(video, defectImage.videoTime, defectInfoList, defectImageId, lang)
            } else {
                saveDefectInfo(
                    video, videoTime, editDefectForm.imagePaths
                        ?.filterNotNull()
                        ?.toMutableList()
                        ?: mutableListOf(), defectInfoList, lang
                )
            }
        }
    }

    private fun conversionNumber(input: String?, lang: String?): BigDecimal? {
        // Starts at BigDecimal.ZERO, so input that makes parseGermanNumber throw is logged and
        // yields 0.
        var position = BigDecimal.ZERO
        try {
            position = GermanDecimalUtils.parseGermanNumber(input)
        } catch (e: Exception) {
            log.error("conversionNumber exception:", e)
        }
        return position
    }

    fun saveDefectInfo(
        video: Video,
        videoTime: BigDecimal?,
        imagePaths: MutableList<String>,
        defectInfoList: List<DefectInfoBO>,
        lang: String?
    ) {
        // Runs in one doInTransaction call. imagePaths must hold at least one path: index 0
        // becomes the DefectImage and every later path becomes a DefectImageAttach, each with its
        // own FileStorage row saved first.
        doInTransaction { session: SqlSession? ->
            val defectCodePersistent = session!!.getMapper(
                DefectCodeMapper::class.java
            )
            val fileStoragePersistent = session.getMapper(
                FileStorageMapper::class.java
            )
            val defectImagePersistent = session.getMapper(DefectImageMapper::class.java)
            val defectImageAttachPersistent = session.getMapper(DefectImageAttachMapper::class.java)
            val defectInfoPersistent = session.getMapper(DefectInfoMapper::class.java)

            val firstPath = imagePaths[0]
            val firstIndex = firstPath.lastIndexOf(".")
            // The name is the text after the last separator and the type is the text after the
            // last dot. With / as the separator, /sd/a.jpg gives a.jpg and jpg.
            val firstFileName = firstPath.substring(firstPath.lastIndexOf(File.separator) + 1)
            val firstSuffix = firstPath.substring(firstIndex + 1)

            val firstStorage = FileStorage()
            firstStorage.id = SnowflakeManager.nextIdStr()
            firstStorage.createTime = LocalDateTime.now()
            firstStorage.fileUrl = firstPath
            firstStorage.fileType = firstSuffix
            firstStorage.fileName = firstFileName
            firstStorage.businessType = FileStorageTypeEnum.LOCAL.value
            firstStorage.status = FileStorageStatusEnum.STORE_SUCCESS.value
            firstStorage.deleted = DeleteEnum.NORMAL.value
            fileStoragePersistent.save(firstStorage)

            // The DefectImage takes the first file's name, the video's project and id, and the
            // shared videoTime.
            val defectImage = DefectImage()
            defectImage.id = SnowflakeManager.nextIdStr()
            defectImage.imageName = firstFileName
            defectImage.fileId = firstStorage.id
            defectImage.projectId = video.projectId
            defectImage.videoId = video.id
            defectImage.videoTime = videoTime
            defectImage.createTime = LocalDateTime.now()
            defectImage.deleted = DeleteEnum.NORMAL.value
            defectImagePersistent.save(defectImage)
            for (defectInfoBO in defectInfoList) {
                defectInfoBO.defectImageId = defectImage.id
                defectInfoBO.videoId = video.id
                defectInfoBO.projectId = video.projectId
                // Every defect takes the image's videoTime and the video's project, standard and
                // inspectionType, overwriting whatever the form held.
                defectInfoBO.videoTime = videoTime

                defectInfoBO.standard = video.standard
                defectInfoBO.interpretationType = video.inspectionType
                defectInfoBO.deleted = DeleteEnum.NORMAL.value
                val positionVal = defectInfoBO.position

                // The BO's position is text. It is parsed here and set on DefectInfo after
                // copyProperties, so the parsed number is what gets saved.
                val position = conversionNumber(positionVal, lang)

                val defectInfo = DefectInfo()
                BeanUtil.copyProperties(defectInfoBO, defectInfo)
                defectInfo.id = SnowflakeManager.nextIdStr()
                defectInfo.createTime = LocalDateTime.now()
                defectInfo.position = position
                // formatUnit reads defect codes through its own execute calls, not through this
                // session.
                formatUnit(defectInfo)
                val continuousDefectStartId = defectInfoBO.continuousDefectStartId
                ContinuousDefectUtil.prepareForSave(
                    defectInfo, continuousDefectStartId, defectInfoPersistent
                )
                defectInfoPersistent.save(defectInfo)
            }

            // Attachments are saved after the defects and share the image's videoTime.
            if (imagePaths.size > 1) {
                var i = 1
                val len = imagePaths.size
                while (i < len) {
                    val attachImage = imagePaths[i]
                    val attachDotIndex = attachImage.lastIndexOf(".")
                    val attachImageName = attachImage.substring(attachImage.lastIndexOf(File.separator) + 1)
                    // Each attachment gets a FileStorage row from getFileStorage, saved before the
                    // attachment that stores its id.
                    val attachFileStorage = getFileStorage(attachImage, attachDotIndex, attachImageName)
                    fileStoragePersistent.save(attachFileStorage)
                    val defectImageAttach = DefectImageAttach()
                    defectImageAttach.id = SnowflakeManager.nextIdStr()
                    defectImageAttach.imageName = attachImageName
                    defectImageAttach.fileId = attachFileStorage.id
                    defectImageAttach.videoTime = videoTime
                    defectImageAttach.defectImageId = defectImage.id
                    defectImageAttach.createTime = LocalDateTime.now()
                    defectImageAttach.deleted = DeleteEnum.NORMAL.value
                    defectImageAttachPersistent.save(defectImageAttach)
                    i++
                }
            }

            1
        }
    }

    private fun getFileStorage(
        attachImage: String,
        dotIndex: Int,
        imageName: String
    ): FileStorage {
        // dotIndex comes from the caller's lastIndexOf("."), so a path without a dot gets the
        // whole path as its type. The row is only built here; the caller saves it.
        val type = attachImage.substring(dotIndex + 1)
        val fileStorage = FileStorage()
        fileStorage.id = SnowflakeManager.nextIdStr()
        fileStorage.fileUrl = attachImage
        fileStorage.fileType = type
        fileStorage.fileName = imageName
        fileStorage.businessType = FileStorageTypeEnum.LOCAL.value
        fileStorage.status = FileStorageStatusEnum.STORE_SUCCESS.value
        fileStorage.deleted = DeleteEnum.NORMAL.value
        return fileStorage
    }

    fun updateDefectInfo(
        video: Video,
        videoTime: BigDecimal?,
        defectInfoList: List<DefectInfoBO>,
        defectImageId: String?,
        lang: String?
    ) {
        // Each defect gets its own doInTransaction call and the videoTime argument, which
        // saveOrUpdateDefectInfo takes from the stored image. A non-blank id updates that row; a
        // blank id gets a new id and is inserted, so new defects can be added to an existing
        // image.
        for (defectInfoBO in defectInfoList) {
            defectInfoBO.defectImageId = defectImageId
            defectInfoBO.videoId = video.id
            defectInfoBO.projectId = video.projectId
            defectInfoBO.videoTime = videoTime
            defectInfoBO.standard = video.standard
            defectInfoBO.interpretationType = video.inspectionType
            defectInfoBO.deleted = DeleteEnum.NORMAL.value

            val defectInfo = DefectInfo()
            val positionVal = defectInfoBO.position

            val position = conversionNumber(positionVal, lang)
            BeanUtil.copyProperties(defectInfoBO, defectInfo)
            // Set after copyProperties, so the parsed number replaces whatever was copied from the
            // text position.
            defectInfo.position = position
            formatUnit(defectInfo)

            doInTransaction { session: SqlSession? ->
                val defectInfoPersistent = session!!.getMapper(DefectInfoMapper::class.java)
                // prepareForSave runs before the update-or-insert branch, so both updated and
                // inserted defects go through it with the BO's continuousDefectStartId.
                ContinuousDefectUtil.prepareForSave(
                    defectInfo, defectInfoBO.continuousDefectStartId, defectInfoPersistent
                )
                if (BStringUtils.isNotBlank(defectInfo.id)) {
                    defectInfoPersistent.update(defectInfo)
                } else {
                    defectInfo.id = SnowflakeManager.nextIdStr()
                    defectInfoPersistent.save(defectInfo)
                }

                1
            }
        }
    }

    /**
     * Uses the same selection rules as configUnit, but each params element's own format field
     * supplies the unit instead of a DefectCodeParams row, and each lookup runs in its own execute
     * call.
     */
    private fun formatUnit(defectInfo: DefectInfo) {
        val defectCode = execute { session: SqlSession? ->
            session!!.getMapper(DefectCodeMapper::class.java).selectByUniqueCode(
                defectInfo.mainCode
            )
        }
        //是否是组合缺陷
        if (defectCode != null && BStringUtils.isNotBlank(defectCode.params)) {
            val jsonArray = JsonUtil.toJSONArray(defectCode.params)
            if (!jsonArray.isEmpty()) {
                val size: Int = jsonArray.size()
                for (i in 0 until size) {
                    val json = jsonArray.getJSONObject(i)
                    val format = json!!.getString("format")
                    if (BStringUtils.isNotBlank(format)) {
                        // {} is removed wherever it appears, so {}% gives %.
                        val unitVal = format!!.replace("{}", "")
                        if (i < 1) {
                            defectInfo.quantificationFirstUnit = unitVal
                        } else {
                            defectInfo.quantificationSecondUnit = unitVal
                        }
                    }
                }
            }
        } else {
            val mainCode = defectInfo.mainCode
            // Fallback codes are built as in configUnit, so M with A gives MA-1. The -2 lookup
            // runs second and can replace the first unit.
            val code1 = mainCode + defectInfo.characterisationFirst + "-1"
            val defectCode1 = execute { session: SqlSession? ->
                session!!.getMapper(DefectCodeMapper::class.java)
                    .selectByUniqueCode(code1)
            }
            if (defectCode1 != null && BStringUtils.isNotBlank(defectCode1.params)) {
                val jsonArray = JsonUtil.toJSONArray(defectCode1.params)
                if (!jsonArray.isEmpty()) {
                    val size: Int = jsonArray.size()
                    for (i in 0 until size) {
                        val json = jsonArray.getJSONObject(i)
                        val format = json!!.getString("format")
                        if (BStringUtils.isNotBlank(format)) {
                            val unitVal = format!!.replace("{}", "")
                            if (i < 1) {
                                defectInfo.quantificationFirstUnit = unitVal
                            } else {
                                defectInfo.quantificationSecondUnit = unitVal
                            }
                        }
                    }
                }
            }
            val code2 = mainCode + defectInfo.characterisationSecond + "-2"
            val defectCode2 = execute { session: SqlSession? ->
                session!!.getMapper(DefectCodeMapper::class.java)
                    .selectByUniqueCode(code2)
            }
            if (defectCode2 != null && BStringUtils.isNotBlank(defectCode2.params)) {
                val jsonArray = JsonUtil.toJSONArray(defectCode2.params)
                if (!jsonArray.isEmpty()) {
                    val size: Int = jsonArray.size()
                    for (i in 0 until size) {
                        val json = jsonArray.getJSONObject(i)
                        val format = json!!.getString("format")
                        if (BStringUtils.isNotBlank(format)) {
                            val unitVal = format!!.replace("{}", "")
                            if (i < 1) {
                                defectInfo.quantificationFirstUnit = unitVal
                            } else {
                                defectInfo.quantificationSecondUnit = unitVal
                            }
                        }
                    }
                }
            }
        }
    }

    fun generateReportForProject(
        targetFile: String?,
        projectId: String?,
        tid: Int?,
        lang: String
    ): String? {
        // Loads the project, its videos and its title rows, throwing BException when the project
        // is missing or has no title rows. It then builds the section data into reportTemplate and
        // sets the output format on extraData.
        return doInTransaction { session: SqlSession? ->
            val defectCodePersistent = session!!.getMapper(
                DefectCodeMapper::class.java
            )
            val projectPersistent = session.getMapper(ProjectMapper::class.java)
            val videoPersistent = session.getMapper(VideoMapper::class.java)
            val titleInformationPersistent = session.getMapper(TitleInformationMapper::class.java)
            val dictDataPersistent = session.getMapper(DictDataMapper::class.java)

            val extraData = ReportExtraDataBO()

            // Dictionary data and EN13508_2 defect codes are loaded in full and attached to
            // extraData.
            val dictDataList = dictDataPersistent.selectAll()
            val defectCodeList = defectCodePersistent.selectAll(StandardEnum.EN13508_2.value)
            // Nothing in this method sets cutSlopeImageMap, so when several templates exist, the
            // slope-or-not choice depends only on the value ReportExtraDataBO is created with.
            filterReportTemplateLang(session, lang, tid, extraData)
            extraData.targetFile = targetFile
            extraData.lang = lang
            extraData.dictDataList = dictDataList
            extraData.defectCodeList = defectCodeList
            val project = projectPersistent.selectById(projectId)
                ?: throw BException("Project not exist!")
            val videoList = videoPersistent.selectByProjectId(projectId)
            val titleInformationList = titleInformationPersistent.selectByProjectId(projectId)
            // An empty title list throws, even when the project has videos.
            if (CollectionUtils.isEmpty(titleInformationList)) {
                throw BException("There is no detection information for this project!")
            }
            //构建报告
            val reportTemplate = ReportTemplateBO()
            reportTemplate.project = project
            buildInspectedSection(
                session, reportTemplate, videoList, titleInformationList
            )
            // analysisFileType derives the format and the docx path from targetFile after the
            // sections are built.
            analysisFileType(extraData)
            ""
        }
    }


    fun generateReportForHMX(query: GenerateReportQuery): String? {
        return doInTransaction { session: SqlSession? ->
            val defectCodePersistent = session!!.getMapper(
                DefectCodeMapper::class.java
            )
            val projectPersistent = session.getMapper(ProjectMapper::class.java)
            val videoPersistent = session.getMapper(VideoMapper::class.java)
            val titleInformationPersistent = session.getMapper(TitleInformationMapper::class.java)
            val dictDataPersistent = session.getMapper(DictDataMapper::class.java)

            // A missing project throws first. A non-blank project.language overwrites query.lang
            // on the query object itself, so every later use of query.lang sees the project's
            // language.
            val project = projectPersistent.selectById(query.projectId)
                ?: throw BException("Project not exist!")
            query.lang = if (BStringUtils.isNotBlank(project.language)) project.language else query.lang

            val extraData = ReportExtraDataBO()
            extraData.includedPages = query.includedPages?.toSet()
            // The map is assigned and then re-keyed before filterReportTemplateLang, which reads
            // it and picks a slope template only when it is non-empty.
            extraData.cutSlopeImageMap = query.cutSlopeImageMap
            changeSlopeMapKey(query.cutSlopeImageMap, extraData, videoPersistent)
            val dictDataList = dictDataPersistent.selectAll()
            val defectCodeList = defectCodePersistent.selectAll(StandardEnum.EN13508_2.value)

            filterReportTemplateLang(
                session, query.lang ?: "en", query.tid, extraData
            )
            extraData.targetFile = query.targetFile
            extraData.lang = query.lang
            // A non-blank project.unitSystem wins. Otherwise query.unitSystem must be non-null,
            // because the !! throws.
            if (BStringUtils.isNotBlank(project.unitSystem)) {
                extraData.setUnitSystem(project.unitSystem)
            } else {
                extraData.unitSystem = query.unitSystem!!
            }
            extraData.progressListener = query.progressListener
            extraData.dictDataList = dictDataList
            extraData.defectCodeList = defectCodeList
            extraData.cutSlopeImage = query.cutSlopeImage
            // Ids are trimmed and blank ones dropped, so [" 12 ", "  "] gives {12}. A null list
            // means no filtering, while a list of only blanks gives an empty set that excludes
            // every video and title row and ends in the exception below.
            val includedVideoIdSet = query.includedVideoIds?.mapNotNull { videoId ->
                videoId.trim().takeIf { it.isNotEmpty() }
            }?.toSet()

            // A video with a null id is compared as the empty string, which the set never holds,
            // so that video is left out whenever a filter is given.
            val videoList = videoPersistent.selectByProjectId(query.projectId)
                ?.filter { video -> includedVideoIdSet == null || includedVideoIdSet.contains(video.id ?: "") }
                ?: emptyList()
            // Title rows go through the same videoId filter as the videos, so sections and videos
            // come from the same subset.
            val titleInformationList = titleInformationPersistent.selectByProjectId(query.projectId)
                .filter { titleInformation ->
                    includedVideoIdSet == null || includedVideoIdSet.contains(titleInformation.videoId ?: "")
                }
            if (CollectionUtils.isEmpty(titleInformationList)) {
                throw BException("There is no detection information for this project!")
            }
            //构建报告
            val reportTemplate = ReportTemplateBO()
            reportTemplate.project = project
            buildInspectedSection(
                session, reportTemplate, videoList, titleInformationList
            )
            analysisFileType(extraData)
            // Any failure in AndroidTemplateFactory.generatePipeReport is logged and rethrown as a
            // BException with a generic message; otherwise the try's value is the lambda's result.
            try {
                AndroidTemplateFactory.generatePipeReport(extraData, reportTemplate)
            } catch (e: Exception) {
                log.error("generatePipeReport exception", e)
                throw BException("Report generation failed. Please check if the data is complete")
            }
        }
    }

    private fun changeSlopeMapKey(
        cutSlopeImageMap: Map<String, String>?,
        extraData: ReportExtraDataBO,
        videoPersistent: VideoMapper
    ) {
        // Keys arrive as video names and are replaced by the id of the video that
        // selectByVideoName returns; unmatched keys stay as they are. For example, a key clip1.mp4
        // stored as video 77 becomes 77, with the same value. A null or empty map leaves extraData
        // as the caller set it.
        if (cutSlopeImageMap != null && !cutSlopeImageMap.isEmpty()) {
            val map = HashMap<String, String>()
            for (item in cutSlopeImageMap) {
                val video = videoPersistent.selectByVideoName(item.key)
                if (video != null) {
                    map[video.id!!] = item.value
                } else {
                    map[item.key] = item.value
                }
            }
            extraData.cutSlopeImageMap = map
        }
    }

    private fun filterReportTemplateLang(
        session: SqlSession,
        lang: String,
        tid: Int?,
        extraData: ReportExtraDataBO
    ) {
        // Picks extraData.reportTemplate. With no EN13508_2 templates, it takes the one with id
        // tid; with one template, it takes that one. With several, it takes the first whose name
        // contains lang and also contains slope when a cut slope map is present, or lacks slope
        // otherwise, falling back to the first template.
        val reportTemplatePersistent = session.getMapper(ReportTemplateMapper::class.java)
        val reportTemplates = reportTemplatePersistent.selectList(StandardEnum.EN13508_2.value)
        if (CollectionUtils.isEmpty(reportTemplates)) {
            extraData.reportTemplate = reportTemplatePersistent.selectById(tid)
        } else {
            if (reportTemplates.size == 1) {
                extraData.reportTemplate = reportTemplates[0]
            } else {
                if (extraData.cutSlopeImageMap != null && !extraData.cutSlopeImageMap!!.isEmpty()) {
                    reportTemplates.stream()
                        .filter { it: ReportTemplate ->
                            it.name != null
                                    && it.name!!.contains(lang)
                                    && it.name!!
                                .contains("slope")
                        }
                        .findFirst()
                        .ifPresent { value: ReportTemplate -> extraData.reportTemplate = value }
                } else {
                    // Matching is a case-sensitive substring test: lang de with names report_en,
                    // report_de and report_de_slope and no slope map picks report_de.
                    val template = reportTemplates.stream()
                        .filter { it: ReportTemplate ->
                            it.name != null
                                    && it.name!!.contains(lang)
                                    && !it.name!!
                                .contains("slope")
                        }
                        .findFirst()
                    if (template.isPresent) {
                        extraData.reportTemplate = template.get()
                    }
                }
            }
            // Fallback for the several-templates case when no name matched: the first template in
            // list order.
            if (extraData.reportTemplate == null) {
                extraData.reportTemplate = reportTemplates[0]
            }
        }
    }

    private fun buildInspectedSection(
        session: SqlSession,
        reportData: ReportTemplateBO,
        videoList: List<Video>,
        titleInformationList: List<TitleInformation>
    ) {
        // Builds one InspectedSectionBO and one SectionDetailBO per title row, in list order, plus
        // totals written to reportData. Total length adds anticipatedInspectionLength, or length
        // when that is null, and total inspected length adds inspectionLength; nulls are skipped.
        // photoNum counts images and attachments, and videoNum comes from
        // countActiveSectionVideos.
        val zone: ZoneId = TimeZone.getDefault().toZoneId()
        val formatter: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(zone)

        val sectionInfo = SectionInfoBO()
        // total is set here and again from sectionNum below; both equal the number of title rows.
        sectionInfo.total = titleInformationList.size
        val photoNoMap = HashMap<String, String>()
        val essential = EssentialBO()
        val sectionDetailList: MutableList<SectionDetailBO> = ArrayList()
        val inspectedSectionList: MutableList<InspectedSectionBO> = ArrayList()
        val defectImagePersistent = session.getMapper(DefectImageMapper::class.java)
        val defectInfoPersistent = session.getMapper(DefectInfoMapper::class.java)
        val defectImageAttachPersistent = session.getMapper(DefectImageAttachMapper::class.java)
        val fileStoragePersistent = session.getMapper(FileStorageMapper::class.java)
        var totalImageNum = 0
        var totalLength = BigDecimal.ZERO
        var totalInspectedLength = BigDecimal.ZERO
        val sectionNum = titleInformationList.size
        val activeSectionVideoCount = countActiveSectionVideos(
            videoList.map { it.id },
            titleInformationList.map { it.videoId },
        )
        // Photo numbers run from 1 across all sections, in the order the mapper returns images,
        // and are stored by image id in photoNoMap.
        var imageId = 1
        for (titleInformation in titleInformationList) {
            // filterInspectionLength gets its own query result; the list used for the continuity
            // checks below is read again afterwards.
            PipeLengthUtil.filterInspectionLength(
                defectInfoPersistent.selectByVideoId(titleInformation.videoId), titleInformation
            )
            val defectInfoList = defectInfoPersistent.selectByVideoId(
                titleInformation.videoId
            ) ?: emptyList()
            val section = InspectedSectionBO()
            val shape = titleInformation.pipeShape
            // A null or zero width falls back to height. groupKey joins shape and that value as
            // text, so shape A with width 300 gives A300, and a null part shows as null.
            val width = if (titleInformation.width != null && titleInformation.width!!.signum() != 0) {
                titleInformation.width
            } else {
                titleInformation.height
            }
            section.groupKey = "${shape}${width}"
            section.shape = titleInformation.pipeShape
            section.width = width
            section.material = titleInformation.material
            section.pipelineLengthRef = titleInformation.pipeLengthRef
            section.startNodeRef = titleInformation.startNodeRef
            section.finishNodeRef = titleInformation.nodeRefTwo
            section.directionOfInspection = titleInformation.inspectionDirection
            section.pipeLength = titleInformation.length
            section.inspectedLength = titleInformation.inspectionLength
            titleInformation.inspectionDate?.let {
                section.dateOfInspection = formatter.format(it)
            }
            section.location = titleInformation.location
            section.longitudinalRefPoint = titleInformation.longRefPoint
            section.cleaning = titleInformation.cleaning
            section.anticipatedInspectionLength = titleInformation.anticipatedInspectionLength

            var pipeLength = titleInformation.anticipatedInspectionLength
            if (pipeLength == null) {
                pipeLength = titleInformation.length
            }


            val defectInfoBOList: MutableList<ReportDefectInfoBO> = ArrayList()
            pipeLength?.let { totalLength = totalLength.add(it) }
            titleInformation.inspectionLength?.let { totalInspectedLength = totalInspectedLength.add(it) }
            val defectImageList = defectImagePersistent.selectByVideoId(titleInformation.videoId)
            val sectionDetail = SectionDetailBO()
            sectionDetail.titleInformation = titleInformation

            // maxEndLocation starts at 0 and only grows, so a section without positioned defects
            // yields 0.
            var maxEndLocation: BigDecimal = BigDecimal.ZERO
            if (CollectionUtils.isNotEmpty(defectImageList)) {

                // totalImageNum adds the images here and each image's attachments below.
                totalImageNum += defectImageList.size
                val images = ArrayList<ReportDefectImageBO>()
                for (defectImage in defectImageList) {

                    val defectImageBO = ReportDefectImageBO()
                    BeanUtil.copyProperties(defectImage, defectImageBO)
                    defectImageBO.fileStorage = fileStoragePersistent.selectById(defectImage.fileId)

                    val defectImageAttaches = defectImageAttachPersistent.selectByImageId(defectImage.id)
                    val defectInfos = defectInfoPersistent.selectByImageId(defectImage.id)

                    val defectInfoBOS: MutableList<ReportDefectInfoBO> = ArrayList()
                    if (CollectionUtils.isNotEmpty(defectInfos)) {
                        // sortBy puts null positions first. The copy then gets 0 for a null
                        // position, and maxEndLocation tracks the largest non-null position.
                        defectInfos.sortBy { it.position }
                        for (defectInfo in defectInfos) {
                            val defectInfoBO = ReportDefectInfoBO()
                            BeanUtil.copyProperties(defectInfo, defectInfoBO)
                            // xmlCode is checked against every defect of the video, not only this
                            // image's defects.
                            if (ContinuousDefectUtil.xmlCode(
                                    defectInfo, defectInfoList
                                ) == null
                            ) {
                                defectInfoBO.continuousDefectCode = null
                                defectInfoBO.defectNo = null
                            }
                            val position = defectInfo.position
                            if (position != null) {
                                defectInfoBO.position = position
                                if (maxEndLocation.compareTo(position) < 0) {
                                    maxEndLocation = position
                                }
                            } else {
                                defectInfoBO.position = BigDecimal.ZERO
                            }
                            defectInfoBOS.add(defectInfoBO)
                        }
                        defectInfoBOList.addAll(defectInfoBOS)
                        defectImageBO.defectList = defectInfoBOS
                    }

                    if (CollectionUtils.isNotEmpty(defectImageAttaches)) {
                        val defectImageAttachBOList: MutableList<ReportDefectImageAttachBO> = ArrayList()
                        totalImageNum += defectImageAttaches.size
                        for (defectImageAttach in defectImageAttaches) {
                            val defectImageAttachBO = ReportDefectImageAttachBO()
                            BeanUtil.copyProperties(defectImageAttach, defectImageAttachBO)
                            defectImageAttachBO.fileStorage =
                                fileStoragePersistent.selectById(defectImageAttach.fileId)
                            defectImageAttachBOList.add(defectImageAttachBO)
                        }
                        defectImageBO.defectImageAttachBOList = defectImageAttachBOList
                    }
                    defectImage.id?.let { photoNoMap[it] = imageId.toString() }
                    imageId++
                    images.add(defectImageBO)
                }
                // Sorting by createTime changes only the list order in the report; photo numbers
                // were already assigned in mapper order above.
                images.sortBy { it.createTime }
                sectionDetail.defectImageList = images
            }
            sectionDetail.defectInfoBOList = defectInfoBOList
            section.defectList = defectInfoBOList

            inspectedSectionList.add(section)
            sectionDetailList.add(sectionDetail)

            // toInt() truncates, so a length under 1 counts as zero and is replaced by the largest
            // defect position. section.pipeLength was copied earlier, so only titleInformation,
            // which is shared with sectionDetail, sees the new value.
            if (titleInformation.length == null || titleInformation.length!!.toInt() == 0) {
                titleInformation.length = maxEndLocation
            }
        }
        // sectionInfo and essential share the same inspectedSectionList and the same totals.
        essential.sectionNum = sectionNum
        essential.photoNum = totalImageNum
        essential.videoNum = activeSectionVideoCount
        essential.totalInspectedLength = totalInspectedLength
        essential.totalLength = totalLength
        essential.inspectedSectionList = inspectedSectionList
        sectionInfo.sectionList = inspectedSectionList
        sectionInfo.total = sectionNum
        sectionInfo.totalInspectedLength = totalInspectedLength
        sectionInfo.totalLength = totalLength

        reportData.sectionInfo = sectionInfo
        reportData.essential = essential
        reportData.sectionDetailList = sectionDetailList
        reportData.photoNoMap = photoNoMap
    }

    fun exportEnXmlByProjectId(
        projectId: String?,
        targetFile: String?,
        lang: String
    ): String? {
        val root = RootBO()

        // Fills root inside one execute session and writes the file only afterwards, so the
        // database is read even when targetFile is null. A missing project leaves root without
        // header or title entries. Each video with a title row adds one entry carrying the sewer
        // system name, the video's name and the localised standard.
        execute { session: SqlSession? ->
            val projectPersistent = session!!.getMapper(ProjectMapper::class.java)
            val videoPersistent = session.getMapper(VideoMapper::class.java)
            val dictDataPersistent = session.getMapper(DictDataMapper::class.java)
            val project = projectPersistent.selectById(projectId)
            if (project != null) {
                val headerBO = HeaderBO()
                headerBO.lang = project.language
                headerBO.version = "2010"
                root.headerBO = headerBO
                val dictDataList = dictDataPersistent.selectByTypeCode("standard")
                // Starts from the raw EN13508_2 value and switches to the localised name only when
                // a standard DictData entry with that value exists.
                var standard: String? = StandardEnum.EN13508_2.value
                val optional = (dictDataList ?: emptyList()).stream()
                    .filter { item -> item.dictValue == StandardEnum.EN13508_2.value }
                    .findFirst()
                if (optional.isPresent) {
                    val item = optional.get()
                    standard = BStringUtils.getName(item.enName, item.deName, item.dictName, lang)
                }
                // Videos are looked up by the project's id. Each video gets one
                // TitleInformationXmlBO, but only when buildXmlTitleInfo finds a title row.
                val videoList = videoPersistent.selectByProjectId(project.id)
                val titleInformationXmlList: MutableList<TitleInformationXmlBO> = ArrayList()
                if (CollectionUtils.isNotEmpty(videoList)) {
                    for (video in videoList) {
                        val titleInformation = buildXmlTitleInfo(session, video.id, lang)
                        titleInformation?.let {
                            it.nameOfSewerSystem = project.nameOfSewerSystem
                            it.videoImageFilename = video.videoName
                            it.standard = standard
                            titleInformationXmlList.add(it)
                        }
                    }
                }
                root.titleInformationList = titleInformationXmlList
            }
            1
        }
        return if (targetFile != null) {
            XMLFactory.exportEnXml(targetFile, root, lang)
        } else {
            null
        }
    }

    fun exportEnXml(
        videId: String?, targetFile: String?, lang: String
    ): String? {
        val root = RootBO()
        execute { session: SqlSession? ->
            val projectPersistent = session!!.getMapper(ProjectMapper::class.java)
            val videoPersistent = session.getMapper(VideoMapper::class.java)
            val dictDataPersistent = session.getMapper(DictDataMapper::class.java)
            // Single-video variant: the video and its project must exist, because the !! calls
            // throw otherwise. Without a title row, the title list is empty while the header is
            // still set.
            val video = videoPersistent.selectById(videId)!!
            val project = projectPersistent.selectById(video.projectId)!!
            val headerBO = HeaderBO()
            headerBO.lang = project.language
            headerBO.version = "2010"
            root.headerBO = headerBO
            val dictDataList = dictDataPersistent.selectByTypeCode("standard")
            var standard: String? = StandardEnum.EN13508_2.value
            val optional = (dictDataList ?: emptyList()).stream()
                .filter { item -> item.dictValue == StandardEnum.EN13508_2.value }.findFirst()
            if (optional.isPresent) {
                val item = optional.get()
                standard = BStringUtils.getName(item.enName, item.deName, item.dictName, lang)
            }
            val titleInformationXmlList: MutableList<TitleInformationXmlBO> = ArrayList()
            val titleInformation = buildXmlTitleInfo(session, videId, lang)
            titleInformation?.let {
                it.nameOfSewerSystem = project.nameOfSewerSystem
                it.videoImageFilename = video.videoName
                it.standard = standard
                titleInformationXmlList.add(it)
            }
            root.titleInformationList = titleInformationXmlList

            1
        }
        return if (targetFile != null) {
            XMLFactory.exportEnXml(targetFile, root, lang)
        } else {
            null
        }
    }

    private fun buildXmlTitleInfo(
        session: SqlSession?,
        videId: String?,
        lang: String?
    ): TitleInformationXmlBO? {
        // Returns null when the video has no title row. Defects are sorted in place by position
        // with nulls last, and each defect gets its continuity code from xmlCode over that sorted
        // list of the whole video.
        val titleInformationPersistent = session!!.getMapper(TitleInformationMapper::class.java)
        val defectInfoPersistent = session.getMapper(DefectInfoMapper::class.java)
        val titleInformation = titleInformationPersistent.selectByVideoId(videId)
        if (titleInformation != null) {
            val titleInformationBO = TitleInformationXmlBO()
            BeanUtil.copyProperties(titleInformation, titleInformationBO)
            val defectList = defectInfoPersistent.selectByVideoId(videId)
            if (CollectionUtils.isNotEmpty(defectList)) {
                val defectImagePersistent = session.getMapper(DefectImageMapper::class.java)
                val defectInfoBOList: MutableList<XmlDefectInfoBO> = ArrayList()
                // The sort changes the mapper's list in place, and that sorted list is the one
                // xmlCode sees for every defect.
                defectList.sortWith(compareBy(nullsLast(naturalOrder())) { it.position })
                for (defectInfo in defectList) {
                    val defectInfoBO = XmlDefectInfoBO()
                    BeanUtil.copyProperties(defectInfo, defectInfoBO)
                    defectInfoBO.continuousDefectCode = ContinuousDefectUtil.xmlCode(
                        defectInfo, defectList
                    )
                    // photoRef is the owning image's imageName and is left as copied when the
                    // image row is missing. videoRef is formatted from videoTime.
                    val defectImage = defectImagePersistent.selectById(defectInfo.defectImageId)
                    if (defectImage != null) {
                        defectInfoBO.photoRef = defectImage.imageName
                    }
                    defectInfoBO.videoRef = BStringUtils.formatVideoTime(defectInfo.videoTime)
                    // joint is set to A only when it equals 1; other values are not converted
                    // here.
                    if (defectInfo.joint != null) {
                        if (defectInfo.joint != null && defectInfo.joint == 1) {
                            defectInfoBO.joint = "A"
                        }
                    }
                    defectInfoBOList.add(defectInfoBO)
                }
                titleInformationBO.defectList = defectInfoBOList
            }
            return titleInformationBO
        }
        return null
    }

}
