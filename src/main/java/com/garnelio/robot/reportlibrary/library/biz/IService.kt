package com.garnelio.robot.reportlibrary.library.biz

import com.garnelio.robot.reportlibrary.form.DefectForm
import com.garnelio.robot.reportlibrary.form.EditDefectForm
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.model.DefectCode
import com.garnelio.robot.reportlibrary.model.TitleInformation
import com.garnelio.robot.reportlibrary.model.bo.ProjectBO
import com.garnelio.robot.reportlibrary.model.query.GenerateReportQuery
import com.garnelio.robot.reportlibrary.model.query.RepairPipelineTitleQuery
import com.garnelio.robot.reportlibrary.model.vo.DefectImageVO
import com.garnelio.robot.reportlibrary.model.vo.MainCodeVO

/**
 * T is the per-standard form type. Most methods take a nullable lang beside their ids.
 * generateReport, getDefectList, the defect deletes and the standard XML exports require it to be
 * non-null.
 */
interface IService<T> {
    /**
     * 保存或者更新 project 信息
     * */
    fun saveOrUpdateProject(form: Form?, lang: String?)
    /**
     * Overload of the Form variant that takes the strategy's own form type T instead.
     */
    fun saveOrUpdateProject(t: T?, lang: String?)


    /**
     * 保存或者更新 巡检信息
     * */
    fun saveOrUpdateInspectionLocation(inspectionType: String?, t: T?, lang: String?)

    /**
     * 保存或者更新 管线信息
     * */
    fun saveOrUpdatePipelineDetails(inspectionType: String?, t: T?, lang: String?)


    /**
     * 保存或者更新 检测信息
     * */
    fun saveOrUpdateInspectionDetails(inspectionType: String?, t: T?, lang: String?)


    /**
     * 保存或者更新 其它信息
     * */
    fun saveOrUpdateOther(inspectionType: String?, t: T?, lang: String?)


    /**
     * 保存或者更新 标题信息
     * @param videoId 视频ID
     * @param inspectionType 标准类型
     * @param list 更新时提交的表单信息
     * @return titleInformationId 标题解读ID
     * */
    fun saveOrUpdateTitleInfo(
        videoId: String?,
        inspectionType: String?,
        list: List<T>?,
        lang: String?
    ): String?

    /**
     * 获取标题卡详情
     * @param videoId 数据对应的视频ID
     * @return TitleInformation 标题卡
     */
    fun getTitleInfoByVideoId(videoId: String?, lang: String?): TitleInformation?

    /**
     * 删除视频对应的标题卡数据
     * @param videoId 视频ID
     */
    fun deleteTitleInfoByVideoId(videoId: String?, lang: String?)

    /**
     * 获取标题卡详情
     * @param id 数据对应的id
     * @return TitleInformation 标题卡
     */
    fun getTitleInfoById(id: String?, lang: String?): TitleInformation?

    /**
     * 删除项目ID对应的标题卡数据
     * @param projectId 项目ID
     */
    fun deleteTitleInfoByProjectId(projectId: String?, lang: String?)

    /**
     * 获取项目ID对应的全部标题卡数据
     * @param projectId 项目ID
     */
    fun getTitleInfoListByProjectId(projectId: String?, lang: String?): List<TitleInformation?>?

    /**
     * 项目管理列表
     * @param name
     * @return List<ProjectBO> 项目列表
     */
    fun getProjectList(name: String?): List<ProjectBO?>?

    /**
     * 根据条件获取项目详情
     * @param id 项目id
     * @return ProjectBO 项目详情
     */
    fun getProjectById(id: String?): ProjectBO?


    /**
     * 根据视频ID获取缺陷信息
     * */
    fun getDefectInfoList(videoId: String?, lang: String?): List<DefectImageVO?>?

    /**
     * 修复 标题信息
     * */
    fun repairPipelineTitleInfo(query: RepairPipelineTitleQuery): String?

    /**
     *根据videoId导出标准xml文件
     * @param targetFile 生成的xml文件保存路径
     * @param videoId 视频ID
     *
     */
    fun exportXmlByVideoId(targetFile: String?, videoId: String?, lang: String?): String?


    /**
     *根据projectId导出标准xml文件
     * @param targetFile 生成的xml文件保存路径
     * @param projectId 项目ID
     */
    fun exportXmlByProjectId(targetFile: String?, projectId: String?, lang: String?): String?

    /**
     * 生成报告
     * @param projectId
     * @param lang
     * @param type
     * @return
     */
    fun generateReport(projectId: String?, lang: String?, type: String?): String?


    /**
     * Overload limited to one video of the project, with the same lang and type arguments as
     * above.
     */
    fun generateReport(projectId: String?, videoId: String?, lang: String?, type: String?): String?

    /**
     * 生成报告
     * @param targetFile 报告保存路径 包含文件名称
     * @param projectId 项目ID
     * @param tid  模板ID
     * */
    fun generateReportForProject(
        targetFile: String?,
        projectId: String?,
        tid: Int?,
        lang: String?
    ): String?

    /***
     * 生成新的报告
     * @param targetFile 报告输出位置
     * @param videoId 视频ID
     * @param reportTemplateId 模板ID
     * */
    fun generatePipeReport(
        targetFile: String?,
        videoId: String?,
        reportTemplateId: Int?,
        lang: String?
    ): String?

    /**
     * 生成报告
     * @param query 生成报告的查询条件
     * @return
     */
    fun generateReportForHMX(query: GenerateReportQuery?): String?
    /**
     * Unlike the other save and update methods, this one takes no lang.
     */
    fun editDefect(inspectionType: String?, t: T?)
    fun getDefectList(inspectionType: String?, lang: String?): List<DefectCode?>?
    fun deleteDefectByImageId(defectImageId: String?, lang: String?)
    /**
     * There are two delete paths: by the defect record id here, or by its image id above.
     */
    fun deleteDefectById(id: String?, lang: String?)
    /**
     * Returns the code tree for one standard and inspection type. See AbstractServiceStrategy for
     * how the levels nest.
     */
    fun getDefectCode(
        standard: String?,
        lang: String?,
        inspectionType: String?
    ): List<MainCodeVO?>?

    /**
     *根据videoId导出标准xml文件
     * @param videId 视频ID
     * @param targetFile 生成的xml文件保存路径
     */
    fun exportStandardXml(videId: String?, targetFile: String?, lang: String?): String?


    /**
     *根据projectId导出标准xml文件
     * @param projectId 项目ID
     * @param targetFile 生成的xml文件保存路径
     */
    fun exportStandardXmlByProjectId(
        projectId: String?,
        targetFile: String?,
        lang: String?
    ): String?


    /**
     * Overload that takes the output location, report name and file type separately instead of one
     * targetFile path.
     */
    fun generatePipeReport(
        output: String?,
        videoId: String?,
        reportName: String?,
        fileType: String?,
        reportTemplateId: Int?,
        lang: String?
    ): String?


    /**
     * 保存缺陷图片信息
     * */
    fun saveDefect(inspectionType: String?, forms: DefectForm?, lang: String?)


    /**
     * 保存缺陷信息
     * @param inspectionType 巡检标准
     * @param editDefectForm 需要提交的表单信息
     * */
    fun saveOrUpdateDefectInfo(inspectionType: String?, editDefectForm: EditDefectForm?, lang: String?)
}
