/*
 * Describes one pipe diagram: start and end node numbers, inspection direction, image name, pipe
 * and inspection lengths, a radius value, and the PipeImageDetailBO entries drawn on it; every
 * field is nullable.
 */
package com.garnelio.robot.reportlibrary.model.bo

import java.math.BigDecimal

class PipeImageBO {

    /**
     * 起点管点号
     */
    @JvmField
    var startingMh: String? = null

    /**
     * 终点管点号
     */
    @JvmField
    var endingMh: String? = null

    /**
     * 检查方向
     */
    @JvmField
    var inspectionDirection: String? = null

    /**
     * 管道图名称
     */
    var imageName: String? = null

    /**
     * 管段长度
     */
    @JvmField
    var pipeLength: BigDecimal? = null

    /**
     * 检查长度
     */
    @JvmField
    var inspectionLength: BigDecimal? = null

    /**
     * 纵向区域半径
     */
    var pipeWidth: BigDecimal? = null

    /**
     * 该管道图关联的缺陷数据
     */
    var defectList: List<PipeImageDetailBO>? = null
    /**
     * The lengths and pipeWidth print via BigDecimal.toString, which can use exponent form, such
     * as 1E+2 for a value of 100 with scale -2; defectList prints each entry through its own
     * toString.
     */
    override fun toString(): String {
        return "PipeImageBO{" +
                "startingMh='" + startingMh + '\'' +
                ", endingMh='" + endingMh + '\'' +
                ", inspectionDirection='" + inspectionDirection + '\'' +
                ", imageName='" + imageName + '\'' +
                ", pipeLength=" + pipeLength +
                ", inspectionLength=" + inspectionLength +
                ", pipeWidth=" + pipeWidth +
                ", defectList=" + defectList +
                '}'
    }
}
