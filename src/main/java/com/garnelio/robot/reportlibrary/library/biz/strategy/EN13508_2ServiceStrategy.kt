/*
 * Implements the EN13508-2 service strategy: it answers the defect, project, title-information,
 * report and XML-export calls declared by AbstractServiceStrategy for EN13508Form. Nearly every
 * method builds a fresh EN13508Biz and forwards its arguments, so no state is shared between calls
 * apart from the companion logger. getDefectCode is the one method that does its own work: it
 * reads flat defect-code rows through the inherited execute helper and nests them into a tree for
 * the requested language. Other methods reshape input before forwarding, by returning early on
 * null, filtering forms by type, splitting a target path, defaulting lang to "en" or building a
 * default XML path.
 */
package com.garnelio.robot.reportlibrary.library.biz.strategy

import com.garnelio.robot.reportlibrary.en13508.biz.EN13508Biz
import com.garnelio.robot.reportlibrary.en13508.form.AddDefectForm
import com.garnelio.robot.reportlibrary.en13508.form.EN13508Form
import com.garnelio.robot.reportlibrary.form.DefectForm
import com.garnelio.robot.reportlibrary.form.EditDefectForm
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.json.JsonUtil
import com.garnelio.robot.reportlibrary.library.factory.LibraryFactory
import com.garnelio.robot.reportlibrary.log.Logger
import com.garnelio.robot.reportlibrary.log.LoggerFactory
import com.garnelio.robot.reportlibrary.mapper.DefectCodeMapper
import com.garnelio.robot.reportlibrary.model.DefectCode
import com.garnelio.robot.reportlibrary.model.DefectCodeTree
import com.garnelio.robot.reportlibrary.model.TitleInformation
import com.garnelio.robot.reportlibrary.model.bo.ProjectBO
import com.garnelio.robot.reportlibrary.model.query.GenerateReportQuery
import com.garnelio.robot.reportlibrary.model.query.RepairPipelineTitleQuery
import com.garnelio.robot.reportlibrary.model.vo.DefectCodeTreeVO
import com.garnelio.robot.reportlibrary.model.vo.DefectImageVO
import com.garnelio.robot.reportlibrary.model.vo.MainCodeVO
import com.garnelio.robot.reportlibrary.util.BStringUtils
import com.garnelio.robot.reportlibrary.util.BeanUtil
import com.garnelio.robot.reportlibrary.util.CollectionUtils
import com.garnelio.robot.reportlibrary.util.SnowflakeManager
import java.io.File
import java.util.stream.Collectors
import org.apache.commons.compress.utils.Lists
import org.apache.ibatis.session.SqlSession

/**
 * EN13508 服务策略类
 * <p>
 * 提供 EN13508-2 类型缺陷管理、报告生成、项目管理等业务功能的具体实现，
 * 继承自 AbstractServiceStrategy，重写所有 EN13508 相关的核心方法。
 */
class EN13508_2ServiceStrategy : AbstractServiceStrategy<EN13508Form>() {

