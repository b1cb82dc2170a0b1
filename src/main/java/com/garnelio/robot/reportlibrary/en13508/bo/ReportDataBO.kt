/*
 * Collects everything one report needs into a single mutable holder: four naming and format
 * strings, a company name, model objects, two defect lists, a template and an image count. All
 * fields start null, and no field is derived from another. In particular, imageNum is not kept in
 * step with defectImageList by this class.
 */
package com.garnelio.robot.reportlibrary.en13508.bo

import com.garnelio.robot.reportlibrary.model.Project
import com.garnelio.robot.reportlibrary.model.ReportTemplate
import com.garnelio.robot.reportlibrary.model.TitleInformation
import com.garnelio.robot.reportlibrary.model.Video

class ReportDataBO {
    var fileName: String? = null
    var standard: String? = null
    var format: String? = null
    var lang: String? = null
    var companyName: String? = null
    var project: Project? = null
    var video: Video? = null
    var titleInformation: TitleInformation? = null
    var defectInfoList: MutableList<DefectInfoBO>? = null
    var defectImageList: MutableList<DefectImageBO>? = null
    var reportTemplate: ReportTemplate? = null
    var imageNum: Int? = null

    /**
     * Nests each member's own toString, so the output grows with the size of both lists.
     */
    override fun toString(): String {
        return "ReportDataBO{" +
                "fileName='$fileName', " +
                "standard='$standard', " +
                "format='$format', " +
                "lang='$lang', " +
                "companyName='$companyName', " +
                "project=$project, " +
                "video=$video, " +
                "titleInformation=$titleInformation, " +
                "defectInfoList=$defectInfoList, " +
                "defectImageList=$defectImageList, " +
                "reportTemplate=$reportTemplate, " +
                "imageNum=$imageNum" +
                "}"
    }
}
