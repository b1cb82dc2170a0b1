package com.alratia.robot.ui.dialog

import android.content.Context
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentManager
import com.alratia.robot.utils.InspectionPackageImporter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.withContext

/**
 * Cancels the running job, cleans up every candidate and then reports the
 * finished import on the main thread.
 */
suspend fun releaseCleanup(running: Job?, dialog: InspectionImportDialog, app: Context?, manager: FragmentManager) {
    // Wait for the job to finish so nothing adds to or uses candidates while they are cleaned up.
    running?.cancelAndJoin()
    // runCatching keeps one failed cleanup from skipping the rest or the finish result.
    dialog.candidates.forEach { candidate -> runCatching { InspectionPackageImporter.cleanup(app!!, candidate) } }
    withContext(Dispatchers.Main) { manager.setFragmentResult("inspection_import_finished", bundleOf()) }
}
