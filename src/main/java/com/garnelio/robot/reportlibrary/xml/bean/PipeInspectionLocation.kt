/*
 * Extends the shared inspection location with the pipe's two end nodes, each given as a reference
 * and a coordinate, plus the inspection direction between them.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class PipeInspectionLocation:InspectionLocation() {
    /**
     * Stored as plain text; no values are checked here.
     */
    @JacksonXmlProperty(localName = "directionOfInspection")
    var directionOfInspection: String? = null
    @JacksonXmlProperty(localName = "finishNodeCoordinate")
    var finishNodeCoordinate: String? = null
    @JacksonXmlProperty(localName = "finishNodeReference")
    var finishNodeReference: String? = null
    @JacksonXmlProperty(localName = "startNodeCoordinate")
    var startNodeCoordinate: String? = null
    @JacksonXmlProperty(localName = "startNodeReference")
    var startNodeReference: String? = null
}