    /**
     * 获取指定标准对应的缺陷树形结构
     *
     * @param standard        标准版本
     * @param lang            语言代码
     * @param inspectionType  检测类型
     * @return MainCodeVO 列表，表示缺陷编码树
     */
    override fun getDefectCode(standard: String?, lang: String?, inspectionType: String?): List<MainCodeVO> {
        EN13508Biz()
        // execute is inherited from the base strategy and runs this lambda with a SqlSession. The
        // mapper receives only standard and inspectionType, so lang does not affect which rows
        // come back; it only decides the display names picked further down.
        val defectCodes = execute<List<DefectCode>> { sqlSession: SqlSession? ->
            val mapper = sqlSession!!.getMapper(DefectCodeMapper::class.java)
            mapper.selectList(standard, inspectionType)
        }
        // A null or empty result skips the whole build and ends in the fresh empty list at the
        // bottom, so callers get an empty list rather than null.
        if (CollectionUtils.isNotEmpty(defectCodes)) {
            // 分离不同层级的缺陷编码
            val mainDetect = defectCodes!!.stream()
                .filter { defectCode: DefectCode -> defectCode.level == 0 }
                .collect(Collectors.toList())
            // The flat rows are split by level: 0 becomes the roots and 1 their direct children.
            // Level 2 is split further by type, below.
            val secondaryDetect = defectCodes.stream()
                .filter { defectCode: DefectCode -> defectCode.level == 1 }
                .collect(Collectors.toList())
            // Only level-2 rows with type 1 or type 2 are kept. Rows with any other level, or with
            // level 2 and another type, never appear in the tree.
            val characterisationOne = defectCodes.stream()
                .filter { defectCode: DefectCode -> defectCode.level == 2 && defectCode.type == 1 }
                .collect(Collectors.toList())
            val characterisationTwo = defectCodes.stream()
                .filter { defectCode: DefectCode -> defectCode.level == 2 && defectCode.type == 2 }
                .collect(Collectors.toList())

            // Roots are added in the order the mapper returned the level-0 rows, and children keep
            // the same relative order within their parent.
            val mainCodeVOS: MutableList<MainCodeVO> = ArrayList()
            // 构建树形结构
            for (mainCode in mainDetect) {
                val mainCodeVO = MainCodeVO()
                // 基本信息
                mainCodeVO.code = mainCode.code
                mainCodeVO.id = mainCode.id
                // getName comes from the base class and chooses among enName, deName and name
                // according to lang. The same call is repeated for every node level.
                mainCodeVO.name = getName(mainCode.enName, mainCode.deName, mainCode.name, lang)
                // params is stored as a JSON string. It is parsed into an array only when
                // non-blank; otherwise the node's params is left unset.
                if (BStringUtils.isNotBlank(mainCode.params)) {
                    mainCodeVO.params = JsonUtil.toJSONArray(mainCode.params)
                }
                val secondaryCodes: MutableList<DefectCodeTreeVO> = ArrayList()
                // Parent links rest only on pid matching a parent's id. For example, a level-1 row
                // with pid 5 hangs under the level-0 row with id 5, and a row whose pid matches no
                // kept parent is dropped without notice. The whole secondary list is rescanned for
                // every root.
                for (secondary in secondaryDetect) {
                    if (secondary.pid == mainCode.id) {
                        val treeVO = DefectCodeTreeVO()
                        treeVO.code = secondary.code
                        treeVO.id = secondary.id
                        treeVO.name = getName(secondary.enName, secondary.deName, secondary.name, lang)
                        if (BStringUtils.isNotBlank(secondary.params)) {
                            treeVO.params = JsonUtil.toJSONArray(secondary.params)
                        }
                        val childOne: MutableList<DefectCodeTree> = ArrayList()
                        // The type-1 characterisations are rescanned in full for each secondary
                        // code and attached where c1.pid equals the secondary's id.
                        for (c1 in characterisationOne) {
                            if (c1.pid == secondary.id) {
                                val tree = DefectCodeTree()
                                tree.code = c1.code
                                tree.id = c1.id
                                tree.name = getName(c1.enName, c1.deName, c1.name, lang)
                                if (BStringUtils.isNotBlank(c1.params)) {
                                    tree.params = JsonUtil.toJSONArray(c1.params)
                                }
                                childOne.add(tree)
                            }
                        }
                        // Type-2 characterisations are matched the same way but kept in a separate
                        // list, so a code attaches under only the list that matches its type.
                        val childTwo: MutableList<DefectCodeTree> = ArrayList()
                        for (c2 in characterisationTwo) {
                            if (c2.pid == secondary.id) {
                                val tree = DefectCodeTree()
                                tree.code = c2.code
                                tree.id = c2.id
                                tree.name = getName(c2.enName, c2.deName, c2.name, lang)
                                if (BStringUtils.isNotBlank(c2.params)) {
                                    tree.params = JsonUtil.toJSONArray(c2.params)
                                }
                                childTwo.add(tree)
                            }
                        }

                        // Both lists are assigned even when nothing matched, so every secondary
                        // node has two non-null lists, possibly empty.
                        treeVO.characterisationOne = childOne
                        treeVO.characterisationTwo = childTwo
                        secondaryCodes.add(treeVO)
                    }
                }
                // The children list is assigned even when empty, so roots without level-1 rows
                // still appear with an empty children list.
                mainCodeVO.children = secondaryCodes
                mainCodeVOS.add(mainCodeVO)
            }
            return mainCodeVOS
        }
        return Lists.newArrayList()
    }

