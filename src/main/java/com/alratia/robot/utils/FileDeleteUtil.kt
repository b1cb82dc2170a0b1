/*
 * Deletes a batch of files and directory trees bottom-up and reports progress across the whole
 * batch. The public entry drops targets that do not exist and counts every file and directory in
 * the remaining trees. It then walks each tree, deleting children before their parent. Each
 * visited item advances one shared counter, so the percent rises across all targets and reaches
 * 100 at the last item. The result is false if any item still exists after its delete attempt.
 */
package com.alratia.robot.utils

import java.io.File

object FileDeleteUtil {

    data class DeleteProgress(
        val current: Int,
        val total: Int,
        val percent: Int,
        val currentPath: String
    )

    fun deleteFilesWithUnifiedProgress(
        targets: List<File>,
        onProgress: ((DeleteProgress) -> Unit)? = null
    ): Boolean {
        val filteredTargets = targets.filter { it.exists() }
        /**
         * With nothing to delete, one 100% event with zero counts and an empty path is sent, and
         * the call succeeds.
         */
        if (filteredTargets.isEmpty()) {
            onProgress?.invoke(
                DeleteProgress(
                    current = 0,
                    total = 0,
                    percent = 100,
                    currentPath = ""
                )
            )
            return true
        }
        /**
         * Roots are counted too, so a directory holding two files adds 3.
         */
        var totalItems = 0
        filteredTargets.forEach { target ->
            totalItems += countItemsIncludingRoot(target)
        }
        val state = DeleteState()

        filteredTargets.forEach { target ->
            deleteRecursivelyIncludingRoot(
                target = target,
                totalItems = totalItems,
                state = state,
                onProgress = onProgress
            )
        }
        return state.success
    }

    private fun deleteRecursivelyIncludingRoot(
        target: File,
        totalItems: Int,
        state: DeleteState,
        onProgress: ((DeleteProgress) -> Unit)?
    ) {
        // An item that vanished after counting still advances progress, so current can still reach
        // the total.
        if (!target.exists()) {
            notifyProgress(state, totalItems, onProgress, target)
            return
        }
        if (target.isDirectory) {
            // If listing fails or returns null, the children are skipped. The delete below then
            // fails on a non-empty directory and marks the batch failed.
            val children = runCatching { target.listFiles() }
                .onFailure { it.printStackTrace() }
                .getOrNull()
            children?.forEach { child ->
                deleteRecursivelyIncludingRoot(
                    target = child,
                    totalItems = totalItems,
                    state = state,
                    onProgress = onProgress
                )
            }
        }
        val deleted = runCatching { target.delete() }
            .onFailure { it.printStackTrace() }
            .getOrDefault(false)
        // A false delete counts as a failure only if the item is still there, so an item already
        // removed elsewhere does not fail the batch.
        if (!deleted && target.exists()) {
            state.success = false
        }
        notifyProgress(state, totalItems, onProgress, target)
    }

    private fun countItemsIncludingRoot(target: File): Int {
        if (!target.exists()) {
            return 0
        }
        if (target.isFile) {
            return 1
        }
        var count = 1
        val children = runCatching { target.listFiles() }
            .onFailure { it.printStackTrace() }
            .getOrNull()
        children?.forEach { child ->
            count += countItemsIncludingRoot(child)
        }
        return count
    }

    private fun notifyProgress(
        state: DeleteState,
        totalItems: Int,
        onProgress: ((DeleteProgress) -> Unit)?,
        target: File
    ) {
        // For example, the 3rd of 7 items gives 300 / 7 = 42. If items appeared after counting,
        // current can pass the total, and coerceIn caps the percent at 100.
        state.current++
        val percent = if (totalItems <= 0) {
            100
        } else {
            ((state.current * 100) / totalItems).coerceIn(0, 100)
        }
        onProgress?.invoke(
            DeleteProgress(
                current = state.current,
                total = totalItems,
                percent = percent,
                currentPath = target.absolutePath
            )
        )
    }

    // Shared across all targets so progress and the overall result span the whole batch.
    private class DeleteState(
        var current: Int = 0,
        var success: Boolean = true
    )
}
