/*
 * Holds one defect record as a plain mutable bean on top of Base. It groups ids tying the record
 * to a video, company, project, task and defect image, a BigDecimal video time, and a main code.
 * It also carries paired first and second characterisation, quantification and circumferential
 * location values with their units, plus status, marking and numbering fields.
 */
package com.garnelio.robot.reportlibrary.en13508.bo

import com.garnelio.robot.reportlibrary.model.Base
import java.math.BigDecimal

/**
 * Every property is nullable and starts as null, so callers must null-check each one. Nothing here
 * fills in or validates any field.
 */
class DefectInfoBO : Base() {
    var continuousDefectStartId: String? = null
    var id: String? = null
    var videoId: String? = null
    var companyId: String? = null
    var projectId: String? = null
    var taskId: String? = null
    var defectImageId: String? = null
    /**
     * Kept as BigDecimal rather than a floating-point type, so the value keeps its exact decimal
     * digits.
     */
    var videoTime: BigDecimal? = null
    var mainCode: String? = null
    var characterisationFirst: String? = null
    var characterisationSecond: String? = null
    var quantificationFirst: String? = null
    var quantificationSecond: String? = null
    var circumferentialLocationFirst: String? = null
    var circumferentialLocationSecond: String? = null
    var location: String? = null
    var position: String? = null
    /**
     * joint and defectNo are the only Int fields, and toString prints them without quotes.
     */
    var joint: Int? = null
    var remark: String? = null
    var status: String? = null
    var interpretationType: String? = null
    var delMark: String? = null
    var photoRef: String? = null
    var continuousDefectCode: String? = null
    var standard: String? = null
    var quantificationFirstUnit: String? = null
    var quantificationSecondUnit: String? = null
    var defectNo: Int? = null

    /**
     * Prints only the fields declared here, not those of Base. String fields are wrapped in single
     * quotes and null prints as the word null, so an unset id shows as id='null'.
     */
    override fun toString(): String {
        return "DefectInfoBO{" +
            "continuousDefectStartId='" + continuousDefectStartId + '\'' +
            ", id='" + id + '\'' +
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
            '}'
    }
}
