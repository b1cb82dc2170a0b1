package com.garnelio.robot.reportlibrary.en13508.pl.biz

import com.garnelio.robot.reportlibrary.model.Video
import com.garnelio.robot.reportlibrary.model.enums.DeleteEnum

/**
 * Inserts a missing video, restores a video not marked as normal, keeps the rest.
 */
internal fun Video?.resolveCompatibleVideoPersistence(): CompatibleVideoPersistence {
    return when {
        this == null -> CompatibleVideoPersistence.INSERT
        // Any deleted value other than NORMAL counts as removed, so the video is restored rather
        // than inserted again.
        this.deleted != DeleteEnum.NORMAL.value -> CompatibleVideoPersistence.RESTORE
        else -> CompatibleVideoPersistence.KEEP
    }
}