    /**
     * 编辑缺陷信息（当前为空实现）
     */
    override fun editDefect(inspectionType: String?, form: EN13508Form?) {
    }

    /**
     * 保存或更新项目信息
     *
     * @param form 包含项目信息的表单，可能为 null
     * @param lang 语言代码
     */
    override fun saveOrUpdateProject(form: EN13508Form?, lang: String?) {
        // A null form returns before any EN13508Biz is created, so nothing is saved.
        if (form == null) {
            return
        }
        EN13508Biz().saveOrUpdateProject(form)
    }

    /**
     * 将 Form 转换为 EN13508Form 再保存项目信息（泛型兼容）
     *
     * @param form 包含项目信息的表单，可能为 null
     * @param lang 语言代码
     */
    override fun saveOrUpdateProject(form: Form?, lang: String?) {
        // The generic overload copies the matching properties of the base Form into a new
        // EN13508Form, then saves that form the same way as the typed overload. Unlike the typed
        // overload, it has no null check of its own.
        val enForm = EN13508Form()
        BeanUtil.copyProperties(form, enForm)
        EN13508Biz().saveOrUpdateProject(enForm)
    }

    /**
     * 根据项目ID获取项目详情
     *
     * @param id 项目唯一标识
     * @return ProjectBO 项目业务实体
     */
    override fun getProjectById(id: String?): ProjectBO? {
        return EN13508Biz().getProjectById(id)
    }

    /**
     * 获取项目列表
     *
     * @param name 项目名称
     * @return ProjectBO 列表
     */
    override fun getProjectList(name: String?): List<ProjectBO> {
        return EN13508Biz().getProjectList(name)
    }

    /**
     * 保存缺陷信息（含图片）
     *
     * @param inspectionType  检测类型
     * @param forms           缺陷表单（包含图片表单和缺陷表单列表），可能为 null
     * @param lang            语言代码
     */
    override fun saveDefect(inspectionType: String?, forms: DefectForm?, lang: String?) {
        // A null DefectForm returns at once and nothing is written.
        if (forms == null) {
            return
        }
        val biz = EN13508Biz()

        // 转换表单类型
        val addDefectForm = AddDefectForm()
        // Only entries that really are EN13508Form are kept; entries of any other Form subtype are
        // skipped. The input order is preserved.
        val imageForms: MutableList<EN13508Form> = ArrayList()
        if (CollectionUtils.isNotEmpty(forms.imageForms)) {
            for (form in forms.imageForms!!) {
                val enform = if (form is EN13508Form) form else null
                if (enform != null) {
                    imageForms.add(enform)
                }
            }
        }

        // 转换缺陷表单
        val defectForms: MutableList<EN13508Form> = ArrayList()
        // Defect forms are filtered the same way as the image forms, so a mixed list passes on
        // only its EN13508Form entries.
        if (CollectionUtils.isNotEmpty(forms.defectForms)) {
            for (form in forms.defectForms!!) {
                val enform = if (form is EN13508Form) form else null
                if (enform != null) {
                    defectForms.add(enform)
                }
            }
        }
        // Both lists are always set on AddDefectForm, even when empty or when the source list was
        // null, so the biz layer never receives null lists from here.
        addDefectForm.imageForms = imageForms
        addDefectForm.defectForms = defectForms
        biz.saveDefect(inspectionType, addDefectForm)
    }

