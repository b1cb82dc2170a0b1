package com.garnelio.robot.reportlibrary.model.bo

import java.math.BigDecimal

/**
 * 检查长度数据
 */
class InspectedSectionBO {

    /**
     * 材料
     */
    @JvmField
    var material: String? = null

    /**
     * 直径或宽高
     */
    @JvmField
    var width: BigDecimal? = null

    /**
     * 洁净度
     */
    @JvmField
    var cleaning: String? = null

    /**
     * 管段长度
     */
    @JvmField
    var pipeLength: BigDecimal? = null

    /**
     * 起点管点号
     */
    @JvmField
    var startNodeRef: String? = null

    /**
     * 终点管点号
     */
    @JvmField
    var finishNodeRef: String? = null

    /**
     * 检查方向
     */
    @JvmField
    var directionOfInspection: String? = null

    /**
     * 检查日期
     */
    @JvmField
    var dateOfInspection: String? = null

    /**
     * 形状
     */
    @JvmField
    var shape: String? = null

    /**
     * 检查长度
     */
    @JvmField
    var inspectedLength: BigDecimal? = null

    /**
     * 纵向参考点
     */
    @JvmField
    var longitudinalRefPoint: String? = null

    /**
     * 管段长度参考
     */
    @JvmField
    var pipelineLengthRef: String? = null

    /**
     * 计划检查长度
     */
    var anticipatedInspectionLength: BigDecimal? = null

    /**
     * 位置
     */
    @JvmField
    var location: String? = null

    /**
     * 分类key
     */
    @JvmField
    var groupKey: String? = null

    /**
     * 该组下的缺陷数据List
     */
    @JvmField
    var defectList: List<DefectInfoBO>? = null
}
