/*
 * Pairs a standard id with a country id and a creation time, all nullable; it has no superclass,
 * and toString prints unset values as null.
 */
package com.garnelio.robot.reportlibrary.model

import java.time.LocalDateTime

class StandardMapCountry {
    var id: Int? = null;
    var standardId: Int? = null;
    var countryId: Int? = null;
    var createTime: LocalDateTime? = null;

    override fun toString(): String {
        return "StandardMapCountry{" +
                "id=" + id +
                ", standardId=" + standardId +
                ", countryId=" + countryId +
                ", createTime=" + createTime +
                '}';
    }
}
