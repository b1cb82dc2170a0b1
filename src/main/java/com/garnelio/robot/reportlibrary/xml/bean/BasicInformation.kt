/*
 * Bean for the basicInformation section, holding the export operator, export time and version.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class BasicInformation {

    @JacksonXmlProperty(localName = "exportOperatorInfo")
    var exportOperatorInfo: ExportOperatorInfo? = null

    /**
     * Kept as a String, so the mapper's date settings never touch it.
     */
    @JacksonXmlProperty(localName = "exportTime")
    var exportTime: String? = null

    @JacksonXmlProperty(localName = "version")
    var version: String? = null
}
