/*
 * Both methods run their block under one shared lock and check the set of deleted ids, so a save
 * for an id already marked deleted is skipped and returns null.
 */
package com.alratia.robot.utils

/**
 * 区段报告保存和删除互斥，删除后不再保存同一个录制。
 */
class SectionReportOperationCoordinator {
    private val operationLock = Any()
    private val deletedVideoIds = mutableSetOf<Long>()

    fun <T> save(videoId: Long, block: () -> T): T? = synchronized(operationLock) {
        if (videoId > 0 && videoId in deletedVideoIds) {
            null
        } else {
            block()
        }
    }

    fun <T> delete(videoIds: Set<Long>, block: () -> T): T = synchronized(operationLock) {
        // Records only positive ids that are not yet in the set, so a failing block un-marks just
        // this call's additions; ids of zero or below are never blocked.
        val insertedIds = videoIds.filter { it > 0 && deletedVideoIds.add(it) }.toSet()
        try {
            block()
        } catch (error: Exception) {
            deletedVideoIds.removeAll(insertedIds)
            throw error
        }
    }
}
