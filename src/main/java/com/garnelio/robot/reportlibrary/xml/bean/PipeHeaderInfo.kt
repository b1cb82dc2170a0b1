/*
 * Groups the header sections of a pipe inspection, mirroring the manhole header but with pipeline
 * detail in place of manhole detail; absent sections stay null.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class PipeHeaderInfo {
    @JacksonXmlProperty(localName = "inspectionDetail")
    var inspectionDetail: PipeInspectionDetail? = null
    @JacksonXmlProperty(localName = "inspectionLocation")
    var inspectionLocation: PipeInspectionLocation? = null
    @JacksonXmlProperty(localName = "other")
    var other: Other? = null
    @JacksonXmlProperty(localName = "pipelineDetail")
    var pipelineDetail: PipelineDetail? = null
}
