/*
 * Root bean of the XML document, written as the analyzerData element that holds the basic,
 * inspection-list and project sections.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

/**
 * Null sections are left out of the output; the nested bean classes carry no such annotation.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JacksonXmlRootElement(localName = "analyzerData")
class AnalyzerData {

    @JacksonXmlProperty(localName = "basicInformation")
    var basicInformation: BasicInformation? = null

    @JacksonXmlProperty(localName = "inspectionInformationList")
    var inspectionInformationList: InspectionInformationList? = null

    @JacksonXmlProperty(localName = "projectInformation")
    var projectInformation: ProjectInformation? = null
}
