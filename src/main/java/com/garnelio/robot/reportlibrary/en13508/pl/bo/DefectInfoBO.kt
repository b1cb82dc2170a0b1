/*
 * Carries one defect's fields between FormParsingFactory and the save paths in EN13508PLBiz, where
 * BeanUtil.copyProperties copies them into DefectInfo. position is held as text: saveDefectInfo
 * and updateDefectInfo parse it with conversionNumber and set the number on DefectInfo after
 * copying. saveDefectList has configUnit fill the two unit fields on this object before the copy.
 * continuousDefectStartId is passed to ContinuousDefectUtil.prepareForSave in all three save
 * paths.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.bo

import com.garnelio.robot.reportlibrary.model.Base
import java.math.BigDecimal

/**
 * Extends Base. Before copying, the save paths overwrite standard, interpretationType,
 * defectImageId and deleted, so form values for those fields do not reach the stored row. The
 * stored id is new in saveDefectList and saveDefectInfo, while updateDefectInfo uses a non-blank
 * id to update that existing row.
 */
class DefectInfoBO : Base() {
    /**
     * 接续缺陷开始缺陷id
     */
    var continuousDefectStartId: String? = null

    /**
     * 缺陷id
     */
    var id: String? = null

    /**
     * 视频id
     */
    var videoId: String? = null

    /**
     * 企业id
     */
    var companyId: String? = null

    /**
     * 项目id
     */
    var projectId: String? = null

    /**
     * 任务id
     */
    var taskId: String? = null

    /**
     * 照片id
     */
    var defectImageId: String? = null

    /**
     * 视频时间
     */
    var videoTime: BigDecimal? = null

    /**
     * 主代码
     */
    var mainCode: String? = null

    /**
     * 特征描述1
     */
    var characterisationFirst: String? = null

    /**
     * 特征描述2
     */
    var characterisationSecond: String? = null

    /**
     * 定量1
     */
    var quantificationFirst: String? = null

    /**
     * 定量2
     */
    var quantificationSecond: String? = null

    /**
     * 周向位置1
     */
    var circumferentialLocationFirst: String? = null

    /**
     * 周向位置2
     */
    var circumferentialLocationSecond: String? = null

    /**
     * 位置
     */
    var location: String? = null

    /**
     * 位置
     */
    var position: String? = null

    /**
     * 连接类型
     */
    var joint: Int? = null

    /**
     * 备注
     */
    var remark: String? = null

    /**
     * 缺陷状态
     */
    var status: String? = null

    /**
     * 判别类型
     */
    var interpretationType: String? = null

    /**
     * 删除标记
     */
    var delMark: String? = null

    /**
     * 照片编号
     */
    var photoRef: String? = null

    /**
     * 接续缺陷代码
     */
    var continuousDefectCode: String? = null

    /**
     * 标准
     */
    var standard: String? = null

    /**
     *定量1单位
     */
    var quantificationFirstUnit: String? = null

    /**
     *定量2单位
     */
    var quantificationSecondUnit: String? = null

    /**
     * defect number
     */
    var defectNo: Int? = null

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object.
     */
    override fun toString(): String {
        // Quotes the string fields and prints videoTime, position, joint and defectNo without
        // quotes. A null value appears as null, shown as 'null' for the quoted fields.
        return "DefectInfoBO{" +
                "continuousDefectStartId='" + continuousDefectStartId + '\''.toString() +
                ", id='" + id + '\''.toString() +
                ", videoId='" + videoId + '\''.toString() +
                ", companyId='" + companyId + '\''.toString() +
                ", projectId='" + projectId + '\''.toString() +
                ", taskId='" + taskId + '\''.toString() +
                ", defectImageId='" + defectImageId + '\''.toString() +
                ", videoTime=" + videoTime +
                ", mainCode='" + mainCode + '\''.toString() +
                ", characterisationFirst='" + characterisationFirst + '\''.toString() +
                ", characterisationSecond='" + characterisationSecond + '\''.toString() +
                ", quantificationFirst='" + quantificationFirst + '\''.toString() +
                ", quantificationSecond='" + quantificationSecond + '\''.toString() +
                ", circumferentialLocationFirst='" + circumferentialLocationFirst + '\''.toString() +
                ", circumferentialLocationSecond='" + circumferentialLocationSecond + '\''.toString() +
                ", location='" + location + '\''.toString() +
                ", position=" + position +
                ", joint=" + joint +
                ", remark='" + remark + '\''.toString() +
                ", status='" + status + '\''.toString() +
                ", interpretationType='" + interpretationType + '\''.toString() +
                ", delMark='" + delMark + '\''.toString() +
                ", photoRef='" + photoRef + '\''.toString() +
                ", continuousDefectCode='" + continuousDefectCode + '\''.toString() +
                ", standard='" + standard + '\''.toString() +
                ", quantificationFirstUnit='" + quantificationFirstUnit + '\''.toString() +
                ", quantificationSecondUnit='" + quantificationSecondUnit + '\''.toString() +
                ", defectNo=" + defectNo +
                '}'.toString()
    }
}