    /**
     * 保存或更新检测位置信息步骤
     */
    override fun saveOrUpdateInspectionLocation(inspectionType: String?, form: EN13508Form?, lang: String?) {
        // This method and the next three steps (details, pipeline, other) all make the same
        // saveTitleInfoStep call with the same arguments. Which step is saved is not chosen here,
        // and lang is not passed on.
        EN13508Biz().saveTitleInfoStep(inspectionType, form)
    }

    /**
     * 保存或更新检测详情步骤
     */
    override fun saveOrUpdateInspectionDetails(inspectionType: String?, form: EN13508Form?, lang: String?) {
        EN13508Biz().saveTitleInfoStep(inspectionType, form)
    }

    /**
     * 保存或更新管道详情步骤
     */
    override fun saveOrUpdatePipelineDetails(inspectionType: String?, form: EN13508Form?, lang: String?) {
        EN13508Biz().saveTitleInfoStep(inspectionType, form)
    }

    /**
     * 保存或更新其他步骤信息
     */
    override fun saveOrUpdateOther(inspectionType: String?, form: EN13508Form?, lang: String?) {
        EN13508Biz().saveTitleInfoStep(inspectionType, form)
    }

    /**
     * 一次性保存所有头部信息
     *
     * @param videoId        视频ID
     * @param inspectionType 检测类型
     * @param list           表单列表，为 null 时返回 null
     * @param lang           语言代码
     */
    override fun saveOrUpdateTitleInfo(videoId: String?, inspectionType: String?, list: List<EN13508Form>?, lang: String?): String? {
        // A null list returns null without touching the biz layer; an empty list is still
        // forwarded.
        if (list == null) {
            return null
        }
        return EN13508Biz().saveOrUpdateTitleInfoOnce(videoId, inspectionType, list)
    }

    /**
     * 修复管道头部信息
     *
     * @param query 修复条件
     */
    override fun repairPipelineTitleInfo(query: RepairPipelineTitleQuery): String? {
        return EN13508Biz().repairPipelineTitleInfo(query)
    }

    /**
     * 根据 videoId 生成报告（当前未实现，返回空字符串）
     *
     * @param projectId 项目ID
     * @param videoId   视频ID
     * @param lang      语言
     * @param type      类型
     * @return 空字符串
     */
    override fun generateReport(projectId: String?, videoId: String?, lang: String?, type: String?): String {
        return ""
    }

    /**
     * 根据 projectId 生成报告（当前未实现，返回空字符串）
     *
     * @param projectId 项目ID
     * @param lang      语言
     * @param type      类型
     * @return 空字符串
     */
    override fun generateReport(projectId: String?, lang: String?, type: String?): String {
        return ""
    }

    /**
     * 获取缺陷列表
     */
    override fun getDefectList(inspectionType: String?, lang: String?): List<DefectCode?>? {
        return EN13508Biz().getDefectList(inspectionType)
    }

    /**
     * 获取缺陷信息列表
     */
    override fun getDefectInfoList(videoId: String?, lang: String?): List<DefectImageVO?>? {
        return EN13508Biz().getDefectInfoList(videoId, lang)
    }

    /**
     * 根据视频ID生成管道报告
     *
     * @param targetFile  目标文件完整路径（目录、文件名及后缀）
     * @param videoId     视频ID
     * @param reportTemplateId  模板ID
     * @param lang        语言代码
     * @return 生成的报告文件路径
     */
    override fun generatePipeReport(
        targetFile: String?,
        videoId: String?,
        reportTemplateId: Int?,
        lang: String?
    ): String? {
        // A null targetFile returns null before any parsing.
        if (targetFile == null) {
            return null
        }
        val biz = EN13508Biz()
        // The path is split at its last platform separator and its last dot. It must contain a
        // separator and a dot after it; otherwise the substring calls below throw.
        val separator = File.separator
        val endWithIndex = targetFile.lastIndexOf(separator)
        val dotIndex = targetFile.lastIndexOf(".")
        val output = targetFile.substring(0, endWithIndex)
        // Worked example with "/" as separator: for "/data/out/report.pdf" the last separator is
        // at index 9 and the dot at 16. This gives output "/data/out", reportName "report" and
        // type "pdf".
        val reportName = targetFile.substring(endWithIndex + 1, dotIndex)
        val type = targetFile.substring(dotIndex + 1)
        // The split parts are forwarded to the same biz call as the overload below, with a null
        // lang replaced by "en".
        return biz.generatePipeReport(output, videoId, reportName, type, reportTemplateId, lang ?: "en")
    }

