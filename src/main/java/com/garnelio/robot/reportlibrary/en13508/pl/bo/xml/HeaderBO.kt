/*
 * Holds the file header's two values, annotated with BmwXmlProperty names A2 and A6 and with
 * orders 0 and 1, which put language before version.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.bo.xml

import com.garnelio.robot.reportlibrary.model.annotation.BmwXmlProperty

class HeaderBO {
    /**
     * file language
     */
    @BmwXmlProperty(localName = "A2", order = 0)
    var lang: String? = null

    /**
     * data exchange format version
     */
    @BmwXmlProperty(localName = "A6", order = 1)
    var version: String? = null
}
