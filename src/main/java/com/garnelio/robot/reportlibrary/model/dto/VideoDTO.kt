/*
 * Carries one video's record as nullable properties that start as null, on top of Base. toString
 * prints each property declared here in declaration order, but none of Base's.
 */
package com.garnelio.robot.reportlibrary.model.dto

import com.garnelio.robot.reportlibrary.model.Base
import java.time.LocalDateTime

/**
 * @description: 视频的数据传输对象
 */
class VideoDTO: Base() {
    var id: String ? = null
    var videoName: String ? = null
    var companyId: String ? = null
    var projectId: String ? = null
    var fileId: String ? = null
    var videoDuration: Int ? = null
    var inspectionType: String ? = null
    var standard: String ? = null
    var status: Int ? = null
    var isSubmit: Int ? = null
    var submitTime: LocalDateTime ? = null
    var delMark: String ? = null
    var deliverTime: LocalDateTime ? = null
    var meshId: String ? = null
    var pointCloudId: String ? = null
    var unfolderImageId: String ? = null
    var meshTextureId: String ? = null
    var xml: String ? = null
    var model: String ? = null
    var cameraParameters: String ? = null
    var speed: String ? = null
    var fileUrl: String ? = null
    /**
     * Each value is joined with +, so a null prints as the text null. String properties are
     * wrapped in single quotes, but the Int and LocalDateTime ones are not. For example, id "a1"
     * with status null gives id='a1' and status=null. The LocalDateTime values print in their
     * ISO-8601 form, such as 2024-01-02T03:04.
     */
    override fun toString(): String {
        return "VideoDTO{" +
                "id='" + id + '\'' +
                ", videoName='" + videoName + '\'' +
                ", companyId='" + companyId + '\'' +
                ", projectId='" + projectId + '\'' +
                ", fileId='" + fileId + '\'' +
                ", videoDuration=" + videoDuration +
                ", inspectionType='" + inspectionType + '\'' +
                ", standard='" + standard + '\'' +
                ", status=" + status +
                ", isSubmit=" + isSubmit +
                ", submitTime=" + submitTime +
                ", delMark='" + delMark + '\'' +
                ", deliverTime=" + deliverTime +
                ", meshId='" + meshId + '\'' +
                ", pointCloudId='" + pointCloudId + '\'' +
                ", unfolderImageId='" + unfolderImageId + '\'' +
                ", meshTextureId='" + meshTextureId + '\'' +
                ", xml='" + xml + '\'' +
                ", model='" + model + '\'' +
                ", cameraParameters='" + cameraParameters + '\'' +
                ", speed='" + speed + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                '}'
    }

}
