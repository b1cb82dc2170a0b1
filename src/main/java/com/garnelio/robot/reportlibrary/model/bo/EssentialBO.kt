package com.garnelio.robot.reportlibrary.model.bo

import java.math.BigDecimal

/**
 * 其他基本信息区域数据
 */
class EssentialBO {

    /**
     * 照片数量
     */
    @JvmField
    var photoNum: Int? = null

    /**
     * 视频数量
     */
    @JvmField
    var videoNum: Int? = null

    /**
     * 总管段长度
     */
    @JvmField
    var totalLength: BigDecimal? = null

    /**
     * 总检查长度
     */
    @JvmField
    var totalInspectedLength: BigDecimal? = null

    /**
     * 管段数量
     */
    @JvmField
    var sectionNum: Int? = null

    /**
     * 检查长度数据
     */
    @JvmField
    var inspectedSectionList: List<InspectedSectionBO>? = null
}
