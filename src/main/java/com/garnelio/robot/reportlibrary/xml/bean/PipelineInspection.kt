/*
 * Root of a pipe inspection record, pairing the pipe defect list with the pipe header sections.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class PipelineInspection {
    @JacksonXmlProperty(localName = "defectInfoList")
    var defectInfoList: PipeDefectInfoList? = null
    @JacksonXmlProperty(localName = "headerInfo")
    var headerInfo: PipeHeaderInfo? = null
}
