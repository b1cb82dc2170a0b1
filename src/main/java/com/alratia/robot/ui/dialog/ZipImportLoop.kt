package com.alratia.robot.ui.dialog

import android.net.Uri
import com.alratia.robot.utils.InspectionPackageImporter
import java.util.concurrent.CancellationException

/**
 * Opens each chosen ZIP package, collecting the error messages of the ones that fail.
 */
suspend fun zipImportLoop(errors: MutableList<String>, uris: List<Uri>?, dialog: InspectionImportDialog) {
    uris!!.forEach { zip ->
        try {
            dialog.candidates.add(InspectionPackageImporter.openZip(dialog.appContext, zip))
        } catch (cancelled: CancellationException) {
            // Rethrow cancellation so the coroutine stops instead of counting it as a failed
            // package.
            throw cancelled
        } catch (error: Exception) {
            // A failure without a message still adds an entry, keeping one entry per failed
            // package.
            errors += error.message.orEmpty()
        }
    }
}
