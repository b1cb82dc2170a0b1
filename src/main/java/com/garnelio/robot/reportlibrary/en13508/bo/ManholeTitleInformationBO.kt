/*
 * Carries a flat set of nullable, mutable values for one record, on top of whatever it inherits
 * from TitleInformationBO, and offers only a debug-style toString. Text values are plain strings
 * and measurements are BigDecimal, so callers must check every value for null before use. Nothing
 * here validates, converts or links the fields. Several coded values are paired with a matching
 * ...Other field that is stored independently and never cross-checked.
 */
package com.garnelio.robot.reportlibrary.en13508.bo

import java.math.BigDecimal

class ManholeTitleInformationBO : TitleInformationBO() {
    var nodeReference: String? = null
    var nodeCoordinate: String? = null
    var sewerSystemName: String? = null
    var nodeType: String? = null
    var nodeTypeOther: String? = null
    /**
     * BigDecimal keeps the scale it was given, so a level set from "1.50" prints as 1.50 rather
     * than 1.5, and equals treats 1.50 and 1.5 as different.
     */
    var coverLevel: BigDecimal? = null
    var verticalReferencePoint: String? = null
    var verticalReferencePointOther: String? = null
    var circumRefPoint: String? = null
    var circumRefPointOther: String? = null
    var manholeDepth: BigDecimal? = null
    var accessShape: String? = null
    var accessShapeOther: String? = null
    var accessWidth: BigDecimal? = null
    /**
     * breadthAccessWidth is set independently of accessWidth, and no check relates the two values.
     */
    var breadthAccessWidth: BigDecimal? = null
    var coverShape: String? = null
    var coverShapeOther: String? = null
    var coverMaterial: String? = null
    var coverMaterialOther: String? = null
    var coverWidth: BigDecimal? = null
    var coverBreadthWidth: BigDecimal? = null
    var stepsType: String? = null
    var stepsTypeOther: String? = null
    var stepsMaterial: String? = null
    var stepsMaterialOther: String? = null
    var atmosphere: String? = null
    var atmosphereOther: String? = null

    /**
     * Lists only the fields declared here, because super.toString() is never called, so inherited
     * values do not appear. String fields are wrapped in single quotes, so a null string prints as
     * 'null' while a null number prints as bare null.
     */
    override fun toString(): String {
        return "ManholeTitleInformationBO{" +
                "nodeReference='$nodeReference', " +
                "nodeCoordinate='$nodeCoordinate', " +
                "sewerSystemName='$sewerSystemName', " +
                "nodeType='$nodeType', " +
                "nodeTypeOther='$nodeTypeOther', " +
                "coverLevel=$coverLevel, " +
                "verticalReferencePoint='$verticalReferencePoint', " +
                "verticalReferencePointOther='$verticalReferencePointOther', " +
                "circumRefPoint='$circumRefPoint', " +
                "circumRefPointOther='$circumRefPointOther', " +
                "manholeDepth=$manholeDepth, " +
                "accessShape='$accessShape', " +
                "accessShapeOther='$accessShapeOther', " +
                "accessWidth=$accessWidth, " +
                "breadthAccessWidth=$breadthAccessWidth, " +
                "coverShape='$coverShape', " +
                "coverShapeOther='$coverShapeOther', " +
                "coverMaterial='$coverMaterial', " +
                "coverMaterialOther='$coverMaterialOther', " +
                "coverWidth=$coverWidth, " +
                "coverBreadthWidth=$coverBreadthWidth, " +
                "stepsType='$stepsType', " +
                "stepsTypeOther='$stepsTypeOther', " +
                "stepsMaterial='$stepsMaterial', " +
                "stepsMaterialOther='$stepsMaterialOther', " +
                "atmosphere='$atmosphere', " +
                "atmosphereOther='$atmosphereOther'" +
                "}"
    }
}
