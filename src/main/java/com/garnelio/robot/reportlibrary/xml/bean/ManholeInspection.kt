/*
 * Root of a manhole inspection record, pairing the defect list with the header sections as nested
 * elements.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class ManholeInspection {
    @JacksonXmlProperty(localName = "defectInfoList")
    var defectInfoList: ManholeDefectInfoList? = null
    @JacksonXmlProperty(localName = "headerInfo")
    var headerInfo: ManholeHeaderInfo? = null
}
