/*
 * Top-level object for the XML document, a DATA root element in a namespace. It holds a header
 * under ZA followed by a list of title information under ZB, with order values 0 and 1 setting
 * that sequence.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.bo.xml

import com.garnelio.robot.reportlibrary.model.annotation.BmwXmlProperty
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

/**
 * NON_NULL makes Jackson skip null properties when writing, so a RootBO whose titleInformationList
 * is null produces no element for it.
 */
@JacksonXmlRootElement(localName = "DATA", namespace = "http://example.com/doc")
@JsonInclude(JsonInclude.Include.NON_NULL)
class RootBO {
    /**
     * Null unless set; order 0 places it before the title list.
     */
    @BmwXmlProperty(localName = "ZA", order=0)
    var headerBO: HeaderBO? = null
    /**
     * Grouping of information for data exchange
     */
    @BmwXmlProperty(localName = "ZB", order=1)
    var titleInformationList: MutableList<TitleInformationXmlBO>? = null
}
