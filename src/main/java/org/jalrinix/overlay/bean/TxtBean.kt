/*
 * Mutable holder for a text's content, color, size and two rate values. It is built empty, leaving
 * null content and zeros, or with all five values at once. The getxRate/setxRate and
 * getyRate/setyRate methods read and write the same xRate and yRate properties.
 */
package org.jalrinix.overlay.bean

class TxtBean {
    constructor()
    constructor(
        content: String?,
        textColor: Int,
        textSize: Int,
        xRate: Double,
        yRate: Double
    ) {
        this.content = content
        this.textColor = textColor
        this.textSize = textSize
        this.xRate = xRate
        this.yRate = yRate
    }

    var content: String? = null

    var textColor = 0

    var textSize = 0

    var xRate = 0.0

    var yRate = 0.0

    fun getxRate(): Double {
        return xRate
    }

    fun setxRate(xRate: Double) {
        this.xRate = xRate
    }

    fun getyRate(): Double {
        return yRate
    }

    fun setyRate(yRate: Double) {
        this.yRate = yRate
    }
}
