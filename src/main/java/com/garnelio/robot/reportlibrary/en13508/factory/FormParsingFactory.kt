/*
 * Turns filled-in EN13508 forms into business objects. Each form item's field becomes a JSONObject
 * key with the value's string form, and JsonUtil.toObject then converts that JSON into the target
 * class. Title, project and defect parsing all share this flatten-then-convert path. Defect-image
 * parsing first converts each image form to an ImageForm. It takes the first ImageForm as the main
 * image and the rest as attachments, then attaches defects parsed from the defect forms.
 */
package com.garnelio.robot.reportlibrary.en13508.factory

import com.garnelio.robot.reportlibrary.en13508.bo.DefectImageAttachBO
import com.garnelio.robot.reportlibrary.en13508.bo.DefectImageBO
import com.garnelio.robot.reportlibrary.en13508.bo.DefectInfoBO
import com.garnelio.robot.reportlibrary.en13508.bo.ManholeTitleInformationBO
import com.garnelio.robot.reportlibrary.en13508.bo.PipeTitleInformationBO
import com.garnelio.robot.reportlibrary.en13508.form.AddDefectForm
import com.garnelio.robot.reportlibrary.en13508.form.EN13508Form
import com.garnelio.robot.reportlibrary.en13508.form.ImageForm
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.form.FormItem
import com.garnelio.robot.reportlibrary.json.JSONObject
import com.garnelio.robot.reportlibrary.json.JsonUtil
import com.garnelio.robot.reportlibrary.model.FileStorage
import com.garnelio.robot.reportlibrary.model.Project
import com.garnelio.robot.reportlibrary.util.CollectionUtils
import com.garnelio.robot.reportlibrary.util.FileUtil

/**
 * Stateless object: every call builds its own JSONObject, so nothing is shared between calls.
 */
object FormParsingFactory {

    //Analytic manhole title information form
    fun parseManholeTitleInfoForm(formList: List<EN13508Form>): ManholeTitleInformationBO? {
        // All forms write into one JSONObject, so their fields merge into a single
        // ManholeTitleInformationBO. When no item had a non-null value, the result is null rather
        // than an empty object.
        val fieldValue = JSONObject()
        for (form in formList) {
            parseFormItems(fieldValue , form.itemList)
        }
        if (!fieldValue.isEmpty()) {
            return JsonUtil.toObject(fieldValue.toString(),
                ManholeTitleInformationBO::class.java)
        }
        return null
    }

    //Analytic manhole title information form
    fun parseManholeTitleInfoForm(form: EN13508Form?): ManholeTitleInformationBO? {
        val formList : MutableList<EN13508Form> = ArrayList()
        // A null form throws NullPointerException here, before any parsing starts.
        formList.add(form!!)
        return parseManholeTitleInfoForm(formList)
    }

    //Analytic pipe title information form
    fun parsePipeTitleInfoForm(formList: List<EN13508Form>): PipeTitleInformationBO? {
        // Same merge as the manhole variant, but converted to PipeTitleInformationBO.
        val fieldValue = JSONObject()
        for (form in formList) {
            parseFormItems(fieldValue , form.itemList)
        }
        if (!fieldValue.isEmpty()) {
            return JsonUtil.toObject(fieldValue.toString(),
                PipeTitleInformationBO::class.java)
        }
        return null
    }

    //Analytic pipe title information form
    fun parsePipeTitleInfoForm(form: EN13508Form?): PipeTitleInformationBO? {
        val formList : MutableList<EN13508Form> = ArrayList()
        // A null form throws NullPointerException here as well.
        formList.add(form!!)
        return parsePipeTitleInfoForm(formList)
    }

    private fun parseFormItems(fieldValue: JSONObject,
                               formItemList: List<FormItem>?) {
        // A null or empty item list adds nothing and leaves fieldValue unchanged.
        if (CollectionUtils.isNotEmpty(formItemList)) {
            for (item in formItemList!!) {
                putFormItemValue(fieldValue , item)
            }
        }
    }

    /**
     * Items with a null value are skipped entirely, including their associated item. Every stored
     * value is the toString of the item value.
     */
    private fun putFormItemValue(fieldValue: JSONObject,
                                 item: FormItem) {
        val value = item.value
        if (value != null) {
            fieldValue.put(item.field, value.toString())
            // A "Z" value also records the value of the associated item
            if(value.toString() == "Z"){
                val associatedFormItem = item.associatedFormItem
                if(associatedFormItem != null){
                    val value = associatedFormItem.value
                    if(value != null){
                        fieldValue.put(associatedFormItem.field, value.toString())
                    }
                }
            }
        }
    }

    //Analytic add defect form
    fun parseDefectForm(addDefectForm: AddDefectForm?): DefectImageBO? {
        // Returns null when there is no form or there are no image forms, so defects are never
        // parsed without images.
        if (addDefectForm == null || !CollectionUtils.isNotEmpty(addDefectForm.imageForms)) {
            return null
        }
        val imageList: List<EN13508Form> = addDefectForm.imageForms!!
        val convertedImageList = convertImageForm(imageList)
        // convertImageForm drops image forms that have no items, so the result can be empty even
        // when the input is not. This guard also keeps assemblyDefectImageVO from indexing into an
        // empty list.
        if (convertedImageList.isEmpty()) {
            return null
        }
        val defectImageVO: DefectImageBO = assemblyDefectImageVO(convertedImageList)
        // Defects are attached only after the image part is built. A null or empty defect form
        // list gives an empty list, not null.
        defectImageVO.defectList = assemblyDefectList(addDefectForm.defectForms)
        return defectImageVO
    }

