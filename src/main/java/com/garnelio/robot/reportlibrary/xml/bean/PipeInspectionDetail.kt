/*
 * Shared inspection detail plus the longitudinal reference point that applies along a pipe.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class PipeInspectionDetail: InspectionDetail() {
    @JacksonXmlProperty(localName = "longitudinalReferencePoint")
    var longitudinalReferencePoint: String? = null
}
