/*
 * Mutable holder for one image taken from a video at a given time, together with its attachments
 * and the defect entries listed with it. Every field is nullable and starts null, so callers set
 * each one themselves and must check for null. toString prints every field, including both nested
 * lists.
 */
package com.garnelio.robot.reportlibrary.model.vo

import java.time.LocalDateTime

/**
 * The type Defect image vo.
 */
class DefectImageVO {
    /**
     * id
     */
    var id: String? = null

    /**
     * videoId
     */
    var videoId: String? = null

    /**
     * videoTime
     */
    var videoTime: Int? = null

    /**
     * imageName
     */
    var imageName: String? = null

    /**
     * fileUrl
     */
    var fileUrl: String? = null

    /**
     * attach
     */
    var attach: String? = null

    /**
     * createTime
     */
    var createTime: LocalDateTime? = null

    /**
     * defectImageAttachList
     */
    var defectImageAttachList: List<DefectImageAttachVO>? = null

    /**
     * defectList
     */
    var defectList: List<DefectInfoVO>? = null

    /**
     * Nested lists print through each element's own toString, so attachments and defects appear
     * inline. A null list prints as null.
     */
    override fun toString(): String {
        return "DefectImageVO{" +
                "id='" + id + '\'' +
                ", videoId='" + videoId + '\'' +
                ", videoTime=" + videoTime +
                ", imageName='" + imageName + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", attach='" + attach + '\'' +
                ", createTime=" + createTime +
                ", defectImageAttachList=" + defectImageAttachList +
                ", defectList=" + defectList +
                '}'
    }
}
