/*
 * Holds one defect observation as fourteen nullable fields tagged with BmwXmlProperty element
 * names A through N, with the order values following the alphabet from 0 to 13. Every field except
 * position is a String, so codes and quantities are stored as text without parsing.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.bo.xml

import com.garnelio.robot.reportlibrary.model.annotation.BmwXmlProperty

import java.math.BigDecimal

class XmlDefectInfoBO {

    /**
     * Letters and orders move in step here and below, so a field inserted in between would shift
     * every later order.
     */
    @BmwXmlProperty(localName="A", order = 0)
    var mainCode: String? = null

    @BmwXmlProperty(localName="B", order = 1)
    var characterisationFirst: String? = null

    @BmwXmlProperty(localName="C", order = 2)
    var characterisationSecond: String? = null

    @BmwXmlProperty(localName="D", order = 3)
    var quantificationFirst: String? = null

    @BmwXmlProperty(localName="E", order = 4)
    var quantificationSecond: String? = null

    @BmwXmlProperty(localName="F", order = 5)
    var remark: String? = null

    @BmwXmlProperty(localName="G", order = 6)
    var circumferentialLocationFirst: String? = null

    @BmwXmlProperty(localName="H", order = 7)
    var circumferentialLocationSecond: String? = null

    /**
     * The only numeric field; BigDecimal keeps the scale it was given, so 3.0 and 3.00 stay
     * distinct.
     */
    @BmwXmlProperty(localName="I", order = 8)
    var position: BigDecimal? = null

    @BmwXmlProperty(localName="J", order = 9)
    var continuousDefectCode: String? = null

    @BmwXmlProperty(localName="K", order = 10)
    var joint: String? = null

    @BmwXmlProperty(localName="L", order = 11)
    var location: String? = null

    @BmwXmlProperty(localName="M", order = 12)
    var photoRef: String? = null

    @BmwXmlProperty(localName="N", order = 13)
    var videoRef: String? = null
}
