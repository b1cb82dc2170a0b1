/*
 * Holds the header values of one manhole inspection record, extending the shared title type with
 * node, cover, access, steps and atmosphere data. Every field is mutable, nullable and starts
 * null, to be filled by whoever builds the object. The class does no validation or conversion, and
 * its only behaviour is a debug string.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.bo

import java.math.BigDecimal

/**
 * Inherits from TitleInformationBO, but the toString below does not call the parent, so inherited
 * values never appear in that string.
 */
class ManholeTitleInformationBO : TitleInformationBO() {

    // 检查节点编号 1
    var nodeReference: String? = null

    // 点坐标 2
    var nodeCoordinate: String? = null

    //系统层级名字 3
    var sewerSystemName: String? = null

    // 节点种类 4
    var nodeType: String? = null
    /**
     * Free-text companion of nodeType. Nothing in this class links the pair, so setting one leaves
     * the other untouched and both may be non-null at once. The same holds for every Other field
     * below.
     */
    var nodeTypeOther: String? = null

    // 盖子水平 5
    var coverLevel: BigDecimal? = null

    // 垂直参考点 6
    var verticalReferencePoint: String? = null
    var verticalReferencePointOther: String? = null

    // 圆周参考点 7
    var circumRefPoint: String? = null
    var circumRefPointOther: String? = null

    // 井深 8
    var manholeDepth: BigDecimal? = null

    // 检查井上口形状 9
    var accessShape: String? = null
    var accessShapeOther: String? = null

    // 检查井上口宽度 10
    var accessWidth: BigDecimal? = null

    // 检查井上口宽度 11
    var breadthAccessWidth: BigDecimal? = null

    // 检查井盖子形状 12
    var coverShape: String? = null
    var coverShapeOther: String? = null

    // 检查井盖子材质 13
    var coverMaterial: String? = null
    var coverMaterialOther: String? = null

    // 检查井盖子宽度 14
    var coverWidth: BigDecimal? = null

    // 检查井盖子宽度 15
    var coverBreadthWidth: BigDecimal? = null

    // 脚踏种类 16
    var stepsType: String? = null
    var stepsTypeOther: String? = null

    // 脚踏材质 17
    var stepsMaterial: String? = null
    var stepsMaterialOther: String? = null

    // 气体探测 18
    var atmosphere: String? = null
    var atmosphereOther: String? = null

    override fun toString(): String {
        // Builds the string by plain concatenation. String fields are wrapped in single quotes,
        // and BigDecimal fields are not. A null value becomes the text null, so an unset
        // nodeReference prints as nodeReference='null'.
        return "ManholeTitleInformationBO{" +  "nodeReference='" + nodeReference + '\'' +
                ", nodeCoordinate='" + nodeCoordinate + '\'' +
                ", sewerSystemName='" + sewerSystemName + '\'' +
                ", nodeType='" + nodeType + '\'' +
                ", nodeTypeOther='" + nodeTypeOther + '\'' +
                ", coverLevel=" + coverLevel +
                ", verticalReferencePoint='" + verticalReferencePoint + '\'' +
                ", verticalReferencePointOther='" + verticalReferencePointOther + '\'' +
                ", circumRefPoint='" + circumRefPoint + '\'' +
                ", circumRefPointOther='" + circumRefPointOther + '\'' +
                ", manholeDepth=" + manholeDepth +
                ", accessShape='" + accessShape + '\'' +
                ", accessShapeOther='" + accessShapeOther + '\'' +
                ", accessWidth=" + accessWidth +
                ", breadthAccessWidth=" + breadthAccessWidth +
                ", coverShape='" + coverShape + '\'' +
                ", coverShapeOther='" + coverShapeOther + '\'' +
                ", coverMaterial='" + coverMaterial + '\'' +
                ", coverMaterialOther='" + coverMaterialOther + '\'' +
                ", coverWidth=" + coverWidth +
                ", coverBreadthWidth=" + coverBreadthWidth +
                ", stepsType='" + stepsType + '\'' +
                ", stepsTypeOther='" + stepsTypeOther + '\'' +
                ", stepsMaterial='" + stepsMaterial + '\'' +
                ", stepsMaterialOther='" + stepsMaterialOther + '\'' +
                ", atmosphere='" + atmosphere + '\'' +
                ", atmosphereOther='" + atmosphereOther + '\'' +
                '}'
    }

}
