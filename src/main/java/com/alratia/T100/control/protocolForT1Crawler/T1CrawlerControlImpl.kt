/*
 * Extends MyCrawlerControlImpl with one Int setter for each light power value. It covers the
 * front, back, PTZ and plus lights, each with a drive frequency, a minimum and a maximum.
 */
package com.alratia.T100.control.protocolForT1Crawler

import com.alratia.T100.control.helper.MyCrawlerControlImpl

interface T1CrawlerControlImpl : MyCrawlerControlImpl {

    /**
     * 设置补光灯驱动频率
     */
    fun lightFrontPowerTs(power: Int)

    fun lightBackPowerTs(power: Int)

    fun lightPtzPowerTs(power: Int)

    fun lightPlusPowerTs(power: Int)

    /**
     * The Min and Max setters take the lower and upper power limit for each light.
     */
    fun lightPowerFrontMin(power: Int)

    fun lightPowerFrontMax(power: Int)

    fun lightPowerBackMin(power: Int)

    fun lightPowerBackMax(power: Int)

    fun lightPowerPtzMin(power: Int)

    fun lightPowerPtzMax(power: Int)

    fun lightPowerPlusMin(power: Int)

    fun lightPowerPlusMax(power: Int)
}