    /**
     * 根据视频ID生成管道报告
     *
     * @param output         输出目录
     * @param videoId        视频ID
     * @param reportName     报告文件名（不含后缀）
     * @param fileType       文件类型
     * @param reportTemplateId      模板ID
     * @param lang           语言代码
     * @return 生成的报告文件路径
     */
    override fun generatePipeReport(
        output: String?,
        videoId: String?,
        reportName: String?,
        fileType: String?,
        reportTemplateId: Int?,
        lang: String?): String? {
        // Forwards the parts unchanged, except that a null lang becomes "en".
        return EN13508Biz().generatePipeReport(output, videoId, reportName, fileType, reportTemplateId, lang ?: "en")
    }

    /**
     * 按项目生成报告
     *
     * @param targetFile 目的地
     * @param projectId 项目id
     * @param tid 模板id
     * @return 目的文件的绝对地址
     */
    override fun generateReportForProject(
        targetFile: String?,
        projectId: String?,
        tid: Int?,
        lang: String?
    ): String? {
        // targetFile is passed through as given, and a null lang becomes "en".
        return EN13508Biz().generateReportForProject(targetFile, projectId, tid, lang ?: "en")
    }

    /**
     * 根据项目id导出xml
     *
     * @param targetFile 目的地，可选，不传则使用上下文配置的 xml 路径
     * @param projectId 项目的id
     * @return 文件绝对路径，不是文件路则返回 null
     */
    override fun exportXmlByProjectId(targetFile: String?, projectId: String?, lang: String?): String? {
        val cnBiz = EN13508Biz()
        var target = targetFile
        // 未指定目标路径时，在上下文 xml 路径下生成随机文件名
        if (BStringUtils.isBlank(targetFile)) {
            // If no context is registered, or it has no xmlPath, the method returns null without
            // calling the biz layer.
            val context = LibraryFactory.context ?: return null
            val xmlPath = context.xmlPath ?: return null
            val id = SnowflakeManager.nextIdStr() + ".xml"
            // The file goes into a folder named after the project. For example, xmlPath "/x",
            // projectId "p1" and id "123" give "/x/p1/123.xml", with the platform separator
            // between the parts.
            target = xmlPath + File.separator + projectId + File.separator + id
        }
        return cnBiz.exportXmlByProjectId(target, projectId, lang)
    }

    /**
     * 根据视频id导出xml
     *
     * @param targetFile 目的地，可选，不传则使用上下文配置的 xml 路径
     * @param videoId 视频的id
     * @return 文件绝对路径，不是文件路则返回 null
     */
    override fun exportXmlByVideoId(targetFile: String?, videoId: String?, lang: String?): String? {
        val cnBiz = EN13508Biz()
        var target = targetFile
        // 未指定目标路径时，在上下文 xml 路径下生成随机文件名
        if (BStringUtils.isBlank(targetFile)) {
            val context = LibraryFactory.context ?: return null
            val xmlPath = context.xmlPath ?: return null
            val id = SnowflakeManager.nextIdStr() + ".xml"
            // Worked example: xmlPath "/x", videoId "v9" and id "123" give "/x/v9/123.xml".
            target = xmlPath + File.separator + videoId + File.separator + id
        }
        return cnBiz.exportXmlByVideoId(target, videoId, lang)
    }

    /**
     * 根据标题信息id获取管道信息详情
     *
     * @param id          标题信息id
     * @param lang        语言代码
     * @return 标题信息详情
     */
    override fun getTitleInfoById(id: String?, lang: String?): TitleInformation? {
        return EN13508Biz().getTitleInfoById(id, lang)
    }

