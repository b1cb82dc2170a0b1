/*
 * Carries six nullable string settings, from project and video identity to standard, inspection
 * type and language; toString wraps each value in single quotes, so an unset one prints as 'null'.
 */
package com.garnelio.robot.reportlibrary.library.model

class LoadFormParams {
    var projectId: String? = null
    var videoId: String? = null // 视频id
    var videoPath: String? = null // 缺陷图片视频路径
    var standard: String? = null // 规范
    var inspectionType: String? = null // 检测类型
    var lang: String? = null // 语言

    override fun toString(): String {
        return "LoadFormParams{" +
                "projectId='" + projectId + '\'' +
                ", videoId='" + videoId + '\'' +
                ", videoPath='" + videoPath + '\'' +
                ", standard='" + standard + '\'' +
                ", inspectionType='" + inspectionType + '\'' +
                ", lang='" + lang + '\'' +
                '}'
    }
}
