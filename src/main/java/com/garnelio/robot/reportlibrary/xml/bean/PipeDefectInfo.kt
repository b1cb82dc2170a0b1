/*
 * Pipe defect entry: the shared defect fields plus a longitudinal position stored as an exact
 * BigDecimal.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import java.math.BigDecimal

class PipeDefectInfo: DefectInfo() {
    @JacksonXmlProperty(localName = "longitudinalLocation")
    var longitudinalLocation: BigDecimal? = null
}
