/*
 * Holds the header values of one pipe inspection record, extending the shared title type with
 * start and end node data, direction, dimensions, shape and lining. Fields are mutable, nullable
 * and start null. Measurements use BigDecimal, while coded values and the two altitudes are
 * strings, so no numeric check applies to the altitudes here.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.bo

import java.math.BigDecimal

/**
 * As with the manhole header, the toString below prints only fields declared in this class, not
 * inherited ones.
 */
class PipeTitleInformationBO : TitleInformationBO() {

    // 管道编号 1
    var pipeLengthRef: String? = null

    // 起始节点参考 2
    var startNodeRef: String? = null

    // 起始节点坐标 3
    var startNodeCoord: String? = null

    // 到达节点参考 4
    var nodeRefTwo: String? = null

    // 到达节点坐标 5
    var nodeCoordTwo: String? = null

    // 检查方向 6
    var inspectionDirection: String? = null

    // 长轴参考 7
    var longRefPoint: String? = null
    /**
     * Free-text companion of longRefPoint. The class keeps no link between the two, and the same
     * is true of the other Other fields below.
     */
    var longRefPointOther: String? = null

    // 预计检查长度 8
    var anticipatedInspectionLength: BigDecimal? = null
    // 管道长度
     var length: BigDecimal? = null

    // 管道高度 9
    var height: BigDecimal? = null

    // 管道宽度 10
    var width: BigDecimal? = null

    // 管道形状 11
    var pipeShape: String? = null
    var pipeShapeOther: String? = null

    // 管道种类 12
    var pipeType: String? = null

    // 管道内衬类型 13
    var liningType: String? = null
    var liningTypeOther: String? = null

    // 管道内衬材质 14
    var liningMaterial: String? = null
    var liningMaterialOther: String? = null

    // 起始节点深度 15
    var startNodeDepth: BigDecimal? = null

    // 结束节点深度 16
    var finishNodeDepth: BigDecimal? = null

    // 起始高度 17
    var startAltitude: String? = null

    // 结束高度 18
    var finishAltitude: String? = null

    /**
     * Quotes String fields and leaves BigDecimal values bare. An unset field prints as null,
     * inside quotes for Strings.
     */
    override fun toString(): String {
        return "PipeTitleInformationBO{" +
                "pipeLengthRef='" + pipeLengthRef + '\'' +
                ", startNodeRef='" + startNodeRef + '\'' +
                ", startNodeCoord='" + startNodeCoord + '\'' +
                ", nodeRefTwo='" + nodeRefTwo + '\'' +
                ", nodeCoordTwo='" + nodeCoordTwo + '\'' +
                ", inspectionDirection='" + inspectionDirection + '\'' +
                ", longRefPoint='" + longRefPoint + '\'' +
                ", longRefPointOther='" + longRefPointOther + '\'' +
                ", anticipatedInspectionLength=" + anticipatedInspectionLength +
                ", length=" + length +
                ", height=" + height +
                ", width=" + width +
                ", pipeShape='" + pipeShape + '\'' +
                ", pipeShapeOther='" + pipeShapeOther + '\'' +
                ", pipeType='" + pipeType + '\'' +
                ", liningType='" + liningType + '\'' +
                ", liningTypeOther='" + liningTypeOther + '\'' +
                ", liningMaterial='" + liningMaterial + '\'' +
                ", liningMaterialOther='" + liningMaterialOther + '\'' +
                ", startNodeDepth=" + startNodeDepth +
                ", finishNodeDepth=" + finishNodeDepth +
                '}'
    }

}
