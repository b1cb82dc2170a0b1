/*
 * Gathers every input for one report: file name, standard, unit format, language and company name,
 * the Project, Video, TitleInformation and ReportTemplate records, the defect and defect image
 * lists, and an image count. Every field is nullable, mutable and has no default, so a consumer
 * must check what was set before using it.
 */
package com.garnelio.robot.reportlibrary.model.bo

import com.garnelio.robot.reportlibrary.model.Project
import com.garnelio.robot.reportlibrary.model.ReportTemplate
import com.garnelio.robot.reportlibrary.model.TitleInformation
import com.garnelio.robot.reportlibrary.model.Video

class ReportDataBO {
    /**
     * 报告文件名称
     */
    var fileName: String? = null

    /**
     * 注释标准
     */
    var standard: String? = null

    /**
     * 计量单位
     */
    var format: String? = null

    /**
     * 多语言
     */
    var lang: String? = null

    /**
     * 公司名称
     */
    var companyName: String? = null

    /**
     * 项目表
     */
    var project: Project? = null

    /**
     * 视频表
     */
    var video: Video? = null

    /**
     * 标题页信息表
     */
    var titleInformation: TitleInformation? = null

    /**
     * 缺陷表
     */
    var defectInfoList: List<DefectInfoBO>? = null

    /**
     * 缺陷图片表
     */
    var defectImageList: List<DefectImageBO>? = null

    /**
     * 标准表
     */
    var reportTemplate: ReportTemplate? = null

    /**
     * 生成图片数量
     */
    var imageNum: Int? = null


    /**
     * Nests the full toString of every defect and defect image, so large lists give very long
     * output; for example, 100 DefectInfoBO entries of 32 printed properties each yield 3,200
     * name=value pairs before the images are added.
     */
    override fun toString(): String {
        return "ReportDataBO{" +
                "fileName='" + fileName + '\'' +
                ", standard='" + standard + '\'' +
                ", format='" + format + '\'' +
                ", lang='" + lang + '\'' +
                ", companyName='" + companyName + '\'' +
                ", project=" + project +
                ", video=" + video +
                ", titleInformation=" + titleInformation +
                ", defectInfoList=" + defectInfoList +
                ", defectImageList=" + defectImageList +
                ", reportTemplate=" + reportTemplate +
                ", imageNum=" + imageNum +
                '}'
    }

}
