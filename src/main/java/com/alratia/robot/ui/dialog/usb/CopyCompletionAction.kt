/*
 * Runs after the copy flow ends. On normal completion it can verify each copied pair, mark
 * progress as full and report success. Whether or not the flow succeeded, it deletes targets that
 * were not verified and resets the copy state. The shared verifiedCount decides which targets are
 * kept.
 */
package com.alratia.robot.ui.dialog.usb

import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector

/**
 * 拷贝流的完成回调（onCompletion 操作符的 block）。
 */
internal class CopyCompletionAction(
    private val model: UsbCopyViewModel,
    private val copiedFiles: List<Pair<File, File>>,
    private val isMove: Boolean,
    private val sourceList: List<String>,
    private val onCallBack: ((Boolean) -> Unit)?,
    private val verifiedCount: Ref.IntRef
) {
    suspend operator fun invoke(collector: FlowCollector<File>, cause: Throwable?) {
        try {
            // Only a normal completion reaches verification and the success callback. On failure
            // or cancellation the finally block still runs.
            if (cause == null) {
                if (model.copySyncUnconfirmed) {
                    val total = copiedFiles.size
                    copiedFiles.forEachIndexed { index, (sourceFile, targetFile) ->
                        model.showVerificationProgress(index + 1, total)
                        model.verifyCopy(sourceFile, targetFile.inputStream())
                        // The count rises only after verifyCopy returns. If the third pair throws,
                        // the count stays at 2, and finally deletes targets from the third one on.
                        verifiedCount.element++
                    }
                }
                val currentProgress = model.progressInfo.value
                if (currentProgress != null) {
                    // Sets the done count to the total, so a progress value of (7, 10) becomes
                    // (10, 10).
                    model.progressInfo.postValue(currentProgress.copy(first = currentProgress.second))
                }
                model.showCopyFinished(isMove, sourceList.size)
                onCallBack?.invoke(true)
            }
        } finally {
            // 删除未通过校验的目标文件
            if (model.copySyncUnconfirmed) {
                // With 5 pairs and 3 verified, the last 2 targets are deleted. With a count of 0,
                // every target is deleted.
                copiedFiles.drop(verifiedCount.element).forEach { (_, targetFile) ->
                    runCatching { targetFile.delete() }
                }
            }

            model.finishCopyState()
        }
    }
}
