/*
 * Mutable holder of video fields for an update request; every field is nullable and starts as
 * null, and toString renders all ten fields on one line.
 */
package com.garnelio.robot.reportlibrary.model.param

import java.math.BigDecimal

class UpdateVideo {
    /**
     * 视频ID
     */
    var videoId: String? = null

    /**
     * 视频名称
     */
    var videoName: String? = null

    /**
     * 视频大小
     */
    var fileSize: Int? = null

    /**
     * 视频格式
     */
    var fileType: String? = null

    /**
     * 视频时长
     */
    var duration: Int? = null

    /**
     * 文件路径
     */
    var filePath: String? = null

    /**
     * 拍摄设备型号
     */
    var model: String? = null

    /**
     * 摄像机参数
     */
    var cameraParameters: String? = null

    /**
     * 摄像机速度
     */
    var speed: String? = null

    /**
     * 检查距离
     */
    var inspectionLength: BigDecimal? = null


    /**
     * Builds a brace-wrapped key=value string where text fields are single-quoted and numbers are
     * not; unset fields print as null, so an unset videoId shows as videoId='null' while an unset
     * fileSize shows as fileSize=null.
     */
    override fun toString(): String {
        return "UpdateVideo{" +
                "videoId='" + videoId + '\'' +
                ", videoName='" + videoName + '\'' +
                ", fileSize=" + fileSize +
                ", fileType='" + fileType + '\'' +
                ", duration=" + duration +
                ", filePath='" + filePath + '\'' +
                ", model='" + model + '\'' +
                ", cameraParameters='" + cameraParameters + '\'' +
                ", speed='" + speed + '\'' +
                ", inspectionLength=" + inspectionLength +
                '}'
    }
}
