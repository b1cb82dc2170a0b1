/*
 * Holds one sensor sample mapped by Jackson from XML. Every value, including the times and angles,
 * stays an unparsed nullable string, so callers must convert it and handle null.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class RecordData {
    @JacksonXmlProperty(localName = "videoTime")
    var videoTime: String? = null

    @JacksonXmlProperty(localName = "rollAngle")
    var rollAngle: String? = null

    @JacksonXmlProperty(localName = "currentTime")
    var currentTime: String? = null

    @JacksonXmlProperty(localName = "distance")
    var distance: String? = null

    @JacksonXmlProperty(localName = "angle")
    var angle: String? = null

    @JacksonXmlProperty(localName = "courseAngle")
    var courseAngle: String? = null
}
