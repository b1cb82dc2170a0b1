/*
 * Plain mutable record for one captured frame; every field is nullable and starts null, and only
 * id is exposed to Java as a raw field.
 */
package com.garnelio.robot.reportlibrary.model

import java.math.BigDecimal

open class DefectImage : Base() {
    /**
     * 主键
     */
    @JvmField
    var id: String? = null

    /**
     * 视频编号
     */
    var videoId: String? = null

    /**
     * 公司号
     */
    var companyId: String? = null

    /**
     * 项目编号
     */
    var projectId: String? = null

    /**
     * 视频时间
     */
    var videoTime: BigDecimal? = null

    /**
     * 截图名称
     */
    var imageName: String? = null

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
     * Lists fields in declaration order; videoTime uses BigDecimal.toString, so it may print in
     * exponent form such as 1E+2, and null strings print as 'null'.
     */
    override fun toString(): String {
        return "DefectImage{" +
                "id='" + id + '\'' +
                ", videoId='" + videoId + '\'' +
                ", companyId='" + companyId + '\'' +
                ", projectId='" + projectId + '\'' +
                ", videoTime=" + videoTime +
                ", imageName='" + imageName + '\'' +
                ", fileId='" + fileId + '\'' +
                ", attach='" + attach + '\'' +
                ", delMark='" + delMark + '\'' +
                '}'
    }


}
