/*
 * Bean identifying who exported the data by account email and name, operator id and organization
 * unit, all nullable strings that map one-to-one to child elements of the same name.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class ExportOperatorInfo {

    @JacksonXmlProperty(localName = "accountEmail")
    var accountEmail: String? = null

    @JacksonXmlProperty(localName = "accountName")
    var accountName: String? = null

    @JacksonXmlProperty(localName = "exportOperatorId")
    var exportOperatorId: String? = null

    @JacksonXmlProperty(localName = "organizationUnit")
    var organizationUnit: String? = null
}