    /**
     * 获取管道头部信息详情
     *
     * @param videoId     视频id
     * @param lang        语言代码
     * @return 管道信息详情
     */
    override fun getTitleInfoByVideoId(videoId: String?, lang: String?): TitleInformation? {
        return EN13508Biz().getTitleInfoByVideoId(videoId, lang)
    }

    /**
     * 根据项目id获取管道信息列表
     *
     * @param projectId     项目id
     * @param lang        语言代码
     * @return 管道信息列表
     */
    override fun getTitleInfoListByProjectId(projectId: String?, lang: String?): List<TitleInformation?>? {
        return EN13508Biz().getTitleInfoListByProjectId(projectId, lang)
    }

    /**
     * 删除头部信息
     *
     * @param projectId   项目id
     * @param lang        语言代码
     */
    override fun deleteTitleInfoByProjectId(projectId: String?, lang: String?) {
        EN13508Biz().deleteTitleInfoByProjectId(projectId, lang)
    }

    /**
     * 删除头部信息
     *
     * @param videoId   视频id
     * @param lang        语言代码
     */
    override fun deleteTitleInfoByVideoId(videoId: String?, lang: String?) {
        EN13508Biz().deleteTitleInfoByVideoId(videoId, lang)
    }

    /**
     * 删除缺陷信息，根据图片id
     *
     * @param defectImageId   图片id
     * @param lang        语言代码
     */
    override fun deleteDefectByImageId(defectImageId: String?, lang: String?) {
        EN13508Biz().deleteDefectByImageId(defectImageId, lang)
    }

    /**
     * 删除缺陷信息，根据主键id
     *
     * @param id 主健id
     * @param lang        语言代码
     */
    override fun deleteDefectById(id: String?, lang: String?) {
        EN13508Biz().deleteDefectById(id, lang)
    }

    /**
     * 保存或修改缺陷信息
     *
     * @param inspectionType 检查类型
     * @param editDefectForm 保存或修改缺陷信息表单
     * @param lang        语言代码
     */
    override fun saveOrUpdateDefectInfo(inspectionType: String?,editDefectForm: EditDefectForm?, lang: String?) {
        // A null form returns early, so saveOrUpdateDefectInfo only ever receives a non-null form.
        if (editDefectForm == null) {
            return
        }
        EN13508Biz().saveOrUpdateDefectInfo(inspectionType, editDefectForm, lang)
    }

    /**
     * 导出标准 XML
     *
     * @param videId     视频id
     * @param targetFile 目标文件
     * @param lang        语言代码
     * @return 文件完整地址
     */
    override fun exportStandardXml(videId: String?, targetFile: String?, lang: String?): String? {
        // exportEnXml takes the video id first and the target second, matching this method's own
        // parameter order; a null lang becomes "en".
        return EN13508Biz().exportEnXml(videId, targetFile, lang ?: "en")
    }

    /**
     * 导出标准 XML，根据项目id
     *
     * @param projectId  项目id
     * @param targetFile 目标文件
     * @param lang        语言代码
     * @return 文件完整地址
     */
    override fun exportStandardXmlByProjectId(projectId: String?, targetFile: String?, lang: String?): String? {
        // Same as the video export, but the biz method works from a project id; lang again
        // defaults to "en".
        return EN13508Biz().exportEnXmlByProjectId(projectId, targetFile, lang ?: "en")
    }

    /**
     * 根据查询条件生成报告
     *
     * @param query 报告查询需要的条件
     * @return 目标文件完整地址
     */
    override fun generateReportForHMX(query: GenerateReportQuery?): String? {
        // A null query returns null without creating an EN13508Biz.
        if (query == null) return null
        return EN13508Biz().generateReportForHMX(query)
    }

    /**
     * The logger lives in the companion object, so one instance is shared by every instance of
     * this strategy.
     */
    companion object {
        private val log: Logger = LoggerFactory.getLogger(EN13508_2ServiceStrategy::class.java)
    }
}
