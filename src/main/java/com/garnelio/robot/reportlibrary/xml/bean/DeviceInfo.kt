/*
 * Bean describing the inspection device by its camera parameters, model and speed.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class DeviceInfo {

    @JacksonXmlProperty(localName = "cameraParameters")
    var cameraParameters: String? = null

    @JacksonXmlProperty(localName = "model")
    var model: String? = null

    /**
     * Speed is text rather than a number, so no numeric check is applied to it.
     */
    @JacksonXmlProperty(localName = "speed")
    var speed: String? = null
}
