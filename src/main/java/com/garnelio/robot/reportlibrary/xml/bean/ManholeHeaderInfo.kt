/*
 * Groups the header sections of a manhole inspection; each section is a nested element bound to
 * its own bean, and any section missing from the input stays null.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class ManholeHeaderInfo {
    @JacksonXmlProperty(localName = "inspectionDetail")
    var inspectionDetail: ManholeInspectionDetail? = null
    @JacksonXmlProperty(localName = "inspectionLocation")
    var inspectionLocation: ManholeInspectionLocation? = null
    @JacksonXmlProperty(localName = "manholeDetail")
    var manholeDetail: ManholeDetail? = null
    @JacksonXmlProperty(localName = "other")
    var other: Other? = null
}
