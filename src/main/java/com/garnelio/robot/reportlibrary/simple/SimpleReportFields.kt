package com.garnelio.robot.reportlibrary.simple

/**
 * Field keys used by the Simple report layout.
 *
 * @deprecated Use [FormFields]
 */
@Deprecated("Use FormFields")
object SimpleReportFields {
    /**
     * These strings are the literal field keys. Changing a value changes the key itself, not just
     * the constant's name.
     */
    const val START_ALTITUDE = "startAltitude"
    const val START_DISTANCE = "startDistance"
    const val FINISH_DISTANCE = "finishDistance"
    const val FINISH_ALTITUDE = "finishAltitude"
    const val POSITION_COMMENT = "positionComment"
    const val PROJECT_MANAGER = "projectManager"
    const val REFERENCE = "reference"
    const val FREE_TEXT = "freeText"
}
