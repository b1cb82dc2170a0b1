/*
 * Holds a project's descriptive fields as nullable strings, plus nested contractor, client and
 * site objects. Jackson binds each field to the XML element named in its annotation, and any
 * element that is absent leaves its field null.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty

class ProjectInformation {
    @JacksonXmlProperty(localName = "projectName")
    var projectName: String? = null

    @JacksonXmlProperty(localName = "projectId")
    var projectId: String? = null

    @JacksonXmlProperty(localName = "country")
    var country: String? = null

    @JacksonXmlProperty(localName = "participants")
    var participants: String? = null

    @JacksonXmlProperty(localName = "projectDate")
    var projectDate: String? = null

    @JacksonXmlProperty(localName = "projectNote")
    var projectNote: String? = null

    @JacksonXmlProperty(localName = "standard")
    var standard: String? = null

    /**
     * Contractor, client and site are read as nested elements, not as text.
     */
    @JacksonXmlProperty(localName = "contractor")
    var contractor: Contractor? = null

    @JacksonXmlProperty(localName = "client")
    var client: Client? = null

    @JacksonXmlProperty(localName = "site")
    var site: Site? = null
}
