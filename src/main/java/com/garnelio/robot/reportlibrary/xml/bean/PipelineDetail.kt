/*
 * Holds the physical and administrative attributes of one pipeline run for Jackson XML binding,
 * with one element per property under a matching name and every value null until read.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import java.math.BigDecimal

class PipelineDetail {
    @JacksonXmlProperty(localName = "cleaning")
    var cleaning: String? = null
    /**
     * Depths at each end and the dimensions below are BigDecimal, so their decimal text is kept
     * exactly instead of being rounded into a double.
     */
    @JacksonXmlProperty(localName = "depthAtFinishNode")
    var depthAtFinishNode: BigDecimal? = null
    @JacksonXmlProperty(localName = "depthAtStartNode")
    var depthAtStartNode: BigDecimal? = null
    @JacksonXmlProperty(localName = "height")
    var height: BigDecimal? = null
    @JacksonXmlProperty(localName = "liningMaterial")
    var liningMaterial: String? = null
    @JacksonXmlProperty(localName = "liningType")
    var liningType: String? = null
    @JacksonXmlProperty(localName = "material")
    var material: String? = null
    /**
     * pipeLength and pipeUnitLength are independent elements; nothing here derives one from the
     * other.
     */
    @JacksonXmlProperty(localName = "pipeLength")
    var pipeLength: BigDecimal? = null
    @JacksonXmlProperty(localName = "pipeUnitLength")
    var pipeUnitLength: BigDecimal? = null
    @JacksonXmlProperty(localName = "pipelineReference")
    var pipelineReference: String? = null
    @JacksonXmlProperty(localName = "shape")
    var shape: String? = null
    @JacksonXmlProperty(localName = "strategic")
    var strategic: String? = null
    @JacksonXmlProperty(localName = "typeOfDrainOrSewer")
    var typeOfDrainOrSewer: String? = null
    @JacksonXmlProperty(localName = "useOfDrainOrSewer")
    var useOfDrainOrSewer: String? = null
    @JacksonXmlProperty(localName = "width")
    var width: BigDecimal? = null
    /**
     * Text rather than a number, so any year value is stored as written.
     */
    @JacksonXmlProperty(localName = "yearCameIntoOperation")
    var yearCameIntoOperation: String? = null
}
