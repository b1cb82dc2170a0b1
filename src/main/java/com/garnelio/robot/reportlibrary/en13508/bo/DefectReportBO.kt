/*
 * Flattens one defect image for a report: the ids and image paths are plain strings, and each
 * defect is a string-keyed map instead of a DefectInfoBO.
 */
package com.garnelio.robot.reportlibrary.en13508.bo

class DefectReportBO {
    var defectImageId: String? = null
    var photoNo: String? = null
    var imagePaths: List<String>? = null
    var defectList: List<Map<String, String>>? = null

    override fun toString(): String {
        return "DefectReportBO{" +
            "defectImageId='" + defectImageId + '\'' +
            ", photoNo='" + photoNo + '\'' +
            ", imagePaths=" + imagePaths +
            ", defectList=" + defectList +
            '}'
    }
}
