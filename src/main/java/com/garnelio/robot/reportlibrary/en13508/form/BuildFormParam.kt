/*
 * Plain parameter holder for building EN13508 forms: project, video, language, inspection type and
 * defect identifiers, plus group and characterisation codes. Every field is nullable and starts as
 * null.
 */
package com.garnelio.robot.reportlibrary.en13508.form

class BuildFormParam {
    @JvmField
    var projectId: String? = null
    @JvmField
    var videoId: String? = null
    @JvmField
    var lang: String? = null
    @JvmField
    var videoPath: String? = null
    @JvmField
    var inspectionType: String? = null
    @JvmField
    var mainCode: String? = null
    @JvmField
    var defectImageId: String? = null
    @JvmField
    var defectInfoId: String? = null

    @JvmField
    var groupCode: String? = null
    @JvmField
    var charCode1: String? = null
    @JvmField
    var charCode2: String? = null
    var continuous: String? = null

    /**
     * toString prints the fields from projectId through defectInfoId; groupCode, charCode1,
     * charCode2 and continuous are not included.
     */
    override fun toString(): String {
        return "BuildFormParam{" +
                "projectId='" + projectId + '\''.toString() +
                ", videoId='" + videoId + '\''.toString() +
                ", lang='" + lang + '\''.toString() +
                ", videoPath='" + videoPath + '\''.toString() +
                ", inspectionType='" + inspectionType + '\''.toString() +
                ", mainCode=" + mainCode +
                ", defectImageId='" + defectImageId + '\''.toString() +
                ", defectInfoId='" + defectInfoId + '\''.toString() +
                '}'.toString()
    }
}
