/*
 * Counts distinct non-null ids of activeVideoIds that also occur in activeSectionVideoIds; nulls
 * are dropped and repeats count once.
 */
package com.garnelio.robot.reportlibrary.report

fun countActiveSectionVideos(
    activeVideoIds: Iterable<String?>,
    activeSectionVideoIds: Iterable<String?>,
): Int {
    val activeSectionVideoIdSet = activeSectionVideoIds.filterNotNull().toHashSet()
    return activeVideoIds
        .filterNotNull()
        .filter { it in activeSectionVideoIdSet }
        .toSet()
        .size
}
