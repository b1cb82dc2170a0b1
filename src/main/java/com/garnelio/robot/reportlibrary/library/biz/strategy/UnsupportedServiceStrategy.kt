/*
 * Gives an IService implementation for one report standard a default for every operation, so a
 * concrete strategy only overrides what it implements. The throwing defaults all go through
 * unsupported, whose message includes the operation name and the standard passed to the
 * constructor. Because unsupported returns Nothing, it fits any declared return type, whether
 * String, ProjectBO, a nullable TitleInformation or Unit. The list defaults return a new ArrayList
 * on each call, so no empty list is shared between callers.
 */
package com.garnelio.robot.reportlibrary.library.biz.strategy

import com.garnelio.robot.reportlibrary.form.DefectForm
import com.garnelio.robot.reportlibrary.form.EditDefectForm
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.library.biz.IService
import com.garnelio.robot.reportlibrary.model.DefectCode
import com.garnelio.robot.reportlibrary.model.TitleInformation
import com.garnelio.robot.reportlibrary.model.bo.ProjectBO
import com.garnelio.robot.reportlibrary.model.query.GenerateReportQuery
import com.garnelio.robot.reportlibrary.model.query.RepairPipelineTitleQuery
import com.garnelio.robot.reportlibrary.model.vo.DefectImageVO
import com.garnelio.robot.reportlibrary.model.vo.MainCodeVO

/**
 * Base [IService] for modules that do not support a given operation.
 * By default, most methods throw [UnsupportedOperationException] and list queries return empty lists;
 * subclasses override only the operations they actually support.
 */
abstract class UnsupportedServiceStrategy<T>(
    private val standard: String
) : IService<T> {

    /**
     * The two saveOrUpdateProject overloads differ only in taking T or Form, so a subclass that
     * overrides one still throws on the other.
     */
    override fun saveOrUpdateProject(t: T?, lang: String?): Unit = unsupported("saveOrUpdateProject")

    override fun saveOrUpdateProject(form: Form?, lang: String?): Unit = unsupported("saveOrUpdateProject")

    /**
     * The declared non-null ProjectBO type compiles without a value because unsupported never
     * returns.
     */
    override fun getProjectById(id: String?): ProjectBO = unsupported("getProjectById")

    /**
     * Unlike the other list-returning methods, getProjectList throws instead of returning an empty
     * list, so callers cannot treat it as an empty listing.
     */
    override fun getProjectList(name: String?): List<ProjectBO> = unsupported("getProjectList")

    override fun saveDefect(inspectionType: String?, forms: DefectForm?, lang: String?): Unit = unsupported("saveDefect")

    override fun editDefect(inspectionType: String?, t: T?): Unit = unsupported("editDefect")

    override fun saveOrUpdateInspectionLocation(inspectionType: String?, t: T?, lang: String?): Unit =
        unsupported("saveOrUpdateInspectionLocation")

    override fun saveOrUpdateInspectionDetails(inspectionType: String?, t: T?, lang: String?): Unit =
        unsupported("saveOrUpdateInspectionDetails")

    override fun saveOrUpdatePipelineDetails(inspectionType: String?, t: T?, lang: String?): Unit =
        unsupported("saveOrUpdatePipelineDetails")

    override fun saveOrUpdateOther(inspectionType: String?, t: T?, lang: String?): Unit = unsupported("saveOrUpdateOther")

    override fun saveOrUpdateTitleInfo(videoId: String?, inspectionType: String?, list: List<T>?, lang: String?): String =
        unsupported("saveOrUpdateTitleInfo")

    override fun repairPipelineTitleInfo(query: RepairPipelineTitleQuery): String =
        unsupported("repairPipelineTitleInfo")

    /**
     * The standard parameter shadows the constructor property inside this method. The default
     * ignores every argument and returns an empty list, so a standard without codes shows no
     * defect codes and does not fail.
     */
    override fun getDefectCode(standard: String?, lang: String?, inspectionType: String?): List<MainCodeVO> = ArrayList()

    override fun generateReport(projectId: String?, videoId: String?, lang: String?, type: String?): String =
        unsupported("generateReport")

    override fun generateReport(projectId: String?, lang: String?, type: String?): String =
        unsupported("generateReport")

    /**
     * This returns an empty list like getDefectCode, so defect listings for an unsupported
     * standard come back empty and do not fail.
     */
    override fun getDefectList(inspectionType: String?, lang: String?): List<DefectCode> = ArrayList()

    override fun getDefectInfoList(videoId: String?, lang: String?): List<DefectImageVO> = ArrayList()

    override fun generatePipeReport(targetFile: String?, videoId: String?, reportTemplateId: Int?, lang: String?): String =
        unsupported("generatePipeReport")

    override fun generatePipeReport(
        output: String?,
        videoId: String?,
        reportName: String?,
        fileType: String?,
        reportTemplateId: Int?,
        lang: String?
    ): String = unsupported("generatePipeReport")

    override fun generateReportForProject(targetFile: String?, projectId: String?, tid: Int?, lang: String?): String =
        unsupported("generateReportForProject")

    override fun exportXmlByProjectId(targetFile: String?, projectId: String?, lang: String?): String =
        unsupported("exportXmlByProjectId")

    override fun exportXmlByVideoId(targetFile: String?, videoId: String?, lang: String?): String =
        unsupported("exportXmlByVideoId")

    /**
     * Although the return type is nullable, the default throws and never returns null, so a null
     * result can only come from a subclass override.
     */
    override fun getTitleInfoById(id: String?, lang: String?): TitleInformation? = unsupported("getTitleInfoById")

    override fun getTitleInfoByVideoId(videoId: String?, lang: String?): TitleInformation? =
        unsupported("getTitleInfoByVideoId")

    /**
     * The listing form of the title lookup returns an empty list, while the single lookups by id
     * and video id above throw.
     */
    override fun getTitleInfoListByProjectId(projectId: String?, lang: String?): List<TitleInformation> = ArrayList()

    override fun deleteTitleInfoByProjectId(projectId: String?, lang: String?): Unit = unsupported("deleteTitleInfoByProjectId")

    override fun deleteTitleInfoByVideoId(videoId: String?, lang: String?): Unit = unsupported("deleteTitleInfoByVideoId")

    override fun deleteDefectByImageId(defectImageId: String?, lang: String?): Unit = unsupported("deleteDefectByImageId")

    override fun deleteDefectById(id: String?, lang: String?): Unit = unsupported("deleteDefectById")

    override fun saveOrUpdateDefectInfo(inspectionType: String?, editDefectForm: EditDefectForm?, lang: String?): Unit =
        unsupported("saveOrUpdateDefectInfo")

    override fun exportStandardXml(videId: String?, targetFile: String?, lang: String?): String =
        unsupported("exportStandardXml")

    override fun exportStandardXmlByProjectId(projectId: String?, targetFile: String?, lang: String?): String =
        unsupported("exportStandardXmlByProjectId")

    /**
     * Like the other generation defaults, this throws instead of returning a path or an empty
     * string.
     */
    override fun generateReportForHMX(query: GenerateReportQuery?): String =
        unsupported("generateReportForHMX")

    /**
     * Uniform throw helper: fails with the standard code appended to the operation name.
     */
    protected fun unsupported(operation: String): Nothing =
        throw UnsupportedOperationException("$operation is not supported for report standard $standard")
}
