/*
 * Implements the EN13508 (PL) service operations by passing almost every call to a freshly created
 * EN13508PLBiz, so no state is shared between methods or calls. getDefectCode has its own logic:
 * it reads flat defect-code rows through a MyBatis DefectCodeMapper inside execute and folds them
 * into a three-level tree of main codes, their sub codes and two characterisation lists per sub
 * code. The save methods for the title-info steps all lead into the same saveTitleInfoStep call,
 * and defect saving first narrows generic forms to EN13508Form. Most report and standard-XML
 * methods turn a null language into "en" before delegating.
 */
package com.garnelio.robot.reportlibrary.library.biz.strategy

import com.garnelio.robot.reportlibrary.en13508.pl.biz.EN13508PLBiz
import com.garnelio.robot.reportlibrary.en13508.pl.form.AddDefectForm
import com.garnelio.robot.reportlibrary.en13508.pl.form.EN13508Form
import com.garnelio.robot.reportlibrary.form.DefectForm
import com.garnelio.robot.reportlibrary.form.EditDefectForm
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.json.JsonUtil
import com.garnelio.robot.reportlibrary.library.bean.LibraryContext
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
 * EN13508-2 (PL) 检测业务实现类
 */
class EN13508_2PLServiceStrategy : AbstractServiceStrategy<EN13508Form>() {

    /**
     * Rows are grouped by level. Level 0 becomes a MainCodeVO, and level 1 becomes a child linked
     * by pid to a main code's id. Level 2 becomes a characterisation linked by pid to a sub code's
     * id, split by type 1 or 2. Rows whose pid matches nothing are left out, and so are level-2
     * rows of any other type. Example: main id 10, a sub with pid 10 and id 20, and a level-2 row
     * of type 1 with pid 20 give one main with one child whose characterisationOne holds one
     * entry.
     */
    override fun getDefectCode(standard: String?, lang: String?, inspectionType: String?): List<MainCodeVO> {
        EN13508PLBiz()
        // execute hands the lambda a SqlSession and its result becomes list, which is typed
        // nullable. The !! on the mapper throws if getMapper yields null.
        val list: List<DefectCode>? = execute { session: SqlSession ->
            val mapper = session.getMapper(
                DefectCodeMapper::class.java
            )
            // Removing "-pl" makes the query use the base standard's rows; for example "abc-pl"
            // becomes "abc". Every occurrence is removed, and a null standard stays null.
            mapper!!.selectList(standard?.replace("-pl", ""), inspectionType)
        }
        // A null or empty result skips building the tree and returns a new empty list.
        if (CollectionUtils.isNotEmpty(list)) {
            // Four passes split the rows by level and type. Each pass keeps the mapper's row
            // order, which in turn sets the order of nodes at every depth of the tree.
            val mainCode: List<DefectCode> = list!!.stream()
                .filter { v -> v.level == 0 }
                .collect(Collectors.toList())
            val subCode: List<DefectCode> = list!!.stream()
                .filter { v -> v.level == 1 }
                .collect(Collectors.toList())
            val characterisationOne: List<DefectCode> = list!!.stream()
                .filter { v -> v.level == 2 && v.type == 1 }
                .collect(Collectors.toList())
            val characterisationTwo: List<DefectCode> = list!!.stream()
                .filter { v -> v.level == 2 && v.type == 2 }
                .collect(Collectors.toList())
            val resultList: MutableList<MainCodeVO> = ArrayList()
            for (defectCode in mainCode) {
                val mainCodeVO = MainCodeVO()
                mainCodeVO.code = defectCode.code
                mainCodeVO.id = defectCode.id
                mainCodeVO.name = getName(defectCode.enName, defectCode.deName, defectCode.name, lang)
                // params is held as text and is parsed into a JSON array only when it is not
                // blank; otherwise the VO's params is not assigned.
                if (BStringUtils.isNotBlank(defectCode.params)) {
                    mainCodeVO.params =
                        JsonUtil.toJSONArray(defectCode.params)
                }
                val children: MutableList<DefectCodeTreeVO> = ArrayList()
                // The nested scans make the cost grow with main codes times sub codes, and with
                // sub codes times level-2 rows. A sub code lands under every main code whose id
                // equals its pid.
                for (code in subCode) {
                    if (code.pid == defectCode.id) {
                        val codeTreeVO = DefectCodeTreeVO()
                        codeTreeVO.code = code.code
                        codeTreeVO.id = code.id
                        codeTreeVO.name = getName(code.enName, code.deName, code.name, lang)
                        if (BStringUtils.isNotBlank(code.params)) {
                            codeTreeVO.params =
                                JsonUtil.toJSONArray(code.params)
                        }
                        val characterisationOneList: MutableList<DefectCodeTree> =
                            ArrayList()
                        for (characterOne in characterisationOne) {
                            if (characterOne.pid == code.id) {
                                val defectCodeTree = DefectCodeTree()
                                defectCodeTree.code = characterOne.code
                                defectCodeTree.id = characterOne.id
                                defectCodeTree.name = getName(
                                    characterOne.enName,
                                    characterOne.deName,
                                    characterOne.name,
                                    lang
                                )
                                if (BStringUtils.isNotBlank(characterOne.params)) {
                                    defectCodeTree.params =
                                        JsonUtil.toJSONArray(
                                            characterOne.params
                                        )
                                }
                                characterisationOneList.add(defectCodeTree)
                            }
                        }
                        val characterisationTwoList: MutableList<DefectCodeTree> =
                            ArrayList()
                        for (characterTwo in characterisationTwo) {
                            if (characterTwo.pid == code.id) {
                                val defectCodeTree = DefectCodeTree()
                                defectCodeTree.code = characterTwo.code
                                defectCodeTree.id = characterTwo.id
                                defectCodeTree.name = getName(
                                    characterTwo.enName,
                                    characterTwo.deName,
                                    characterTwo.name,
                                    lang
                                )
                                if (BStringUtils.isNotBlank(characterTwo.params)) {
                                    defectCodeTree.params =
                                        JsonUtil.toJSONArray(
                                            characterTwo.params
                                        )
                                }
                                characterisationTwoList.add(defectCodeTree)
                            }
                        }
                        // Both lists are assigned even when empty, so a sub code with no
                        // characterisations carries empty lists.
                        codeTreeVO.characterisationOne = characterisationOneList
                        codeTreeVO.characterisationTwo = characterisationTwoList
                        children.add(codeTreeVO)
                    }
                }
                // children is always assigned, so a main code with no sub codes gets an empty
                // list.
                mainCodeVO.children = children
                resultList.add(mainCodeVO)
            }
            return resultList
        }
        return Lists.newArrayList()
    }

