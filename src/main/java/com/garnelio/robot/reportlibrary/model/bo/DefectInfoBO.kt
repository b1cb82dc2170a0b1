/*
 * Holds one defect record for report output: ids tying it to a video, company, project, task and
 * defect image; the coded observation with characterisations, quantifications, units and
 * circumferential positions; the measured position in metres, joint number, grade, length and
 * bookkeeping flags. Every property is mutable and starts null, so callers fill it field by field.
 * Properties marked @JvmField are plain public fields to Java, while the others go through
 * generated getters and setters; toString prints all of them.
 */
package com.garnelio.robot.reportlibrary.model.bo

import com.garnelio.robot.reportlibrary.model.Base
import java.math.BigDecimal

/**
 * Inherits from Base, but none of Base's members are included in toString.
 */
class DefectInfoBO : Base() {
    /**
     * Identifiers are kept as nullable strings, and no format or presence check is made on them
     * here.
     */
    var id: String? = null
    var videoId: String? = null
    var companyId: String? = null
    var projectId: String? = null
    var taskId: String? = null
    @JvmField
    var defectImageId: String? = null
    /**
     * BigDecimal keeps fractional time values in exact decimal form rather than binary floating
     * point.
     */
    @JvmField
    var videoTime: BigDecimal? = null

    /**
     * 现象症状代码
     */
    @JvmField
    var mainCode: String? = null

    /**
     * 第一性征
     */
    @JvmField
    var characterisationFirst: String? = null

    /**
     * 第二特征
     */
    @JvmField
    var characterisationSecond: String? = null

    /**
     * 第一量化
     */
    @JvmField
    var quantificationFirst: String? = null

    /**
     * 第二量化
     */
    @JvmField
    var quantificationSecond: String? = null

    /**
     * 第一位置（圆周位置1）
     */
    @JvmField
    var circumferentialLocationFirst: String? = null

    /**
     * 第二位置（圆周位置2）
     */
    @JvmField
    var circumferentialLocationSecond: String? = null

    /**
     * 位置
     */
    @JvmField
    var location: String? = null

    /**
     * 测量点（米）
     */
    @JvmField
    var position: BigDecimal? = null

    /**
     * 管节号
     */
    @JvmField
    var joint: Int? = null

    /**
     * 备注
     */
    @JvmField
    var remark: String? = null

    /**
     * 类型
     */
    var status: String? = null

    /**
     * 正向重复/反向重复
     */
    var interpretationType: String? = null

    /**
     * 是否删除
     */
    var delMark: String? = null

    /**
     * 缺陷标识(缺陷编号)
     */
    var photoRef: String? = null

    /**
     * 连续缺陷代码
     */
    var continuousDefectCode: String? = null

    /**
     * 标准
     */
    var standard: String? = null

    /**
     * 第一量化单位
     */
    @JvmField
    var quantificationFirstUnit: String? = null

    /**
     * 第二量化单位
     */
    @JvmField
    var quantificationSecondUnit: String? = null

    /**
     * 缺陷编号
     */
    var defectNo: Int? = null

    /**
     * 缺陷等级
     */
    var level: Int? = null

    /**
     * 缺陷长度
     */
    var defectLength: BigDecimal? = null

    /**
     * 时间区间
     */
    var timeInterval: List<String>? = null

    /**
     * 圆周角度
     */
    var circumferential: String? = null

    /**
     * 缺陷文件存储表
     */
    var imagePath: String? = null
    /**
     * String properties are wrapped in single quotes and numbers, decimals and the list are not,
     * so a null string prints as quoted null while a null number prints bare; for example id=null
     * and position=1.5 give id='null' and position=1.5.
     */
    override fun toString(): String {
        return "DefectInfoBO{" +
                "id='" + id + '\'' +
                ", videoId='" + videoId + '\'' +
                ", companyId='" + companyId + '\'' +
                ", projectId='" + projectId + '\'' +
                ", taskId='" + taskId + '\'' +
                ", defectImageId='" + defectImageId + '\'' +
                ", videoTime=" + videoTime +
                ", mainCode='" + mainCode + '\'' +
                ", characterisationFirst='" + characterisationFirst + '\'' +
                ", characterisationSecond='" + characterisationSecond + '\'' +
                ", quantificationFirst='" + quantificationFirst + '\'' +
                ", quantificationSecond='" + quantificationSecond + '\'' +
                ", circumferentialLocationFirst='" + circumferentialLocationFirst + '\'' +
                ", circumferentialLocationSecond='" + circumferentialLocationSecond + '\'' +
                ", location='" + location + '\'' +
                ", position=" + position +
                ", joint=" + joint +
                ", remark='" + remark + '\'' +
                ", status='" + status + '\'' +
                ", interpretationType='" + interpretationType + '\'' +
                ", delMark='" + delMark + '\'' +
                ", photoRef='" + photoRef + '\'' +
                ", continuousDefectCode='" + continuousDefectCode + '\'' +
                ", standard='" + standard + '\'' +
                ", quantificationFirstUnit='" + quantificationFirstUnit + '\'' +
                ", quantificationSecondUnit='" + quantificationSecondUnit + '\'' +
                ", defectNo=" + defectNo +
                ", level=" + level +
                ", defectLength=" + defectLength +
                ", timeInterval=" + timeInterval +
                ", circumferential='" + circumferential + '\'' +
                ", imagePath='" + imagePath + '\'' +
                '}'
    }
}
