/*
 * Same layout as DefectInfoList but typed to ManholeDefectInfo, so reading builds manhole entries
 * that carry their extra fields.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class ManholeDefectInfoList {

    /**
     * The declared element type decides which class Jackson builds for each entry.
     */
    @JacksonXmlElementWrapper(localName = "defectInfo", useWrapping = true)
    @JacksonXmlProperty(localName = "defectInfo")
    var defectInfo: List<ManholeDefectInfo>? = null
}
