/*
 * Carries one recorded defect. It links to a video, company, project, task and frame screenshot by
 * id strings, and it holds the coded observation (main code, two characterisations, two quantities
 * with units, two circumferential positions). It records where the defect lies (location,
 * position, videoTime, defectLength) and how it was judged (status, interpretationType, standard,
 * level). All fields are nullable and start null, so a fresh instance holds nothing until its
 * caller fills it. Only mainCode and position are bare fields to Java, and the others go through
 * getters and setters. timeInterval is a list of strings, so its moments stay as text, and the
 * list itself keeps no fixed length.
 */
package com.garnelio.robot.reportlibrary.model

import java.math.BigDecimal

/**
 * 缺陷信息数据实体类
 */
class DefectInfo : Base() {
    /**
     * 主键
     */
    var id: String? = null

    /**
     * 视频编号
     */
    var videoId: String? = null

    /**
     * 公司编号
     */
    var companyId: String? = null

    /**
     * 项目编号
     */
    var projectId: String? = null

    /**
     * taskId
     */
    var taskId: String? = null

    /**
     * 帧截图编号
     */
    var defectImageId: String? = null

    /**
     * 视频时间
     */
    var videoTime: BigDecimal? = null

    /**
     * 主缺陷代码
     */
    @JvmField
    var mainCode: String? = null

    /**
     * 缺陷特征1
     */
    var characterisationFirst: String? = null

    /**
     * 缺陷特征2
     */
    var characterisationSecond: String? = null

    /**
     * 定量1
     */
    var quantificationFirst: String? = null

    /**
     * 定量1单位
     */
    var quantificationFirstUnit: String? = null

    /**
     * 定量2
     */
    var quantificationSecond: String? = null

    /**
     * 定量2单位
     */
    var quantificationSecondUnit: String? = null

    /**
     * 环向位置1
     */
    var circumferentialLocationFirst: String? = null

    /**
     * 环向位置2
     */
    var circumferentialLocationSecond: String? = null

    /**
     * 位置
     */
    var location: String? = null

    /**
     * 缺陷长度
     */
    var defectLength: BigDecimal? = null

    /**
     * 时间间隔(缺陷开始时刻，缺陷结束时刻)
     */
    var timeInterval: List<String>? = null

    /**
     * 位置
     */
    @JvmField
    var position: BigDecimal? = null

    /**
     * 焊缝
     */
    var joint: Int? = null

    /**
     * 备注
     */
    var remark: String? = null

    /**
     * 判定状态
     */
    var status: Int? = null

    /**
     * 判定类型
     */
    var interpretationType: String? = null

    /**
     * 删除标记
     */
    var delMark: String? = null

    /**
     * 照片引用
     */
    var photoRef: String? = null

    /**
     * 连续缺陷代码
     */
    var continuousDefectCode: String? = null

    /**
     * 判定标准
     */
    var standard: String? = null

    /**
     * 缺陷编号
     */
    var defectNo: Int? = null

    /**
     * 焊缝评定级别
     */
    var level: Int? = null

    /**
     * The field order here differs from the declarations: the two unit fields, defectNo, level,
     * defectLength and timeInterval come after standard, so log lines do not follow the class
     * layout.
     */
    override fun toString(): String {
        // status is an Int but is wrapped in quotes, printing for example status='2'; a null
        // timeInterval prints as null, while a list prints as [a, b].
        return "DefectInfo{" +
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
                '}'
    }
}
