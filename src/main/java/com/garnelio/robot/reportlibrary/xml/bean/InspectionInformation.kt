/*
 * One inspection record that groups device, sensor and video data with manhole and pipeline
 * inspection sections, plus a type string.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class InspectionInformation {

    @JacksonXmlProperty(localName = "deviceInfo")
    var deviceInfo: DeviceInfo? = null

    /**
     * Nothing ties inspectionType to which inspection section is filled; both sections may be set,
     * or both may be null.
     */
    @JacksonXmlProperty(localName = "inspectionType")
    var inspectionType: String? = null

    @JacksonXmlProperty(localName = "manholeInspection")
    var manholeInspection: ManholeInspection? = null

    @JacksonXmlProperty(localName = "pipelineInspection")
    var pipelineInspection: PipelineInspection? = null

    @JacksonXmlProperty(localName = "sensorInfo")
    var sensorInfo: SensorInfo? = null

    @JacksonXmlProperty(localName = "videoDataInfor")
    var videoDataInfor: VideoDataInfor? = null
}
