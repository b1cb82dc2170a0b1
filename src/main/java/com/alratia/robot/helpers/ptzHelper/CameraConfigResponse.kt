/*
 * Result of CameraConfigJsonParser; roadway is null when neither "params" nor its "table" holds a
 * "roadway" object.
 */
package com.alratia.robot.helpers.ptzHelper

data class CameraConfigResponse(
    val id: Int,
    val session: Long,
    val result: Boolean,
    val scene: String,
    val roadway: RoadwayConfig?,
)
