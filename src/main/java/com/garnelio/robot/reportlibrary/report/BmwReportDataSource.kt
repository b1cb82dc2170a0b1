package com.garnelio.robot.reportlibrary.report

import com.garnelio.robot.reportlibrary.db.ReportDefectCodeEntity
import com.garnelio.robot.reportlibrary.db.ReportDefectImageAttachEntity
import com.garnelio.robot.reportlibrary.db.ReportDefectImageEntity
import com.garnelio.robot.reportlibrary.db.ReportDefectInfoEntity
import com.garnelio.robot.reportlibrary.db.ReportDictDataEntity
import com.garnelio.robot.reportlibrary.db.ReportFileStorageEntity
import com.garnelio.robot.reportlibrary.db.ReportProjectEntity
import com.garnelio.robot.reportlibrary.db.ReportTemplateEntity
import com.garnelio.robot.reportlibrary.db.ReportTitleInformationEntity
import com.garnelio.robot.reportlibrary.db.ReportVideoEntity

/**
 * Platform abstraction for reading report data.
 */
public interface BmwReportDataSource {

    /** Get project data. */
    public suspend fun getProject(projectId: String): ReportProjectEntity?

    /** Get the videos for a project. */
    public suspend fun getVideosByProject(projectId: String): List<ReportVideoEntity>

    /** Get the title_information records for a project. */
    public suspend fun getTitleInformationByProject(projectId: String): List<ReportTitleInformationEntity>

    /** Get the defect_image records for a video. */
    public suspend fun getDefectImagesByVideo(videoId: String): List<ReportDefectImageEntity>

    /** Get the defect_info records for an image. */
    public suspend fun getDefectInfosByImage(defectImageId: String): List<ReportDefectInfoEntity>

    /** Get the defect_image_attach records for an image. */
    public suspend fun getDefectImageAttaches(defectImageId: String): List<ReportDefectImageAttachEntity>

    /** Get file_storage record by its fileId field. */
    public suspend fun getFileStorage(fileId: String): ReportFileStorageEntity?

    /** Get the defect codes for a given standard and inspection type. */
    public suspend fun getDefectCodes(standard: String, inspectionType: String?): List<ReportDefectCodeEntity>

    /** Get the dict_data rows. */
    public suspend fun getDictData(): List<ReportDictDataEntity>

    /** Get the dict_type standard codes. */
    public suspend fun getDictTypeStandardCodes(): Map<String, String>

    /** Get the report templates for a given standard. */
    public suspend fun getReportTemplates(standard: String): List<ReportTemplateEntity>

    /** Get the report template for an exact template id. */
    public suspend fun getReportTemplate(templateId: Int): ReportTemplateEntity?
}
