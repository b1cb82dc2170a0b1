/*
 * Acts as a global mutable store for on-screen-display state: record task info, GPS coordinates,
 * crawler and cable telemetry, pose angles, OSD text vectors and the custom-list text used before,
 * during and after recording. Other code reads and writes these fields directly, with no accessors
 * or change notification.
 */
package com.alratia.robot.common

import com.alratia.robot.model.RecordTaskInfo
import com.alratia.robot.utils.camera.OsdModelType
import java.util.Vector

class OsdEngin{
    companion object {

        var recordTaskInfo: RecordTaskInfo? = null

        var appOnResume = true

        var authorState: Int = 1

        var gpsSwitch = false

        var latitude: Double = -1.0

        var longitude: Double = -1.0
        var recordState: Int = 0

        var playState: Int = 0

        var pipeLength: Float = 1.0f

        var cableDistance: Float = 0f

        var crawlerSpeed: Float = 0f

        var recordEndingTime: Int = 0
        var recordFilePath: String? = null

        var poseSlope: Float = 0f
        var posePitch: Float = 0f
        var poseRoll: Float = 0f
        var poseCourse: Float = 0f
        /**
         * Vector methods are synchronized, but each reference is a nullable var that can be
         * replaced outright.
         */
        var osdAdditionalInfo: Vector<String>? = Vector<String>()
        var osdHeadStrArr: Vector<String>? = Vector<String>();
        var osdNormalStrArr: Vector<String>? = Vector<String>()

        var osdModel: OsdModelType = OsdModelType.CustomeModel
        /**
         * Each custom list starts as the text "[]", one slot per recording phase.
         */
        var osdCustomListData10SBefore: String? = "[]"
        var osdCustomListData10SAfter: String? = "[]"
        var osdCustomListDataNoRecord: String? = "[]"
        var osdCustomListDataAdditional: String? = "[]"
        var osdCustomListDataRecordEnd: String? = "[]"

        var recordHeadTime: Int = 9;


    }
}
