/*
 * Holds a standard name and several file locations, all nullable and unset at construction; each
 * is a mutable property that callers assign afterwards.
 */
package com.garnelio.robot.reportlibrary.library.bean

class LibraryContext {

    /**
     * 当前使用的标准
     */
    var currentStandard: String? = null

    /**
     * 数据文件的位置
     */
    var dbFilePath: String? = null

    /**
     * xml文件的位置
     */
    var xmlPath: String? = null

    /**
     * 报告模板文件的位置
     */
    var reportPath: String? = null

    /**
     * 多语言翻译文件的位置
     */
    var translationsPath: String? = null

    var workspace: String? = null
}
