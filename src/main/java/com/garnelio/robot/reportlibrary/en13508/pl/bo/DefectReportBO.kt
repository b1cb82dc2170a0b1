/*
 * Plain holder for one defect image's id, its photo number, its image paths and its defects as
 * string-keyed maps. toString quotes the two ids and prints the lists as they are.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.bo

class DefectReportBO {
    var defectImageId: String? = null
    var photoNo: String? = null
    var imagePaths: MutableList<String>? = null
    var defectList: MutableList<MutableMap<String, String>>? = null

    override fun toString(): String {
        return "DefectReportBO{" +
                "defectImageId='" + defectImageId + '\''.toString() +
                ", photoNo='" + photoNo + '\''.toString() +
                ", imagePaths=" + imagePaths +
                ", defectList=" + defectList +
                '}'.toString()
    }
}
