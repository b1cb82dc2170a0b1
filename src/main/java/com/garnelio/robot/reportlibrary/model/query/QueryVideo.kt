package com.garnelio.robot.reportlibrary.model.query

/**
 * The Query object for videos.
 */
class QueryVideo : Page() {
    /**
     * Video ID
     */
    var videoId: String? = null

    /**
     * Project ID
     */
    var projectId: String? = null

    // Video name
    var videoName: String? = null
}
