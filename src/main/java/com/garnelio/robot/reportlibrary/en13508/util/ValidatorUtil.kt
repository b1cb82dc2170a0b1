/*
 * Validates forms item by item and throws BException on the first item that breaks a rule, leaving
 * the rest unchecked. validateForms and validateDefaultForms feed each form of a list to
 * validateForm. The item list must not be empty, and required items need a value. A SELECT item
 * with dictionary entries must hold one of their dictValues, and a SELECT value of Z needs an
 * associated item with a value.
 */
package com.garnelio.robot.reportlibrary.en13508.util

import com.garnelio.robot.reportlibrary.en13508.form.EN13508Form
import com.garnelio.robot.reportlibrary.exception.BException
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.model.DictData
import com.garnelio.robot.reportlibrary.model.enums.ErrorCodeEnum
import com.garnelio.robot.reportlibrary.util.CollectionUtils
import com.garnelio.robot.reportlibrary.util.I18nUtil

object ValidatorUtil {
    fun validateForms(list: List<EN13508Form>, lang: String?) {
        for (form in list) {
            validateForm(form, lang)
        }
    }

    fun validateDefaultForms(list: List<Form>, lang: String?) {
        list.forEach { form: Form -> validateForm(form, lang) }
    }

    fun validateForm(form: Form, lang: String?) {
        if (CollectionUtils.isEmpty(form.itemList)) {
            throw BException(ErrorCodeEnum.FORM_EMPTY, lang)
        }
        // A null itemList skips the loop; null entries inside it are skipped too, since
        // item?.required and item?.value then give null.
        val itemList = form.itemList
        if (itemList != null) {
            for (item in itemList) {
                //是否必填
                if (item?.required == true) {
                    //检测值是否为空
                    if (item.value == null) {
                        // The field name is printed to standard output; the exception is built
                        // from the error code and lang alone, without the label.
                        println("label:" + item.field)
                        throw BException(ErrorCodeEnum.FORM_ITEM_VALUE_EMPTY, lang)
                    }
                }
                //检测值合规性
                if (item?.value != null) {
                    val code = item?.value.toString()
                    if (item?.type.equals("SELECT", ignoreCase = true) && CollectionUtils.isNotEmpty(item?.dictDataList)) {
                        // Each dictDataList entry must be non-null, because d!! throws on a null
                        // one.
                        val present =
                            item?.dictDataList?.stream()?.filter { d: DictData? -> d!!.dictValue == item.value }
                                ?.findFirst()
                        // A null search result counts as no match, so the item fails here.
                        if (present?.isPresent != true) {
                            // The message is the item's label, a colon, then the localized text
                            // for the error's msgKey in lang.
                            val s = item?.label + ":" + I18nUtil.getMessage(
                                ErrorCodeEnum.FORM_ITEM_VALUE_FAIL_TO_SATISFY.msgKey,
                                lang
                            )
                            throw BException(ErrorCodeEnum.FORM_ITEM_VALUE_FAIL_TO_SATISFY.code, s)
                        }
                        if ("Z".equals(code, ignoreCase = true)) {
                            val associatedFormItem = item.associatedFormItem
                            val associatedFormItemValueIsEmpty: Boolean =
                                (associatedFormItem == null) || associatedFormItem.value == null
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
}
