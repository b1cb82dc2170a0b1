/*
 * Turns a flow of entered defect strings into a flow of matching defect entries, or null where
 * nothing matches.
 */
package com.alratia.robot.ui.fragments.defectProcess

import com.alratia.robot.helper.dao.ReportStandardCodeInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * 缺陷编码流转换器
 * 将输入的缺陷编码/描述转换为完整的缺陷信息对象
 */
class DefectCodeFlow(
    private val input: Flow<String>,
    private val fragment: DefectSelectFragment
) : Flow<ReportStandardCodeInfo?> {
    override suspend fun collect(collector: FlowCollector<ReportStandardCodeInfo?>) {
        // Each downstream collector is wrapped in a DefectCodeFlowCollector, so every string from
        // input produces exactly one emitted value.
        input.collect(DefectCodeFlowCollector(collector, fragment))
    }
}
