/*
 * Gathers the inputs for building EN13508 PL forms: the project, video, language, inspection type
 * and the coding choices. Fields marked @JvmField appear to Java callers as plain public fields.
 * continuous, defectImageId and defectInfoId are reached through generated getters and setters
 * instead. Every field starts null.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.form

/**
 * @Description 创建EN13508 PL表格所需的参数
 */
class BuildFormParam {
    /**
     * 检测项目Id
     */
    @JvmField
    var projectId: String? = null

    /**
     * 视频Id
     */
    @JvmField
    var videoId: String? = null

    /**
     * 语言
     */
    @JvmField
    var lang: String? = null

    /**
     * 视频路径
     */
    @JvmField
    var videoPath: String? = null

    /**
     * 检测类型
     */
    @JvmField
    var inspectionType: String? = null

    /**
     * en13508 是否连续,完美连续,主要连续,单点排版区别
     */
    var continuous: String? = null

    /**
     * 是否有横向编码
     */
    @JvmField
    var mainCode: String? = null

    /**
     * 组编码,EC
     */
    @JvmField
    var groupCode: String? = null

    /**
     * 缺陷截图Id
     */
    var defectImageId: String? = null

    /**
     * 缺陷信息Id
     */
    var defectInfoId: String? = null

    /**
     * 第一个字母
     */
    @JvmField
    var charCode1: String? = null

    /**
     * 第二个字母
     */
    @JvmField
    var charCode2: String? = null

    /**
     * The string covers projectId to defectInfoId, but continuous, groupCode, charCode1 and
     * charCode2 do not appear in it, and mainCode is printed without quotes.
     */
    override fun toString(): String {
        return "BuildFormParam{" + "projectId='" + projectId + '\'' + ", videoId='" + videoId + '\'' + ", lang='" + lang + '\'' + ", videoPath='" + videoPath + '\'' + ", inspectionType='" + inspectionType + '\'' + ", mainCode=" + mainCode + ", defectImageId='" + defectImageId + '\'' + ", defectInfoId='" + defectInfoId + '\'' + '}'
    }
}
