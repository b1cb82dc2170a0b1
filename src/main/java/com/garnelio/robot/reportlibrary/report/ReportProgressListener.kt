package com.garnelio.robot.reportlibrary.report

/** Receives report generation progress updates. */
interface ReportProgressListener {
    /**
     * This interface enforces no range on percent.
     */
    fun onProgress(percent: Int, stage: String)
}
