/*
 * Plain mutable record for one attachment of a frame screenshot; defectImageId carries a
 * DefectImage id by value only, and nothing here checks that link.
 */
package com.garnelio.robot.reportlibrary.model

import java.math.BigDecimal

open class DefectImageAttach : Base() {
    /**
     * 主键
     */
    var id: String? = null

    /**
     * 视频时间
     */
    var videoTime: BigDecimal? = null

    /**
     * 截图名称
     */
    var imageName: String? = null

    /**
     * 关联帧截图编号
     */
    var defectImageId: String? = null

    /**
     * 关联附件编号
     */
    var fileId: String? = null

    /**
     * 附件内容
     */
    var attach: String? = null

    /**
     * 删除标记
     */
    var delMark: String? = null

    /**
     * Prints every field, with null ones shown as null.
     */
    override fun toString(): String {
        return "DefectImageAttach{" +
                "id='" + id + '\'' +
                ", videoTime=" + videoTime +
                ", imageName='" + imageName + '\'' +
                ", defectImageId='" + defectImageId + '\'' +
                ", fileId='" + fileId + '\'' +
                ", attach='" + attach + '\'' +
                ", delMark='" + delMark + '\'' +
                '}'
    }


}
