package com.garnelio.robot.reportlibrary.model.query

import android.graphics.Bitmap
import com.garnelio.robot.reportlibrary.report.ReportProgressListener
import com.garnelio.robot.reportlibrary.unit.UnitSystem

/**
 * The Query object required to generate a report file.
 */
class GenerateReportQuery {
    /**
     * Path to output file
     */
    var targetFile: String? = null

    /**
     * Unit system to use for the report (default: Metric)
     */
    var unitSystem: UnitSystem? = UnitSystem.METRIC
        get() = if (field == null) UnitSystem.METRIC else field

    /**
     * The slogan to set for the report cover
     */
    var reportSlogan: String? = null

    /**
     * IDs of videos to include in the report
     */
    var includedVideoIds: Set<String>? = null

    /**
     * Path to cut slope image to include in the report
     */
    var cutSlopeImage: String? = null

    /**
     * Cut slope images map
     */
    var cutSlopeImageMap: Map<String, String>? = null

    /**
     * IDs of report pages to include
     */
    var includedPages: Set<String>? = null

    /**
     * progressListener
     */
    var progressListener: ReportProgressListener? = null

    /**
     * tid
     */
    var tid: Int? = null

    /**
     * Logo bitmap to include on report pages
     */
    var reportLogoBitmap: Bitmap? = null

    /**
     * Project ID
     */
    var projectId: String? = null

    /**
     * Language
     */
    var lang: String? = null

    /**
     * Takes the unit system as text and stores whatever UnitSystem.parse returns. The getter turns
     * a stored null into METRIC, so if parsing yields null, unitSystem still reads back as METRIC
     * and is never null.
     */
    fun setUnitSystem(unitSystem: String?) {
        this.unitSystem = UnitSystem.parse(unitSystem)
    }
}
