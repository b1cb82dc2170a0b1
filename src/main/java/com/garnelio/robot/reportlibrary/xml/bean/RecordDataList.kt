/*
 * Holds the sensor samples for Jackson XML binding.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class RecordDataList {
    /**
     * The wrapper and its items are both named recordData, so each sample sits as an inner
     * recordData element inside an outer one.
     */
    @JacksonXmlElementWrapper(useWrapping = true, localName = "recordData")
    @JacksonXmlProperty(localName = "recordData")
    var recordData: List<RecordData>? = null
}
