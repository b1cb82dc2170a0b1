/*
 * Extends TitleInformationBO with a flat set of nullable, mutable fields: references, coordinates,
 * a direction, dimensions, shape and lining codes, depths and altitudes. As in
 * ManholeTitleInformationBO, nothing here validates, derives or cross-checks any value. Each coded
 * value with an ...Other partner stores the two separately. Numeric measures use BigDecimal so
 * their given scale is kept.
 */
package com.garnelio.robot.reportlibrary.en13508.bo

import java.math.BigDecimal

class PipeTitleInformationBO : TitleInformationBO() {
    var pipeLengthRef: String? = null
    var startNodeRef: String? = null
    var startNodeCoord: String? = null
    var nodeRefTwo: String? = null
    var nodeCoordTwo: String? = null
    var inspectionDirection: String? = null
    var longRefPoint: String? = null
    var longRefPointOther: String? = null
    /**
     * anticipatedInspectionLength and length are separate values; no code here keeps them
     * consistent or compares one against the other.
     */
    var anticipatedInspectionLength: BigDecimal? = null
    var length: BigDecimal? = null
    var height: BigDecimal? = null
    var width: BigDecimal? = null
    var pipeShape: String? = null
    var pipeShapeOther: String? = null
    /**
     * Unlike the other coded fields, pipeType has no ...Other partner.
     */
    var pipeType: String? = null
    var liningType: String? = null
    var liningTypeOther: String? = null
    var liningMaterial: String? = null
    var liningMaterialOther: String? = null
    var startNodeDepth: BigDecimal? = null
    var finishNodeDepth: BigDecimal? = null
    /**
     * The altitudes are strings, unlike the BigDecimal depths, so they are never parsed or checked
     * as numbers here.
     */
    var startAltitude: String? = null
    var finishAltitude: String? = null

    /**
     * Prints only the fields declared in this class, since super.toString() is not called. Strings
     * are single-quoted, so a null string shows as 'null' and a null number as bare null.
     */
    override fun toString(): String {
        return "PipeTitleInformationBO{" +
                "pipeLengthRef='$pipeLengthRef', " +
                "startNodeRef='$startNodeRef', " +
                "startNodeCoord='$startNodeCoord', " +
                "nodeRefTwo='$nodeRefTwo', " +
                "nodeCoordTwo='$nodeCoordTwo', " +
                "inspectionDirection='$inspectionDirection', " +
                "longRefPoint='$longRefPoint', " +
                "longRefPointOther='$longRefPointOther', " +
                "anticipatedInspectionLength=$anticipatedInspectionLength, " +
                "length=$length, " +
                "height=$height, " +
                "width=$width, " +
                "pipeShape='$pipeShape', " +
                "pipeShapeOther='$pipeShapeOther', " +
                "pipeType='$pipeType', " +
                "liningType='$liningType', " +
                "liningTypeOther='$liningTypeOther', " +
                "liningMaterial='$liningMaterial', " +
                "liningMaterialOther='$liningMaterialOther', " +
                "startNodeDepth=$startNodeDepth, " +
                "finishNodeDepth=$finishNodeDepth, " +
                "startAltitude='$startAltitude', " +
                "finishAltitude='$finishAltitude'" +
                "}"
    }
}
