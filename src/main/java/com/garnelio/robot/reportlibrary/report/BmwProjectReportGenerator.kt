package com.garnelio.robot.reportlibrary.report

import com.garnelio.robot.reportlibrary.db.ReportTitleInformationEntity
import com.garnelio.robot.reportlibrary.db.ReportVideoEntity

fun activeReportTitles(
    videos: List<ReportVideoEntity>,
    titles: List<ReportTitleInformationEntity>,
): List<ReportTitleInformationEntity> {
    // A title is kept only if it and its video both have deleted == 0. A title whose video is
    // absent from the list is dropped.
    val activeVideoIds = videos.asSequence()
        .filter { it.deleted == 0 }
        .map { it.id }
        .toHashSet()
    return titles.filter { it.deleted == 0 && it.videoId in activeVideoIds }
}
