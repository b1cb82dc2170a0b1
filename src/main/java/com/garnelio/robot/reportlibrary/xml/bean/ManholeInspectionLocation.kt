/*
 * Adds manhole node identification to the shared inspection location: node reference, type and
 * coordinate, the sewer system name and the cover level.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import java.math.BigDecimal

class ManholeInspectionLocation: InspectionLocation() {
    /**
     * BigDecimal so the level keeps its exact decimal text.
     */
    @JacksonXmlProperty(localName = "coverLevel")
    var coverLevel: BigDecimal? = null
    @JacksonXmlProperty(localName = "nameOfSewerSystem")
    var nameOfSewerSystem: String? = null
    @JacksonXmlProperty(localName = "nodeCoordinate")
    var nodeCoordinate: String? = null
    @JacksonXmlProperty(localName = "nodeReference")
    var nodeReference: String? = null
    @JacksonXmlProperty(localName = "nodeType")
    var nodeType: String? = null
}
