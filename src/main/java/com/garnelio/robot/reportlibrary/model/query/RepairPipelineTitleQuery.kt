/*
 * Holds project and video IDs plus string values; inspection type defaults to pipeline.
 */
package com.garnelio.robot.reportlibrary.model.query

class RepairPipelineTitleQuery {
    var projectId: String? = null
    var videoId: String? = null
    var inspectionType: String? = "pipeline"
    var forceNewVideoId: Boolean = false
    var values: Map<String, String> = mapOf()
}
