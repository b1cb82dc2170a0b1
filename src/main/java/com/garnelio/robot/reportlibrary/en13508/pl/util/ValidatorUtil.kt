/*
 * Checks filled-in forms before they are used and stops at the first problem by throwing
 * BException. validateForms and validateDefaultForms only loop over their lists and hand each form
 * to validateForm. validateForm walks the form's items in order. An item fails when it is required
 * but empty, when a SELECT value is not among its dictionary values, or when a SELECT value of Z
 * has no filled associated item.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.util

import com.garnelio.robot.reportlibrary.en13508.pl.form.EN13508Form
import com.garnelio.robot.reportlibrary.exception.BException
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.model.DictData
import com.garnelio.robot.reportlibrary.model.enums.ErrorCodeEnum
import com.garnelio.robot.reportlibrary.util.CollectionUtils
import com.garnelio.robot.reportlibrary.util.I18nUtil
import java.util.Optional

object ValidatorUtil {
    /**
     * An empty list passes, and forms after the first failing one are not checked.
     */
    fun validateForms(list: List<EN13508Form>, lang: String?) {
        for (form in list) {
            validateForm(form, lang)
        }
    }

    fun validateDefaultForms(list: List<Form>, lang: String?) {
        list.forEach { form: Form -> validateForm(form, lang) }
    }

    /**
     * Items whose type is not SELECT, or whose dictDataList is empty, get no value check beyond
     * the required test.
     */
    fun validateForm(form: Form, lang: String?) {
        if (CollectionUtils.isEmpty(form.itemList)) {
            throw BException(ErrorCodeEnum.FORM_EMPTY, lang)
        }
        for (item in form.itemList) {
            //是否必填
            if (item.required == true) {
                //检测值是否为空
                if (item.value == null) {
                    println("label:" + item.field)
                    throw BException(ErrorCodeEnum.FORM_ITEM_VALUE_EMPTY, lang)
                }
            }
            //检测值合规性
            if (item.value != null) {
                val code: String = item.value.toString()
                if (item.type.equals("SELECT", ignoreCase = true) && CollectionUtils.isNotEmpty(item.dictDataList)) {
                    // Matching compares each dictValue with item.value itself by equality, while
                    // the Z test below uses value.toString().
                    val present: Optional<DictData> =
                        item.dictDataList!!.stream().filter { d: DictData -> d.dictValue == item.value }.findFirst()
                    if (!present.isPresent) {
                        val s = item.label + ":" + I18nUtil.getMessage(
                            ErrorCodeEnum.FORM_ITEM_VALUE_FAIL_TO_SATISFY.msgKey,
                            lang
                        )
                        throw BException(ErrorCodeEnum.FORM_ITEM_VALUE_FAIL_TO_SATISFY.code, s)
                    }
                    // Example: a value "z" that is listed in the dictionary passes the lookup,
                    // then counts as Z here, so associatedFormItem must hold a value.
                    if ("Z".equals(code, ignoreCase = true)) {
                        val associatedFormItem = item.associatedFormItem
                        val associatedFormItemValueIsEmpty: Boolean =
                            associatedFormItem == null || associatedFormItem.value == null
                        if (associatedFormItemValueIsEmpty) {
                            val s = item.label + ":" + I18nUtil.getMessage(
                                ErrorCodeEnum.FORM_ITEM_VALUE_OTHER_NOT_NOTE.msgKey,
                                lang
                            )
                            throw BException(ErrorCodeEnum.FORM_ITEM_VALUE_OTHER_NOT_NOTE.code, s)
                        }
                    }
                }
            }
        }
    }
}
