/*
 * Common defect fields, read and written as plain strings with one element per property; the class
 * is open so ManholeDefectInfo can add manhole-only fields on top.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

open class DefectInfo {

    /**
     * Every property is nullable and starts as null, so a missing element leaves it null after
     * reading.
     */
    @JacksonXmlProperty(localName = "characterisation1")
    var characterisation1: String? = null

    @JacksonXmlProperty(localName = "characterisation2")
    var characterisation2: String? = null

    @JacksonXmlProperty(localName = "circumferentialLocation1")
    var circumferentialLocation1: String? = null

    @JacksonXmlProperty(localName = "circumferentialLocation2")
    var circumferentialLocation2: String? = null

    @JacksonXmlProperty(localName = "continuousDefectCode")
    var continuousDefectCode: String? = null

    @JacksonXmlProperty(localName = "joint")
    var joint: String? = null

    @JacksonXmlProperty(localName = "mainCode")
    var mainCode: String? = null

    @JacksonXmlProperty(localName = "photographReference")
    var photographReference: String? = null

    /**
     * Quantification values stay as String here, so their text passes through unparsed, unlike the
     * BigDecimal verticalLocation in ManholeDefectInfo.
     */
    @JacksonXmlProperty(localName = "quantification1")
    var quantification1: String? = null

    @JacksonXmlProperty(localName = "quantification2")
    var quantification2: String? = null

    @JacksonXmlProperty(localName = "remark")
    var remark: String? = null

    @JacksonXmlProperty(localName = "videoLocationReference")
    var videoLocationReference: String? = null
}