    override fun saveOrUpdateProject(form: EN13508Form?, lang: String?) {
        val biz = EN13508PLBiz()
    }

    override fun saveOrUpdateProject(form: Form?, lang: String?) {
        val biz = EN13508PLBiz()
        //转原始form
        val en13508Form = EN13508Form()
        BeanUtil.copyProperties(form, en13508Form)
    }

    override fun getProjectById(id: String?): ProjectBO? {
        val biz = EN13508PLBiz()
        return biz.getProjectById(id)
    }

    override fun getProjectList(name: String?): List<ProjectBO?>? {
        val biz = EN13508PLBiz()
        return biz.getProjectList(name)
    }

    /**
     * A null DefectForm returns before any biz is created. Otherwise the image and defect lists
     * are rebuilt with only the EN13508Form entries, so other Form types are dropped without
     * notice. Both lists then go to saveDefect together as one AddDefectForm.
     */
    override fun saveDefect(inspectionType: String?, forms: DefectForm?, lang: String?) {
        if (forms == null) {
            return
        }

        val biz = EN13508PLBiz()
        val addDefectForm = AddDefectForm()
        var imageForms: MutableList<EN13508Form> = ArrayList<EN13508Form>()
        // A null or empty imageForms leaves the list empty rather than null, so AddDefectForm
        // receives a list in both cases; the defect list below follows the same rule.
        if (CollectionUtils.isNotEmpty(forms.imageForms)) {
            for (imageForm in forms.imageForms!!) {
                var form: EN13508Form? = null
                if (imageForm is EN13508Form) {
                    form = imageForm
                }
                if (form != null) {
                    imageForms.add(form)
                }
            }
        }
        var defectForms: MutableList<EN13508Form> = ArrayList<EN13508Form>()
        if (CollectionUtils.isNotEmpty(forms.defectForms)) {
            for (imageForm in forms.defectForms!!) {
                var form: EN13508Form? = null
                if (imageForm is EN13508Form) {
                    form = imageForm
                }
                if (form != null) {
                    defectForms.add(form)
                }
            }
        }

        addDefectForm.imageForms = imageForms
        addDefectForm.defectForms = defectForms

        biz.saveDefect(inspectionType, addDefectForm)

    }

