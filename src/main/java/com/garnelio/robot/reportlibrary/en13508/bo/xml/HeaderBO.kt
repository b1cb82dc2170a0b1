/*
 * Holds two nullable header strings, tagged through BmwXmlProperty with local names A2 and A6 at
 * orders 0 and 1.
 */
package com.garnelio.robot.reportlibrary.en13508.bo.xml

import com.garnelio.robot.reportlibrary.model.annotation.BmwXmlProperty

class HeaderBO {
	@BmwXmlProperty(localName = "A2", order = 0)
	var lang: String? = null

	@BmwXmlProperty(localName = "A6", order = 1)
	var version: String? = null
}
