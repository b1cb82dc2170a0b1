/*
 * Wrapper bean holding the list of inspection records under analyzerData.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class InspectionInformationList {

    /**
     * The wrapper and the items share one name, which produces nested inspectionInformation
     * elements with one inner element per record.
     */
    @JacksonXmlElementWrapper(localName = "inspectionInformation", useWrapping = true)
    @JacksonXmlProperty(localName = "inspectionInformation")
    var inspectionInformation: List<InspectionInformation>? = null
}