    /**
     * The location, details, pipeline and other steps all call saveTitleInfoStep with the same two
     * arguments. lang is not passed on, and the biz call is not told which step invoked it.
     */
    override fun saveOrUpdateInspectionLocation(
        inspectionType: String?,
        form: EN13508Form?,
        lang: String?
    ) {
        val biz = EN13508PLBiz()
        biz.saveTitleInfoStep(inspectionType, form)
    }


    override fun saveOrUpdateInspectionDetails(inspectionType: String?, form: EN13508Form?, lang: String?) {
        val biz = EN13508PLBiz()
        biz.saveTitleInfoStep(inspectionType, form)
    }

    override fun saveOrUpdatePipelineDetails(inspectionType: String?, form: EN13508Form?, lang: String?) {
        val biz = EN13508PLBiz()
        biz.saveTitleInfoStep(inspectionType, form)
    }


    override fun saveOrUpdateOther(inspectionType: String?, t: EN13508Form?, lang: String?) {
        val biz = EN13508PLBiz()
        biz.saveTitleInfoStep(inspectionType, t)
    }


    /**
     * A null list returns null without a biz call. An empty list is still passed through to
     * saveOrUpdateTitleInfoOnce, whose return value is returned unchanged.
     */
    override fun saveOrUpdateTitleInfo(videoId: String?, inspectionType: String?, list: List<EN13508Form>?, lang: String?): String? {
        if (list == null) {
            return null
        }
        val biz = EN13508PLBiz()
        return biz.saveOrUpdateTitleInfoOnce(videoId, inspectionType, list)
    }


    override fun repairPipelineTitleInfo(query: RepairPipelineTitleQuery): String? {
        val biz = EN13508PLBiz()
        return biz.repairPipelineTitleInfo(query)
    }

    override fun generateReport(projectId: String?, videoId: String?, lang: String?, type: String?): String {
        return ""
    }

    override fun generateReport(projectId: String?, lang: String?, type: String?): String {
        return ""
    }

    /**
     * lang is not passed to getDefectList, so at this layer the list depends only on
     * inspectionType.
     */
    override fun getDefectList(inspectionType: String?, lang: String?): List<DefectCode?>? {
        val biz = EN13508PLBiz()
        return biz.getDefectList(inspectionType)
    }

    override fun getDefectInfoList(videoId: String?, lang: String?): List<DefectImageVO?>? {
        val biz = EN13508PLBiz()
        return biz.getDefectInfoList(videoId, lang)
    }

    override fun generatePipeReport(
        targetFile: String?,
        videoId: String?,
        reportTemplateId: Int?,
        lang: String?
    ): String? {
        // The path must contain File.separator followed later by a dot, or substring throws.
        // Example: "/data/out/report.pdf" splits into output "/data/out", reportName "report" and
        // fileType "pdf".
        if (targetFile == null) {
            return null
        }
        val biz = EN13508PLBiz()
        val separator: String = File.separator
        val lastSeparator: Int = targetFile.lastIndexOf(separator)
        val lastDot: Int = targetFile.lastIndexOf(".")
        val output: String = targetFile.substring(0, lastSeparator)
        val reportName: String = targetFile.substring(lastSeparator + 1, lastDot)
        val fileType: String = targetFile.substring(lastDot + 1)
        // A null lang becomes "en"; any other value passes through unchanged.
        return biz.generatePipeReport(
            output,
            videoId,
            reportName,
            fileType,
            reportTemplateId,
            if (lang != null) lang else "en"
        )
    }

    /**
     * This overload takes the output directory, name and type already split, so it parses no path
     * and only applies the language default.
     */
    override fun generatePipeReport(
        output: String?,
        videoId: String?,
        reportName: String?,
        fileType: String?,
        reportTemplateId: Int?,
        lang: String?
    ): String? {
        val biz = EN13508PLBiz()
        return biz.generatePipeReport(
            output,
            videoId,
            reportName,
            fileType,
            reportTemplateId,
            if (lang != null) lang else "en"
        )
    }

    /**
     * targetFile goes to the biz layer whole, unlike the video overload that splits it into parts.
     */
    override fun generateReportForProject(
        targetFile: String?,
        projectId: String?,
        tid: Int?,
        lang: String?
    ): String? {
        val biz = EN13508PLBiz()
        return biz.generateReportForProject(
            targetFile,
            projectId,
            tid,
            if (lang != null) lang else "en"
        )
    }

