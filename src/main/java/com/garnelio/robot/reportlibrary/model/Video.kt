/*
 * Holds one video's record: owning company and project ids, the file id and URL, duration,
 * inspection type, standard, status codes, submission and delivery times, and the mesh, point
 * cloud, unfolder image and mesh texture ids. Every property is nullable and starts as null. The
 * class is open and extends Base, and toString gives a one-line dump.
 */
package com.garnelio.robot.reportlibrary.model

import java.time.LocalDateTime

open class Video : Base() {
    var id: String? = null
    var videoName: String? = null
    var companyId: String? = null
    var projectId: String? = null
    var fileId: String? = null
    var videoDuration: Int? = null
    var inspectionType: String? = null
    var standard: String? = null
    var status: Int? = null
    /**
     * Because the name starts with "is", Kotlin names the Java accessors isSubmit() and
     * setSubmit() rather than getIsSubmit(). As the type is Int, not boolean, JavaBeans
     * introspection does not count isSubmit() as a getter.
     */
    var isSubmit: Int? = null
    var submitTime: LocalDateTime? = null
    var delMark: String? = null
    var deliverTime: LocalDateTime? = null
    var meshId: String? = null
    var pointCloudId: String? = null
    var unfolderImageId: String? = null
    var meshTextureId: String? = null
    var xml: String? = null
    var model: String? = null
    var cameraParameters: String? = null
    var speed: String? = null
    var fileUrl: String? = null

    /**
     * Text properties are single-quoted and the Int and LocalDateTime ones are not; a null of
     * either kind prints as null.
     */
    override fun toString(): String {
        return "Video{" +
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
