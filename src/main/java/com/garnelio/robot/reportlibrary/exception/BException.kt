/*
 * Unchecked exception with an error code and message, taken as raw strings or from an
 * ErrorCodeEnum localized by I18nUtil.
 */
package com.garnelio.robot.reportlibrary.exception

import com.garnelio.robot.reportlibrary.model.enums.ErrorCodeEnum
import com.garnelio.robot.reportlibrary.util.I18nUtil

class BException : RuntimeException {


    /**
     * 错误码
     */
    var code: String? = null

    /**
     * 错误消息
     */
    var msg: String? = null

    constructor(code: String?, msg: String?) : super(msg) {
        this.code = code
        this.msg = msg
    }

    constructor(msg: String?) : super(msg) {
        this.msg = msg
    }

    /**
     * super() passes no message, so getMessage() returns null; read msg instead, which is
     * localized with en when lang is null.
     */
    constructor(errorCodeEnum: ErrorCodeEnum, lang: String?) : super() {
        this.code = errorCodeEnum.code
        this.msg = I18nUtil.getMessage(errorCodeEnum.msgKey, lang ?: "en")
    }
}
