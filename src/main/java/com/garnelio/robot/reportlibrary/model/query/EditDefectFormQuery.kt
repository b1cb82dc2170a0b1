package com.garnelio.robot.reportlibrary.model.query

/**
 * The type Edit defect form query.
 */
class EditDefectFormQuery : DefectFormQuery() {
    /**
     * Defect image ID
     */
    var defectImageId: String? = null
}
