/*
 * Mutable holder for one defect entry tied to a video and a defect image. It carries a main code,
 * two characterisation values, two quantification values each with its own unit, two
 * circumferential locations, and position and joint details. Every field is nullable and starts
 * null. toString lists all of them.
 */
package com.garnelio.robot.reportlibrary.model.vo

/**
 * The type Defect info vo.
 */
class DefectInfoVO {
    var id: String? = null
    var videoId: String? = null
    var defectImageId: String? = null
    var videoTime: Int? = null
    var mainCode: String? = null
    var characterisationFirst: String? = null
    var characterisationSecond: String? = null
    var quantificationFirst: String? = null
    var quantificationSecond: String? = null
    var circumferentialLocationFirst: String? = null
    var circumferentialLocationSecond: String? = null
    var location: String? = null
    var position: String? = null
    var joint: Int? = null
    var remark: String? = null
    var continuousDefectCode: String? = null
    /**
     * Unit for quantificationFirst, kept apart from the value so each quantification carries its
     * own unit.
     */
    var quantificationFirstUnit: String? = null
    /**
     * Unit for quantificationSecond, paired the same way.
     */
    var quantificationSecondUnit: String? = null
    var defectNo: Int? = null //defect-no

    /**
     * String fields are wrapped in single quotes, so a null one prints as 'null' inside the
     * quotes. videoTime, joint, defectNo and position print without quotes.
     */
    override fun toString(): String {
        return "DefectInfoVO{" +
                "id='" + id + '\'' +
                ", videoId='" + videoId + '\'' +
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
                ", continuousDefectCode='" + continuousDefectCode + '\'' +
                ", quantificationFirstUnit='" + quantificationFirstUnit + '\'' +
                ", quantificationSecondUnit='" + quantificationSecondUnit + '\'' +
                ", defectNo=" + defectNo +
                '}'
    }
}
