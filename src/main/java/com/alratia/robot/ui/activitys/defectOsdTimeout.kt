/*
 * Waits 15 seconds, then passes requestId to the model with a null result and true; if the
 * coroutine is cancelled before then, nothing is passed.
 */
package com.alratia.robot.ui.activitys

import kotlinx.coroutines.delay

/**
 * 等待缺陷抓拍结果 15 秒后按超时结果处理。
 */
suspend fun defectOsdTimeout(model: HmxMainViewModel, requestId: Long) {
    delay(15_000L)
    model.handleStandardDefectCaptureResult(requestId, null, true)
}
