/*
 * Jackson writes this as the namespaced DATA root element, holding a header and then a list of
 * title records.
 */
package com.garnelio.robot.reportlibrary.en13508.bo.xml

import com.garnelio.robot.reportlibrary.model.annotation.BmwXmlProperty
import com.fasterxml.jackson.annotation.JsonInclude
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement

@JacksonXmlRootElement(localName = "DATA", namespace = "http://example.com/doc")
@JsonInclude(JsonInclude.Include.NON_NULL)
class RootBO {
	@BmwXmlProperty(localName = "ZA", order = 0)
	var headerBO: HeaderBO? = null

	/**
	 * Under NON_NULL a null list is left out, but an empty list is still written.
	 */
	@BmwXmlProperty(localName = "ZB", order = 1)
	var titleInformationList: MutableList<TitleInformationXmlBO>? = null
}
