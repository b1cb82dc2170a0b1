/*
 * Wrapper bean holding a list of DefectInfo entries.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class DefectInfoList {

    /**
     * The wrapper and the items share one name, which gives nested defectInfo elements with one
     * inner element per entry.
     */
    @JacksonXmlElementWrapper(localName = "defectInfo", useWrapping = true)
    @JacksonXmlProperty(localName = "defectInfo")
    var defectInfo: List<DefectInfo>? = null
}
