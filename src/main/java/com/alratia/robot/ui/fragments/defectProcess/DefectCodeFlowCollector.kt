/*
 * Resolves each incoming string against the fragment's adapter data and forwards the first
 * matching entry, or null, downstream.
 */
package com.alratia.robot.ui.fragments.defectProcess

import com.alratia.robot.helper.dao.ReportStandardCodeInfo
import kotlinx.coroutines.flow.FlowCollector

/**
 * 缺陷编码收集器
 * 负责根据缺陷编码或描述查找对应的缺陷信息
 */
class DefectCodeFlowCollector(
    private val delegate: FlowCollector<ReportStandardCodeInfo?>,
    private val fragment: DefectSelectFragment
) : FlowCollector<String> {
    /**
     * A value may match either code or description; with duplicates the earliest adapter item
     * wins, and an empty list always yields null.
     */
    override suspend fun emit(value: String) {
        // 根据code或description查找对应的缺陷信息对象
        val bean = fragment.adapter.data.firstOrNull { item ->
            item.code == value || item.description == value
        }
        delegate.emit(bean)
    }
}
