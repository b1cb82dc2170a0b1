/*
 * Free-text conditions recorded with either a pipe or a manhole inspection, since both header
 * types reference it; every value, temperature included, is kept as an unparsed string.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class Other {
    @JacksonXmlProperty(localName = "atmosphere")
    var atmosphere: String? = null
    @JacksonXmlProperty(localName = "flowControlMeasures")
    var flowControlMeasures: String? = null
    @JacksonXmlProperty(localName = "generalRemark")
    var generalRemark: String? = null
    @JacksonXmlProperty(localName = "precipitation")
    var precipitation: String? = null
    @JacksonXmlProperty(localName = "temperature")
    var temperature: String? = null
}
