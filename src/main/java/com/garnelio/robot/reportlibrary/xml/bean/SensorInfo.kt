/*
 * Wraps the sample list read from a recordDataList element, or null if absent.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class SensorInfo {
    @JacksonXmlProperty(localName = "recordDataList")
    var recordDataList: RecordDataList? = null
}
