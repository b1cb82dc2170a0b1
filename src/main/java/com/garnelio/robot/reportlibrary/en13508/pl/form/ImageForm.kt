/*
 * Describes one defect screenshot: its file name and path, the video and project it belongs to,
 * and its moment in the video as a BigDecimal.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.form

import java.math.BigDecimal

/**
 * @Description 图片相关
 */
class ImageForm {
    /**
     * 图片名称
     */
    var imageName: String? = null

    /**
     * 图片路径
     */
    var imagePath: String? = null

    /**
     * 缺陷所在的视频Id
     */
    var videoId: String? = null

    /**
     * 缺陷时间
     */
    var videoTime: BigDecimal? = null

    /**
     * 检测项目Id
     */
    var projectId: String? = null

    /**
     * Strings are quoted, but videoTime is not.
     */
    override fun toString(): String {
        return "ImageForm{" + "imageName='" + imageName + '\'' + ", imagePath='" + imagePath + '\'' + ", videoId='" + videoId + '\'' + ", videoTime=" + videoTime + ", projectId='" + projectId + '\'' + '}'
    }
}
