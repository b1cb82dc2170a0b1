package com.garnelio.robot.reportlibrary.model.query

/**
 * The type Add defect form query.
 */
class AddDefectFormQuery : DefectFormQuery() {
    /**
     * Video ID
     */
    var videoId: String? = null

    /**
     * Image ID
     */
    var imageId: String? = null
}
