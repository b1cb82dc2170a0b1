/*
 * Wraps the pipe defect list of one inspection.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class PipeDefectInfoList {
    @JacksonXmlProperty(localName = "defectInfo")
    @JacksonXmlElementWrapper(useWrapping = true, localName = "defectInfo")
    var defectInfo: List<PipeDefectInfo>? = null
}
