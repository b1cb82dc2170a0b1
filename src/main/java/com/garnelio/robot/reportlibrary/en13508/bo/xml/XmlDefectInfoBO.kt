/*
 * Holds one defect observation: a main code, two characterisations, two quantifications, a remark,
 * two circumferential locations, a position, a continuous defect code, a joint, a location, and
 * photo and video references. Every field is nullable and starts as null, and only position is
 * numeric (a BigDecimal); the rest are plain strings.
 */
package com.garnelio.robot.reportlibrary.en13508.bo.xml

import com.garnelio.robot.reportlibrary.model.annotation.BmwXmlProperty

import java.math.BigDecimal

/**
 * Each of the fourteen properties has a BmwXmlProperty with a one-letter local name from A to N
 * and an order from 0 to 13. Letter and order rise together in declaration order, so B always
 * pairs with order 1 and N with order 13.
 */
class XmlDefectInfoBO {
	/**
	 * Main defect code
	 */
	@BmwXmlProperty(localName = "A", order = 0)
	var mainCode: String? = null

	/**
	 * Characterisation 1
	 */
	@BmwXmlProperty(localName = "B", order = 1)
	var characterisationFirst: String? = null

	/**
	 * Characterisation 2
	 */
	@BmwXmlProperty(localName = "C", order = 2)
	var characterisationSecond: String? = null

	/**
	 * Quantification 1
	 */
	@BmwXmlProperty(localName = "D", order = 3)
	var quantificationFirst: String? = null

	/**
	 * Quantification 2
	 */
	@BmwXmlProperty(localName = "E", order = 4)
	var quantificationSecond: String? = null

	/**
	 * remarks
	 */
	@BmwXmlProperty(localName = "F", order = 5)
	var remark: String? = null

	/**
	 * Circumferential location 1
	 */
	@BmwXmlProperty(localName = "G", order = 6)
	var circumferentialLocationFirst: String? = null

	/**
	 * Circumferential location 2
	 */
	@BmwXmlProperty(localName = "H", order = 7)
	var circumferentialLocationSecond: String? = null

	/**
	 * position value
	 */
	@BmwXmlProperty(localName = "I", order = 8)
	var position: BigDecimal? = null

	/**
	 * Continuous defect code
	 */
	@BmwXmlProperty(localName = "J", order = 9)
	var continuousDefectCode: String? = null

	/**
	 * Joint
	 */
	@BmwXmlProperty(localName = "K", order = 10)
	var joint: String? = null

	/**
	 * Location
	 */
	@BmwXmlProperty(localName = "L", order = 11)
	var location: String? = null

	/**
	 * Picture reference
	 */
	@BmwXmlProperty(localName = "M", order = 12)
	var photoRef: String? = null

	/**
	 * Video reference
	 */
	@BmwXmlProperty(localName = "N", order = 13)
	var videoRef: String? = null
}
