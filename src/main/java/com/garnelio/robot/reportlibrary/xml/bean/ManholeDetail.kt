/*
 * Holds the descriptive attributes of one manhole for Jackson XML data binding, with one child
 * element per property whose element name matches the property name. Each property starts as null,
 * so an element absent from the input stays null after reading.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import java.math.BigDecimal

class ManholeDetail {
    /**
     * Measurements are BigDecimal so Jackson keeps the decimal text exactly; for example 1.20
     * stays 1.20 with two decimal places instead of becoming a binary double.
     */
    @JacksonXmlProperty(localName = "arucoDistance")
    var arucoDistance: BigDecimal? = null
    @JacksonXmlProperty(localName = "breadthOfAccess")
    var breadthOfAccess: BigDecimal? = null
    @JacksonXmlProperty(localName = "breadthOfCover")
    var breadthOfCover: BigDecimal? = null
    @JacksonXmlProperty(localName = "chamberUnitLength")
    var chamberUnitLength: BigDecimal? = null
    @JacksonXmlProperty(localName = "cleaning")
    var cleaning: String? = null
    @JacksonXmlProperty(localName = "depthOfManhole")
    var depthOfManhole: BigDecimal? = null
    @JacksonXmlProperty(localName = "material")
    var material: String? = null
    @JacksonXmlProperty(localName = "materialOfCover")
    var materialOfCover: String? = null
    @JacksonXmlProperty(localName = "materialOfSteps")
    var materialOfSteps: String? = null
    @JacksonXmlProperty(localName = "shapeOfAccess")
    var shapeOfAccess: String? = null
    @JacksonXmlProperty(localName = "shapeOfCover")
    var shapeOfCover: String? = null
    @JacksonXmlProperty(localName = "strategic")
    var strategic: String? = null
    @JacksonXmlProperty(localName = "typeOfSteps")
    var typeOfSteps: String? = null
    @JacksonXmlProperty(localName = "useOfDrainOrSewer")
    var useOfDrainOrSewer: String? = null
    @JacksonXmlProperty(localName = "widthOfAccess")
    var widthOfAccess: BigDecimal? = null
    @JacksonXmlProperty(localName = "widthOfCover")
    var widthOfCover: BigDecimal? = null
    /**
     * Kept as text rather than a number, so whatever the element holds is stored unparsed.
     */
    @JacksonXmlProperty(localName = "yearCameIntoOperation")
    var yearCameIntoOperation: String? = null
}
