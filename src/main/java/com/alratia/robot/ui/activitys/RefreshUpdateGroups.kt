package com.alratia.robot.ui.activitys

import com.alratia.robot.utils.BinCandidate
import com.alratia.robot.utils.SoftwareApkCandidates

/**
 * Rebuilds the update groups from the found APK and bin candidates.
 */
internal fun UpdateActivity.refreshUpdateGroups(
        apkCandidates: SoftwareApkCandidates,
        binList: List<BinCandidate>,
    ) {
    // Skipped once the activity is finishing or its binding is gone, so no views are touched.
    if (isFinishing || binding == null) return

    // Missing APK candidates become empty paths. Each bin gives its path, a "prefix  fileName"
    // label and its prefix, all in list order.
    initUpdateGroups(
        apkCandidates.hmx?.apkPath.orEmpty(),
        apkCandidates.inputMethod?.apkPath.orEmpty(),
        binList.map { it.binPath },
        binList.map { "${it.prefix}  ${it.fileName}" },
        binList.map { it.prefix },
    )

}
