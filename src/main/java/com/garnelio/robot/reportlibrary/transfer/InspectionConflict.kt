package com.garnelio.robot.reportlibrary.transfer

/**
 * Strategy for imported items that collide with existing ids.
 */
enum class InspectionConflict {
    /**
     * Only the names are defined here. Any behavior for each strategy lives with whatever reads
     * the value.
     */
    SKIP,

    RENAME,

    OVERWRITE,
}
