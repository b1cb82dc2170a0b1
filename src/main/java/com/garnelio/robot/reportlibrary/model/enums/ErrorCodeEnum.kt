/*
 * Error catalog in which each constant pairs a string error code with a message key, and no
 * constant carries message text itself.
 */
package com.garnelio.robot.reportlibrary.model.enums

enum class ErrorCodeEnum(val code: String, val msgKey: String) {

    FORM_EMPTY("10001", "form.empty"),
    FORM_ITEM_VALUE_EMPTY("10002", "form.item.value.empty"),
    FORM_ITEM_VALUE_FAIL_TO_SATISFY("10003", "form.item.value.fail.to.satisfy"),
    FORM_ITEM_VALUE_OTHER_NOT_NOTE("10004", "form.item.value.fail.check.note"),
    FORM_ITEM_VALUE_FORMAT_FAIL("10005", "form.item.value.format.fail"),
    VIDEO_ID_EMPTY("10006", "video.id.empty"),
    UNKNOW_STANDARD("80001", "unknow_standard"),

    /**
     * Four-digit codes sit beside five-digit ones, so codes have no fixed width and compare only
     * as text.
     */
    ERR_DICT_DATA_EXISTS_ERROR("1004", "system.dict.data.exists.error"),

    //缺陷信息
    DEFECT_IS_NOT_EXIST("90001", "error.defect.is.not.exist"),

    ERR_IMPORT_JSON_DATA("1007", "import.json.data.error"),

}
