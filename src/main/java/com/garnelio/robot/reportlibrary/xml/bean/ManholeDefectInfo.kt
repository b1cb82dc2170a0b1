/*
 * Defect entry for manholes that keeps every DefectInfo field and adds a descriptive location and
 * a vertical location.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import java.math.BigDecimal

class ManholeDefectInfo : DefectInfo() {

    @JacksonXmlProperty(localName = "descriptiveLocation")
    var descriptiveLocation: String? = null

    /**
     * Parsed as an exact decimal; non-numeric text makes deserialization fail.
     */
    @JacksonXmlProperty(localName = "verticalLocation")
    var verticalLocation: BigDecimal? = null
}
