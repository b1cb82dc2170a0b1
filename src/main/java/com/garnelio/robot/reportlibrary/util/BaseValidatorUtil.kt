/*
 * Checks report forms before use: each item's required flag, and for SELECT, DATE and TIME items
 * whether the value is one of the dictionary options or parses with the item's pattern. The list
 * methods hand each form to validateForm, which walks the items in order and throws a BException
 * at the first failure, so later items and forms go unchecked. Error text comes from ErrorCodeEnum
 * and I18nUtil in the requested language.
 */
package com.garnelio.robot.reportlibrary.util

import com.garnelio.robot.reportlibrary.exception.BException
import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.log.LoggerFactory
import com.garnelio.robot.reportlibrary.model.DictData
import com.garnelio.robot.reportlibrary.model.enums.ErrorCodeEnum
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.TimeZone

object BaseValidatorUtil {

    private val log = LoggerFactory.getLogger(BaseValidatorUtil::class.java)

    private const val TIME_FORMAT = "HH:mm:ss"

    private const val DATE_FORMAT = "yyyy-MM-dd"

    /**
     * 校验表单
     * @param list 表单列表
     * @param lang 语言
     * @throws BException 表单为空
     * @throws BException 表单项值为空
     */
    fun validateForms(list: List<Form?>, lang: String) {
        // A null entry in the list fails the !! with a NullPointerException instead of a
        // BException.
        for (form in list) {
            validateForm(form!!, lang)
        }
    }

    /**
     * 校验默认表单
     * @param list 表单列表
     * @param lang 语言
     * @throws BException 表单为空
     */
    fun validateDefaultForms(list: MutableList<Form?>, lang: String) {
        for (form in list) {
            validateForm(form!!, lang)
        }
    }

    /**
     * 校验表单
     * @param form 表单
     * @param lang 语言
     * @throws BException 表单为空
     * @throws BException 表单项值为空
     * @throws BException 表单项值不满足选项或格式错误
     */
    fun validateForm(form: Form, lang: String) {
        // A form whose itemList is null or empty is rejected before any item is looked at.
        if (CollectionUtils.isEmpty(form.itemList)) {
            throw BException(ErrorCodeEnum.FORM_EMPTY, lang)
        }
        for (item in form.itemList!!) {
            // Null items pass every check, because each condition reads them through safe calls.
            if (item?.required == true && item.value == null) {
                throw BException(ErrorCodeEnum.FORM_ITEM_VALUE_EMPTY, lang)
            }
            val value = item?.value?.toString()
            if (item?.value != null && item.type.equals("SELECT", ignoreCase = true)
                && CollectionUtils.isNotEmpty(item.dictDataList)
            ) {
                // The value must equal the dictValue of some option; a null option in the list
                // throws a NullPointerException.
                val exist =
                    item.dictDataList!!.any { dictData: DictData? -> dictData!!.dictValue == item.value }
                if (!exist) {
                    // The message is the item label, a colon, then the localized text; the error
                    // code and this built message are passed instead of the enum and lang.
                    val msg: String = item.label + ":"
                        .plus(
                            I18nUtil.getMessage(
                                ErrorCodeEnum.FORM_ITEM_VALUE_FAIL_TO_SATISFY.msgKey,
                                lang
                            )
                        )
                    throw BException(ErrorCodeEnum.FORM_ITEM_VALUE_FAIL_TO_SATISFY.code, msg)
                }
            } else if (item?.value != null && item.type.equals("DATE", ignoreCase = true)) {
                //日期类型数据校验
                try {
                    // Uses item.format when set, else yyyy-MM-dd, whose fixed-width fields reject
                    // 2024-5-1 but accept 2024-05-01; an invalid custom pattern also lands in the
                    // catch below.
                    val formatter: DateTimeFormatter =
                        DateTimeFormatter.ofPattern(if (BStringUtils.isNotBlank(item.format)) item.format else DATE_FORMAT)
                            .withZone(TimeZone.getDefault().toZoneId())
                    LocalDate.parse(value, formatter)
                } catch (e: Exception) {
                    log.error("日期式化异常：", e)
                    val msg: String = item?.label + ":"
                        .plus(I18nUtil.getMessage(ErrorCodeEnum.FORM_ITEM_VALUE_FORMAT_FAIL.msgKey, lang))
                    throw BException(ErrorCodeEnum.FORM_ITEM_VALUE_FORMAT_FAIL.code, msg)
                }
            } else if (item?.value != null && item.type.equals("TIME", ignoreCase = true)) {
                //时间类型数据校验
                try {
                    // Same rule for times: the default HH:mm:ss takes 09:05:00 but not 9:05:00.
                    val formatter: DateTimeFormatter =
                        DateTimeFormatter.ofPattern(if (BStringUtils.isNotBlank(item.format)) item.format else TIME_FORMAT)
                            .withZone(TimeZone.getDefault().toZoneId())
                    LocalTime.parse(value, formatter)
                } catch (e: Exception) {
                    log.error("时间格式化异常：", e)
                    val msg: String = item?.label + ":"
                        .plus(I18nUtil.getMessage(ErrorCodeEnum.FORM_ITEM_VALUE_FORMAT_FAIL.msgKey, lang))
                    throw BException(ErrorCodeEnum.FORM_ITEM_VALUE_FORMAT_FAIL.code, msg)
                }
            }
        }
    }
}
