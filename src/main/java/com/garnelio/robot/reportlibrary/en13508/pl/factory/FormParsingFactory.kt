/*
 * Turns form items into business objects: each item's field name and string value go into a
 * JSONObject, and JsonUtil deserializes that JSON into the target class. Title and project parsing
 * goes through parseFormItems and putFormItemValue, which also copy an associated item when a
 * value is "Z"; the defect and image builders copy items directly and skip that step.
 * parseDefectForm chains convertImageForm, assemblyDefectImageVO and assemblyDefectList, so the
 * first image becomes the main image and later ones become attachments. The object keeps no state
 * between calls.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.factory

import com.garnelio.robot.reportlibrary.en13508.pl.bo.DefectImageAttachBO
import com.garnelio.robot.reportlibrary.en13508.pl.bo.DefectImageBO
import com.garnelio.robot.reportlibrary.en13508.pl.bo.DefectInfoBO
import com.garnelio.robot.reportlibrary.en13508.pl.bo.ManholeTitleInformationBO
import com.garnelio.robot.reportlibrary.en13508.pl.bo.PipeTitleInformationBO
import com.garnelio.robot.reportlibrary.en13508.pl.form.AddDefectForm
import com.garnelio.robot.reportlibrary.en13508.pl.form.EN13508Form
import com.garnelio.robot.reportlibrary.en13508.pl.form.ImageForm
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.form.FormItem
import com.garnelio.robot.reportlibrary.json.JSONObject
import com.garnelio.robot.reportlibrary.json.JsonUtil
import com.garnelio.robot.reportlibrary.model.FileStorage
import com.garnelio.robot.reportlibrary.model.Project
import com.garnelio.robot.reportlibrary.util.CollectionUtils
import com.garnelio.robot.reportlibrary.util.FileUtil

object FormParsingFactory {
    /**
     * 解析管井表单并返回对应BO对象
     *
     * @param formList 表单数据
     */
    fun parseManholeTitleInfoForm(formList: List<EN13508Form>): ManholeTitleInformationBO? {
        // One JSON object collects items from every form in the list, so several forms merge into
        // a single BO.
        val json = JSONObject()
        for (form in formList) {
            parseFormItems(json, form.itemList)
        }
        // An empty list, or forms whose items all have null values, give null instead of an empty
        // BO.
        return if (!json.isEmpty()) {
            JsonUtil.toObject(
                json.toString(),
                ManholeTitleInformationBO::class.java
            )
        } else {
            null
        }
    }


    /**
     * 解析管井表单并返回对应BO对象
     *
     * @param form 表单数据
     */
    fun parseManholeTitleInfoForm(form: EN13508Form?): ManholeTitleInformationBO? {
        val formList: MutableList<EN13508Form> = ArrayList()
        // The parameter is nullable, but a null form throws NullPointerException here before any
        // parsing.
        formList.add(form!!)
        return parseManholeTitleInfoForm(formList)
    }

    /**
     * 解析管道表单并返回对应BO对象
     *
     * @param formList 表单数据
     */
    fun parsePipeTitleInfoForm(formList: List<EN13508Form>): PipeTitleInformationBO? {
        val json = JSONObject()
        for (form in formList) {
            parseFormItems(json, form.itemList)
        }
        // Follows the same merge rule and the same null-on-empty rule as the manhole variant, but
        // builds PipeTitleInformationBO.
        return if (!json.isEmpty()) {
            JsonUtil.toObject(
                json.toString(),
                PipeTitleInformationBO::class.java
            )
        } else {
            null
        }
    }

    /**
     * 解析管道表单并返回对应BO对象
     *
     * @param form 表单数据
     */
    fun parsePipeTitleInfoForm(form: EN13508Form?): PipeTitleInformationBO? {
        val formList: MutableList<EN13508Form> = ArrayList()
        // A null form throws NullPointerException here, as in the manhole overload.
        formList.add(form!!)
        return parsePipeTitleInfoForm(formList)
    }

    /**
     * 将表单item转换成json对象
     *
     * @param json 存储各项item的json对象
     * @param itemList item集合
     */
    private fun parseFormItems(json: JSONObject, itemList: List<FormItem>?) {
        // A null or empty list leaves json unchanged; the !! below depends on this check having
        // ruled out null.
        if (CollectionUtils.isNotEmpty(itemList)) {
            for (item in itemList!!) {
                putFormItemValue(json, item)
            }
        }
    }

    /**
     * 讲单个formItem转成成json数据
     *
     * @param json 存储各项item的 json对象
     * @param item formItem
     */
    private fun putFormItemValue(json: JSONObject, item: FormItem) {
        val value = item.value
        // An item with a null value is skipped entirely, including its associated item.
        if (value != null) {
            // Values are stored through toString, so a numeric value 3 is stored as the string
            // "3".
            json.put(item.field, value.toString())
            // The match is exact and case-sensitive, so "z" does not pull in the associated item;
            // the "Z" itself stays stored under item.field.
            if (value.toString() == "Z") {
                /*
                    目前JSON中字段名是item的field，如果item的value为Z（其他），
                    则从item的关联元素associatedFormItem中找value，否则不需要关心关联元素
                 */
                val associatedFormItem = item.associatedFormItem
                if (associatedFormItem != null) {
                    val associatedValue = associatedFormItem.value
                    if (associatedValue != null) {
                        json.put(associatedFormItem.field, associatedValue.toString())
                    }
                }
            }
        }
    }

    /**
     * 解析缺陷表单返回对应BO
     *
     * @param addDefectForm 缺陷表单
     */
    fun parseDefectForm(addDefectForm: AddDefectForm?): DefectImageBO? {
        // Defect forms without any image form give null, so images are required for a result.
        if (addDefectForm == null || !CollectionUtils.isNotEmpty(addDefectForm.imageForms)) return null
        val imageForms = addDefectForm.imageForms
        // The isNotEmpty check above is what lets this !! pass.
        val convertedImageForms = convertImageForm(imageForms!!)
        // convertImageForm drops forms that have no items, so every image can fall away even when
        // imageForms was not empty.
        if (convertedImageForms.isEmpty()) return null
        val defectImageBO = assemblyDefectImageVO(convertedImageForms)
        // defectList is an empty list, never null, when there are no defect forms.
        defectImageBO.defectList = assemblyDefectList(addDefectForm.defectForms)
        return defectImageBO
    }

    /**
     * 组装DefectImageBO中的defectList
     *
     * @param defectFormList  缺陷表单集合
     */
    private fun assemblyDefectList(defectFormList: List<EN13508Form>?): MutableList<DefectInfoBO> {
        val defectList: MutableList<DefectInfoBO> = ArrayList()
        if (!CollectionUtils.isNotEmpty(defectFormList)) return defectList
        for (form in defectFormList!!) {
            val defectInfoBO = assemblyDefect(form)
            // Forms without items give null and are left out, so the list can be shorter than
            // defectFormList.
            defectInfoBO?.let { defectList.add(it) }
        }

        return defectList
    }

    /**
     * 组装defect
     *
     * @param form  单个缺陷表单
     */
    fun assemblyDefect(form: EN13508Form): DefectInfoBO? {
        // Unlike assemblyDefectFormToBean, an item list whose values are all null still
        // deserializes an empty JSON object instead of returning null.
        if (CollectionUtils.isNotEmpty(form.itemList)) {
            val itemList = form.itemList
            val json = JSONObject()
            for (item in itemList) {
                // There is no "Z" associated-item lookup here; only the item's own field is
                // copied.
                if (item.value != null)
                    json.put(item.field, item.value.toString())
            }
            return JsonUtil.toObject(json.toString(), DefectInfoBO::class.java)
        }
        return null
    }

    /**
     * Takes any Form and returns null both when it has no items and when every item value is null.
     */
    fun assemblyDefectFormToBean(form: Form): DefectInfoBO? {
        if (CollectionUtils.isNotEmpty(form.itemList)) {
            val itemList = form.itemList
            val json = JSONObject()
            for (item in itemList) {
                if (item.value != null)
                    json.put(item.field, item.value.toString())
            }
            if (!json.isEmpty())
                return JsonUtil.toObject(json.toString(), DefectInfoBO::class.java)
        }
        return null
    }

    /**
     * 将图片表单集合转为ImageForm
     *
     * @param formList 图片表单集合
     */
    private fun convertImageForm(formList: List<EN13508Form>): MutableList<ImageForm> {
        val imageForms: MutableList<ImageForm> = ArrayList()
        for (form in formList) {
            // Forms without items produce no ImageForm, so result positions need not match input
            // positions.
            if (CollectionUtils.isNotEmpty(form.itemList)) {
                val itemList = form.itemList
                val json = JSONObject()
                for (item in itemList) {
                    if (item.value != null)
                        json.put(item.field, item.value.toString())
                }
                val imageForm = JsonUtil.toObject(json.toString(), ImageForm::class.java)
                // Throws if JsonUtil.toObject returns null for this JSON.
                imageForms.add(imageForm!!)
            }
        }
        return imageForms
    }

    /**
     * 组装图片信息DefectImageBO
     *
     * @param imageList 图片表单集合
     */
    private fun assemblyDefectImageVO(imageList: List<ImageForm>): DefectImageBO {
        val defectImageBO = DefectImageBO()
        // Callers must pass a non-empty list; parseDefectForm checks this before calling.
        val imageForm = imageList[0]
        val fileStorage = FileStorage()
        fileStorage.fileName = imageForm.imageName
        fileStorage.fileUrl = imageForm.imagePath
        fileStorage.fileType =FileUtil.getFileType(imageForm.imageName, imageForm.imagePath)
        defectImageBO.fileStorage = fileStorage
        defectImageBO.imageName = imageForm.imageName
        // The project id, video id and video time come only from the first image; attachments get
        // only a file storage and a name.
        defectImageBO.projectId = imageForm.projectId
        defectImageBO.videoId = imageForm.videoId
        defectImageBO.videoTime =imageForm.videoTime

        //多张图片时，其余图片作为附件
        if (imageList.size > 1) {
            val defectImageAttachList: MutableList<DefectImageAttachBO> = ArrayList()
            // With three images, index 0 was used as the main image above and indexes 1 and 2
            // become two attachments, in that order.
            for (i in 1 until imageList.size) {
                val attach = DefectImageAttachBO()
                val form = imageList[i]
                val storage = FileStorage()
                storage.fileName = form.imageName
                storage.fileUrl = form.imagePath
                storage.fileType = FileUtil.getFileType(form.imageName, form.imagePath)
                attach.fileStorage = storage
                attach.imageName = form.imageName
                defectImageAttachList.add(attach)
            }
            defectImageBO.defectImageAttachBOList = defectImageAttachList
        }
        return defectImageBO
    }

    /**
     * 解析项目其它信息表单
     *
     * @param form 表单数据
     * @return Project
     */
    fun parseProjectForm(form: EN13508Form): Project? {
        // Takes a single non-null form, so there is no !! as in the title overloads; no items or
        // all-null values give null.
        val json = JSONObject()
        parseFormItems(json, form.itemList)
        return if (!json.isEmpty()) {
            JsonUtil.toObject(json.toString(), Project::class.java)
        } else {
            null
        }
    }
}
