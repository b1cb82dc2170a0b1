/*
 * Extends the shared inspection detail with the two reference points used for manholes; inherited
 * properties bind alongside these two.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class ManholeInspectionDetail: InspectionDetail() {
    @JacksonXmlProperty(localName = "circumferentialReferencePoint")
    var circumferentialReferencePoint: String? = null
    @JacksonXmlProperty(localName = "verticalReferencePoint")
    var verticalReferencePoint: String? = null
}
