/*
 * Supplies EN13508 form definitions by checking the incoming parameters, copying them into a
 * BuildFormParam and delegating to a new EN13508Biz created on each call, so no state survives
 * between calls. The edit-title and edit-interpretation loads return new empty lists. The project
 * forms and loadEditDefectForm return null.
 */
package com.garnelio.robot.reportlibrary.library.biz.strategy

import com.garnelio.robot.reportlibrary.en13508.biz.EN13508Biz
import com.garnelio.robot.reportlibrary.en13508.form.BuildFormParam
import com.garnelio.robot.reportlibrary.en13508.form.EN13508Form
import com.garnelio.robot.reportlibrary.exception.BException
import com.garnelio.robot.reportlibrary.form.EditDefectForm
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.library.model.LoadFormParams
import com.garnelio.robot.reportlibrary.model.query.EditDefectFormQuery
import com.garnelio.robot.reportlibrary.util.BStringUtils

import org.apache.commons.compress.utils.Lists

class EN13508_2FormStrategy : AbstractFormStrategy<EN13508Form>() {

    /**
     * Checks run in order: null params, blank inspectionType, blank projectId, then videoId and
     * videoPath both blank. The first failure throws BException with code 405. A videoPath alone
     * satisfies the last check.
     */
    override fun loadAddDefectForm(params: LoadFormParams?): MutableList<EN13508Form> {
        if (params == null) {
            throw BException("405", "参数不能为空")
        }
        // The biz object is created before validation, so it is built even when a later check
        // throws.
        val inspectionBiz = EN13508Biz()

        if (BStringUtils.isBlank(params.inspectionType)) {
            throw BException("405", "检测类型不能为空")
        }

        if (BStringUtils.isBlank(params.projectId)) {
            throw BException("405", "项目ID不能为空")
        }

        if (BStringUtils.isBlank(params.videoId) && BStringUtils.isBlank(params.videoPath)) {
            throw BException("405", "视频ID或者视频路径不能同时为空")
        }
        // Inside apply, these unqualified names resolve to BuildFormParam properties because no
        // local variable shares them.
        val buildParams = BuildFormParam().apply {
            inspectionType = params.inspectionType
            projectId = params.projectId
            lang = params.lang
            videoId = params.videoId
            videoPath = params.videoPath
        }
        return inspectionBiz.getDefectForms(buildParams, true)
    }

    /**
     * Unlike the add-defect and add-interpretation loads, this one does not require a video;
     * videoId and videoPath are still copied even when null.
     */
    override fun loadAddTitleForms(params: LoadFormParams?): List<EN13508Form> {
        if (params == null) {
            throw BException("405", "参数不能为空")
        }
        val inspectionBiz = EN13508Biz()

        if (BStringUtils.isBlank(params.inspectionType)) {
            throw BException("405", "检测类型不能为空")
        }

        if (BStringUtils.isBlank(params.projectId)) {
            throw BException("405", "项目ID不能为空")
        }
        val buildParams = BuildFormParam().apply {
            inspectionType = params.inspectionType
            projectId = params.projectId
            lang = params.lang
            videoId = params.videoId
            videoPath = params.videoPath
        }
        return inspectionBiz.getTitleInfoFormForDevice(buildParams, true)
    }

    /**
     * Each call returns a new, empty mutable list.
     */
    override fun loadEditTitleForms(params: LoadFormParams?): MutableList<EN13508Form> {
        return Lists.newArrayList()
    }

    override fun loadAddForms(params: LoadFormParams?): MutableList<EN13508Form> {
        if (params == null) {
            throw BException("405", "参数不能为空")
        }
        val inspectionBiz = EN13508Biz()

        if (BStringUtils.isBlank(params.inspectionType)) {
            throw BException("405", "检测类型不能为空")
        }

        if (BStringUtils.isBlank(params.projectId)) {
            throw BException("405", "项目ID不能为空")
        }

        if (BStringUtils.isBlank(params.videoId) && BStringUtils.isBlank(params.videoPath)) {
            throw BException("405", "视频ID或者视频路径不能同时为空")
        }
        val buildParams = BuildFormParam().apply {
            inspectionType = params.inspectionType
            projectId = params.projectId
            lang = params.lang
            videoId = params.videoId
            videoPath = params.videoPath
        }
        return inspectionBiz.getInterpretationForm(buildParams, true)
    }

    override fun loadEditForms(params: LoadFormParams?): MutableList<EN13508Form> {
        return Lists.newArrayList()
    }

    /**
     * Performs no validation. c1 and c2 map to charCode1 and charCode2. projectId and videoPath
     * stay at BuildFormParam's defaults.
     */
    override fun getAddDefectForm(
        videoId: String?,
        groupCode: String?,
        mainCode: String?,
        c1: String?,
        c2: String?,
        inspectionType: String?,
        lang: String?
    ): EN13508Form {
        val en13508Biz = EN13508Biz()
        val buildFormParam = BuildFormParam().apply {
            // this is required here because the function parameter of the same name would
            // otherwise shadow the property, making the assignment target the read-only parameter.
            this.videoId = videoId
            this.mainCode = mainCode
            this.charCode1 = c1
            this.charCode2 = c2
            this.inspectionType = inspectionType
            this.lang = lang
            this.groupCode = groupCode
        }
        return en13508Biz.getAddDefectForm(buildFormParam)
    }

    /**
     * A null query returns null instead of throwing, unlike the load methods.
     */
    override fun getEditDefectForm(query: EditDefectFormQuery?): EditDefectForm? {
        if (query == null) {
            return null
        }
        val xiNaXiForm = EN13508Biz()
        return xiNaXiForm.getEditDefectForm(query)
    }

    /**
     * Both project-form getters return null for any input.
     */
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
