package com.alratia.robot.utils.camera

/**
 * 结构化后的变焦/对焦信息。
 * - 将 CGI 返回的原始变焦/对焦字段归并为统一模型；
 * - 对焦模式数值可由 MhcZoomFocusParser.focusModeName 映射为 auto / manual / semi_auto。
 */
data class MhcZoomFocusInfo(
	val digitalZoom: Int?,
	val focusMode: Int?,
	val focusSensitivity: Int?,
	val leastFocusDistance: Int?,
	val focusSwitch: Int?
)
