/*
 * Supplies EN13508 (PL) forms to a generic form strategy. Each loader checks the incoming
 * LoadFormParams, copies its fields into a fresh BuildFormParam, passes it to a new EN13508PLBiz
 * and returns the result unchanged. No state is kept between calls, so the methods can be called
 * in any order. Failed checks raise a BException with code "405". The edit-title, edit-form,
 * project and edit-defect loaders return an empty list or null without touching the biz layer.
 */
package com.garnelio.robot.reportlibrary.library.biz.strategy

import com.garnelio.robot.reportlibrary.en13508.pl.biz.EN13508PLBiz
import com.garnelio.robot.reportlibrary.en13508.pl.form.BuildFormParam
import com.garnelio.robot.reportlibrary.en13508.pl.form.EN13508Form
import com.garnelio.robot.reportlibrary.exception.BException
import com.garnelio.robot.reportlibrary.form.EditDefectForm
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.library.model.LoadFormParams
import com.garnelio.robot.reportlibrary.model.query.EditDefectFormQuery
import com.garnelio.robot.reportlibrary.util.BStringUtils

import org.apache.commons.compress.utils.Lists

class EN13508_2PLFormStrategy : AbstractFormStrategy<EN13508Form>() {
    /**
     * The checks run in a fixed order: null params, blank inspectionType, blank projectId, then
     * videoId and videoPath both blank. The first rule that fails decides the message, and params
     * with only videoPath set passes.
     */
    override fun loadAddDefectForm(params: LoadFormParams?): List<EN13508Form> {

        if (params == null) {
            throw BException("405", "参数不能为空")
        }
        val biz = EN13508PLBiz()
        if(BStringUtils.isBlank(params.inspectionType)) {
            throw BException("405", "检测类型不能为空")
        }
        if(BStringUtils.isBlank(params.projectId)) {
            throw BException("405", "项目ID不能为空")
        }

        if ((BStringUtils.isBlank(params.videoId) && BStringUtils.isBlank(params.videoPath))) {
            throw BException("405", "视频ID或者视频路径不能同时为空")
        }
        // All five fields are copied even when blank. Only the case where both video fields are
        // empty is rejected, so either videoId or videoPath may reach the biz layer blank or null.
        val param = BuildFormParam()
        param.inspectionType = params.inspectionType
        param.projectId = params.projectId
        param.lang = params.lang
        param.videoId = params.videoId
        param.videoPath = params.videoPath
        return biz.getDefectForms(param, true)
    }

    /**
     * Uses the same checks as loadAddDefectForm but drops the video rule, so title forms load even
     * when videoId and videoPath are both absent.
     */
    override fun loadAddTitleForms(params: LoadFormParams?): List<EN13508Form> {
        if (params == null) {
            throw BException("405", "参数不能为空")
        }
        val biz = EN13508PLBiz()
        if(BStringUtils.isBlank(params.inspectionType)) {
            throw BException("405", "检测类型不能为空")
        }
        if(BStringUtils.isBlank(params.projectId)) {
            throw BException("405", "项目ID不能为空")
        }
        val param = BuildFormParam()
        param.inspectionType = params.inspectionType
        param.projectId = params.projectId
        param.lang = params.lang
        param.videoId = params.videoId
        param.videoPath = params.videoPath
        return biz.getTitleInfoFormForDevice(param, true)
    }

    override fun loadEditTitleForms(params: LoadFormParams?): List<EN13508Form> {
        return Lists.newArrayList()
    }

    /**
     * Checked exactly like loadAddDefectForm; only the biz call differs, fetching interpretation
     * forms instead of defect forms.
     */
    override fun loadAddForms(params: LoadFormParams?): List<EN13508Form> {
        if (params == null) {
            throw BException("405", "参数不能为空")
        }
        val biz = EN13508PLBiz()
        if(BStringUtils.isBlank(params.inspectionType)) {
            throw BException("405", "检测类型不能为空")
        }
        if(BStringUtils.isBlank(params.projectId)) {
            throw BException("405", "项目ID不能为空")
        }

        if ((BStringUtils.isBlank(params.videoId) && BStringUtils.isBlank(params.videoPath))) {
            throw BException("405", "视频ID或者视频路径不能同时为空")
        }
        val param = BuildFormParam()
        param.inspectionType = params.inspectionType
        param.projectId = params.projectId
        param.lang = params.lang
        param.videoId = params.videoId
        param.videoPath = params.videoPath
        return biz.getInterpretationForm(param, true)
    }

    override fun loadEditForms(params: LoadFormParams?): List<EN13508Form> {
        return Lists.newArrayList()
    }

    /**
     * Builds the form for one chosen group, main and characterisation code combination without
     * checking any argument. projectId and videoPath are left unset on the param, so the biz layer
     * sees only the video, codes, inspection type and language.
     */
    override fun getAddDefectForm(
            videoId: String?,
            groupCode: String?,
            mainCode: String?,
            c1: String?,
            c2: String?,
            inspectionType: String?,
            lang: String?
    ): EN13508Form? {
        val biz = EN13508PLBiz()
        val param = BuildFormParam()
        param.videoId = videoId
        param.mainCode = mainCode
        param.charCode1 = c1
        param.charCode2 = c2
        param.inspectionType = inspectionType
        param.lang = lang
        param.groupCode = groupCode
        return biz.getAddDefectForm(param)
    }

    /**
     * A null query short-circuits to null instead of reaching EN13508PLBiz.
     */
    override fun getEditDefectForm(query: EditDefectFormQuery?): EditDefectForm? {
        if (query == null) {
            return null
        }
        return EN13508PLBiz().getEditDefectForm(query)
    }

    override fun getAddProjectForm(lang: String?): Form? {
        return null
    }

    override fun getEditProjectForm(id: String?, lang: String?): Form? {
        return null
    }

    override fun loadEditDefectForm(params: LoadFormParams?): EN13508Form? {
        return null
    }
}
