/*
 * Numbers continuous-defect chains in one video: an A record gets its own positive defectNo, B and
 * C records copy their A record's, and a blank code gets 0. prepareForSave sets both fields from
 * the mapper's defects for the video; xmlCode turns a record into a label such as B8.
 */
package com.garnelio.robot.reportlibrary.util

import com.garnelio.robot.reportlibrary.mapper.DefectInfoMapper
import com.garnelio.robot.reportlibrary.model.DefectInfo

object ContinuousDefectUtil {
    fun prepareForSave(info: DefectInfo, startId: String?, mapper: DefectInfoMapper) {
        val code = info.continuousDefectCode.orEmpty().trim().uppercase()
        require(code == "" || code in listOf("A", "B", "C")) { "Invalid continuous defect code: $code" }

        val videoDefects = mapper.selectByVideoId(info.videoId).orEmpty()
        val old = videoDefects.firstOrNull { it.id == info.id && !info.id.isNullOrBlank() }

        info.continuousDefectCode = code
        info.defectNo = when (code) {
            "" -> 0
            "A" -> {
                val oldNo = old?.takeIf { it.continuousDefectCode == "A" }?.defectNo
                // Keeps a positive number if the record was already A; else the video's highest
                // defectNo plus one, e.g. 3, 7, null gives 8.
                oldNo?.takeIf { it > 0 } ?: Math.addExact(
                    videoDefects.mapNotNull { it.defectNo }.maxOrNull()?.coerceAtLeast(0) ?: 0,
                    1
                )
            }
            else -> videoDefects.singleOrNull {
                // Exactly one A must match, by startId or else by the record's previous B/C
                // number; none, several or itself gives 0.
                it.continuousDefectCode == "A" && (
                    if (!startId.isNullOrBlank()) it.id == startId
                    else (old?.continuousDefectCode in listOf("B", "C") && it.defectNo == old?.defectNo)
                    )
            }?.takeIf { it.id != info.id }?.defectNo?.takeIf { it > 0 } ?: 0
        }
    }

    fun xmlCode(info: DefectInfo, records: List<DefectInfo>): String? {
        val code = info.continuousDefectCode.orEmpty().trim().uppercase()
        val defectNo = info.defectNo
        if (code.isEmpty() || code !in listOf("A", "B", "C") || defectNo == null || defectNo <= 0) return null
        val anchorCount = records.count {
            it.videoId == info.videoId &&
                it.continuousDefectCode.equals("A", ignoreCase = true) &&
                it.defectNo == defectNo
        }
        return if (anchorCount == 1) code + defectNo else null
    }
}
