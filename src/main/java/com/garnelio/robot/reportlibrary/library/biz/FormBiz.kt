/*
 * Declares the form-loading contract, generic in the form element type T. The load methods take a
 * nullable LoadFormParams and return a list of T, except loadEditDefectForm, which returns a
 * single T. The get methods take loose arguments or a query and return the shared Form or
 * EditDefectForm types.
 */
package com.garnelio.robot.reportlibrary.library.biz

import com.garnelio.robot.reportlibrary.form.EditDefectForm
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.library.model.LoadFormParams
import com.garnelio.robot.reportlibrary.model.query.EditDefectFormQuery

/**
 * EN13508_2FormStrategy implements this with T bound to EN13508Form through AbstractFormStrategy.
 * Return types may narrow, for example from List to MutableList.
 */
interface FormBiz<T> {

    /**
     * 加载添加缺陷的表单信息
     * */
    fun loadAddDefectForm(params: LoadFormParams?): List<T>

    /**
     * 加载添加标题的表单信息
     * */
    fun loadAddTitleForms(params: LoadFormParams?): List<T>

    /**
     * 加载编辑标题的表单信息
     * */
    fun loadEditTitleForms(params: LoadFormParams?): List<T>

    /**
     * 加载添加解读的表单信息
     * */
    fun loadAddForms(params: LoadFormParams?): List<T>

    /**
     * 加载编辑解读的表单信息
     * */
    fun loadEditForms(params: LoadFormParams?): List<T>

    /**
     * 获取添加 缺陷
     * @param videoId 视频ID
     * @param groupCode  分组组合信息
     * @param mainCode   主代码
     * @param c1   特征一代码
     * @param c2   特征二代码
     * */
    fun getAddDefectForm(
        videoId: String?,
        groupCode: String?,
        mainCode: String?,
        c1: String?,
        c2: String?,
        inspectionType: String?,
        lang: String?
    ): Form?

    /**
     * 获取编辑缺陷 表单信息
     * */
    fun getEditDefectForm(query: EditDefectFormQuery?): EditDefectForm?


    /**
     * 获取添加工程表单信息
     * */
    fun getAddProjectForm(lang: String?): Form?


    /**
     * 获取编辑工程表单信息
     * */
    fun getEditProjectForm(id: String?, lang: String?): Form?


    /**
     * 加载编辑缺陷表单
     * */
    fun loadEditDefectForm(params: LoadFormParams?): T?
}
