package com.garnelio.robot.reportlibrary.model.vo

import java.time.LocalDateTime

/**
 * The type Defect image attach vo.
 */
class DefectImageAttachVO {
    /**
     * Attachment ID.
     */
    var id: String? = null

    /**
     * Video time.
     */
    var videoTime: Int? = null

    /**
     * Image name
     */
    var imageName: String? = null

    /**
     * Defect image ID
     */
    var defectImageId: String? = null

    /**
     * Image file URL.
     */
    var fileUrl: String? = null

    /**
     * Attachment.
     */
    var attach: String? = null

    /**
     * Record creation time.
     */
    private var createTime: LocalDateTime? = null

    /**
     * This string includes the private createTime, which this class exposes through no accessor.
     * String fields are single-quoted, so a null one prints as 'null', the same as the literal
     * text.
     */
    override fun toString(): String {
        return "DefectImageAttachVO{" +
                "id='" + id + '\'' +
                ", videoTime=" + videoTime +
                ", imageName='" + imageName + '\'' +
                ", defectImageId='" + defectImageId + '\'' +
                ", fileUrl='" + fileUrl + '\'' +
                ", attach='" + attach + '\'' +
                ", createTime=" + createTime +
                '}'
    }
}