    /**
     * Forms without items make assemblyDefect return null and are left out, so the result can be
     * shorter than the input.
     */
    private fun assemblyDefectList(defectFormList: List<EN13508Form>?): List<DefectInfoBO> {
        val defectList = ArrayList<DefectInfoBO>()
        if (CollectionUtils.isNotEmpty(defectFormList)) {
            for (form in defectFormList!!) {
                val defect :DefectInfoBO? = assemblyDefect(form)
                if (defect != null) {
                    defectList.add(defect)
                }
            }
        }
        return defectList
    }

    /**
     * Unlike assemblyDefectFormToBean, this still calls JsonUtil.toObject when every item value is
     * null, passing empty JSON. It returns null only for a null or empty item list.
     */
    fun assemblyDefect(form: EN13508Form): DefectInfoBO? {
        if (CollectionUtils.isNotEmpty(form.itemList)) {
            val formItemList = form.itemList
            val fieldValue = JSONObject()
            for (formItem in formItemList!!) {
                // A null entry in the item list throws NullPointerException here.
                if (formItem!!.value != null) {
                    fieldValue.put(formItem.field, formItem.value.toString())
                }
            }
            return JsonUtil.toObject(fieldValue.toString(), DefectInfoBO::class.java)
        }
        return null
    }

    /**
     * Works on the general Form type. It returns null both when there are no items and when every
     * item value is null.
     */
    fun assemblyDefectFormToBean(form: Form): DefectInfoBO? {
        if (CollectionUtils.isNotEmpty(form.itemList)) {
            val formItemList = form.itemList
            val fieldValue = JSONObject()
            for (formItem in formItemList!!) {
                if (formItem!!.value != null) {
                    fieldValue.put(formItem.field, formItem.value.toString())
                }
            }
            if (!fieldValue.isEmpty()) {
                return JsonUtil.toObject(fieldValue.toString(),
                    DefectInfoBO::class.java)
            }
        }
        return null
    }

    /**
     * Builds one ImageForm per form that has items, keeping the input order. Forms without items
     * are skipped.
     */
    private fun convertImageForm(formList: List<EN13508Form>): List<ImageForm> {
        val imageFormList = ArrayList<ImageForm>()
        for (form in formList) {
            if (CollectionUtils.isNotEmpty(form.itemList)) {
                val formItemList = form.itemList
                val fieldValue = JSONObject()
                for (formItem in formItemList!!) {
                    if (formItem!!.value != null) {
                        fieldValue.put(formItem.field, formItem.value.toString())
                    }
                }
                val imageform = JsonUtil.toObject(fieldValue.toString(), ImageForm::class.java)
                // Throws NullPointerException if JsonUtil.toObject yields null for this form.
                imageFormList.add(imageform!!)
            }
        }
        return imageFormList
    }

    /**
     * Needs a non-empty list. Index 0 becomes the main image with its project, video and video
     * time. Indexes 1 onward become attachments that carry only file data and a name, so three
     * images give one main image and two attachments.
     */
    private fun assemblyDefectImageVO(imageList: List<ImageForm>): DefectImageBO {
        val allTheImage = DefectImageBO()
        val firstImage : ImageForm = imageList[0]
        val fileStorage = FileStorage()
        fileStorage.fileName = firstImage.imageName
        fileStorage.fileUrl = firstImage.imagePath
        fileStorage.fileType = FileUtil.getFileType(firstImage.imageName ,firstImage.imagePath)
        allTheImage.fileStorage = fileStorage
        allTheImage.imageName = firstImage.imageName
        allTheImage.projectId = firstImage.projectId
        allTheImage.videoId = firstImage.videoId
        allTheImage.videoTime = firstImage.videoTime
        // With a single image, defectImageAttachBOList is never assigned, not even set to an empty
        // list.
        if (imageList.size > 1) {
            val otherImageList = ArrayList<DefectImageAttachBO>()
            for (i in 1 until imageList.size) {
                val defectImageAttachVO = DefectImageAttachBO()
                val attachImage : ImageForm = imageList[i]
                val attachFileStorage = FileStorage()
                attachFileStorage.fileName = attachImage.imageName
                attachFileStorage.fileUrl = attachImage.imagePath
                attachFileStorage.fileType = FileUtil.getFileType(attachImage.imageName ,attachImage.imagePath)
                defectImageAttachVO.fileStorage = attachFileStorage
                defectImageAttachVO.imageName = attachImage.imageName
                otherImageList.add(defectImageAttachVO)

            }
            allTheImage.defectImageAttachBOList= otherImageList
        }
        return allTheImage
    }

    //Analytic project form
    fun parseProjectForm(form: EN13508Form): Project? {
        // Single-form version of the flatten-then-convert path, where the "Z" associated-item rule
        // also applies. A form with no non-null values returns null.
        val fieldValue = JSONObject()
        parseFormItems(fieldValue , form.itemList)
        if (!fieldValue.isEmpty()) {
            return JsonUtil.toObject(fieldValue.toString(), Project::class.java)
        }
        return null
    }
}