    /**
     * A blank targetFile is replaced by a generated path workPath/projectId/<id>.xml, where the id
     * comes from SnowflakeManager.nextIdStr(). Without a LibraryContext or an xmlPath the method
     * returns null before any export. lang is passed as given, with no "en" default.
     */
    override fun exportXmlByProjectId(targetFile: String?, projectId: String?, lang: String?): String? {
        var targetFile = targetFile
        val biz = EN13508PLBiz()
        if (BStringUtils.isBlank(targetFile)) {
            val context: LibraryContext = LibraryFactory.context ?: return null
            val workPath: String = context.xmlPath ?: return null
            val xmlFileName: String = SnowflakeManager.nextIdStr() + ".xml"
            targetFile = workPath + File.separator + projectId + File.separator + xmlFileName
        }
        return biz.exportXmlByProjectId(targetFile, projectId, lang)
    }

    /**
     * Uses the same path rule keyed by videoId; for example, xmlPath "/x" and videoId "7" give
     * "/x/7/<id>.xml" where the separator is "/".
     */
    override fun exportXmlByVideoId(targetFile: String?, videoId: String?, lang: String?): String? {
        var targetFile = targetFile
        val biz = EN13508PLBiz()
        if (BStringUtils.isBlank(targetFile)) {
            val context: LibraryContext = LibraryFactory.context ?: return null
            val workPath: String = context.xmlPath ?: return null
            val xmlFileName: String = SnowflakeManager.nextIdStr() + ".xml"
            targetFile = workPath + File.separator + videoId + File.separator + xmlFileName
        }
        return biz.exportXmlByVideoId(targetFile, videoId, lang)
    }

    override fun getTitleInfoById(id: String?, lang: String?): TitleInformation? {
        val biz = EN13508PLBiz()
        return biz.getTitleInfoById(id, lang)
    }

    override fun getTitleInfoByVideoId(videoId: String?, lang: String?): TitleInformation? {
        val biz = EN13508PLBiz()
        return biz.getTitleInfoByVideoId(videoId, lang)
    }

    override fun getTitleInfoListByProjectId(projectId: String?, lang: String?): List<TitleInformation?>? {
        val biz = EN13508PLBiz()
        return biz.getTitleInfoListByProjectId(projectId, lang)
    }

    override fun deleteTitleInfoByProjectId(projectId: String?, lang: String?) {
        val biz = EN13508PLBiz()
        biz.deleteTitleInfoByProjectId(projectId, lang)
    }

    override fun deleteTitleInfoByVideoId(videoId: String?, lang: String?) {
        val biz = EN13508PLBiz()
        biz.deleteTitleInfoByVideoId(videoId, lang)
    }

    override fun deleteDefectByImageId(defectImageId: String?, lang: String?) {
        val biz = EN13508PLBiz()
        biz.deleteDefectByImageId(defectImageId, lang)
    }

    override fun deleteDefectById(id: String?, lang: String?) {
        val biz = EN13508PLBiz()
        biz.deleteDefectById(id, lang)
    }

    /**
     * A null form returns before a biz is created, so the biz layer never receives a null
     * EditDefectForm.
     */
    override fun saveOrUpdateDefectInfo(
        inspectionType: String?,
        editDefectForm: EditDefectForm?,
        lang: String?
    ) {
        if (editDefectForm == null) {
            return
        }
        val biz = EN13508PLBiz()
        biz.saveOrUpdateDefectInfo(inspectionType, editDefectForm, lang)
    }

    /**
     * The language defaults to "en" here, unlike exportXmlByVideoId. targetFile is passed through
     * even when blank, with no generated path.
     */
    override fun exportStandardXml(videId: String?, targetFile: String?, lang: String?): String? {
        val biz = EN13508PLBiz()
        return biz.exportEnXml(videId, targetFile, if (lang != null) lang else "en")
    }

    override fun exportStandardXmlByProjectId(projectId: String?, targetFile: String?, lang: String?): String? {
        val biz: EN13508PLBiz = EN13508PLBiz()

        return biz.exportEnXmlByProjectId(projectId, targetFile, if (lang != null) lang else "en")
    }

    /**
     * A null query returns null without a biz call.
     */
    override fun generateReportForHMX(query: GenerateReportQuery?): String? {
        if (query == null) {
            return null
        }
        val biz: EN13508PLBiz = EN13508PLBiz()
        return biz.generateReportForHMX(query)
    }

    override fun editDefect(inspectionType: String?, t: EN13508Form?) {}

    companion object {
        private val log: Logger = LoggerFactory.getLogger(EN13508_2ServiceStrategy::class.java)
    }
}
