/*
 * Declares storage operations for PipeMeasureInfo records: single and batch insert, lookup by id
 * or first record, paged reads by type, full listing, update and delete.
 */
package com.alratia.cameralibrary

interface PipeMeasureInfoDao {
    fun insert(logInfo: PipeMeasureInfo)

    fun insertList(logInfos: List<PipeMeasureInfo>)

    fun queryLogInfo(id: Long): PipeMeasureInfo

    fun queryFirstLogInfo(): PipeMeasureInfo

    // 分页
    fun getLimitDataByDevType(
        type: Int,
        startIndex: Int,
        limitCount: Int
    ): List<PipeMeasureInfo>

    fun getAll(): List<PipeMeasureInfo>

    fun updateLogInfo(logInfo: PipeMeasureInfo)

    fun deleteLogInfo(id: Long)

}
