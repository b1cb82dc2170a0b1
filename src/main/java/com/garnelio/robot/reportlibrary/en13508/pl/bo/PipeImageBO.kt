/*
 * Mutable holder for one pipe image record, which carries its defect entries as a list of
 * PipeImageDetailBO; every field starts null.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.bo

import java.math.BigDecimal

class PipeImageBO {

    var startingMh: String? = null

    var endingMh: String? = null

    var inspectionDirection: String? = null

    var imageName: String? = null

    var pipeLength: BigDecimal? = null

    var defectList: List<PipeImageDetailBO>? = null

    override fun toString(): String {
        // A null defectList prints as null; otherwise List.toString prints each entry through its
        // own toString.
        return "PipeImageBO{" +
                "startingMh='" + startingMh + '\'' +
                ", endingMh='" + endingMh + '\'' +
                ", inspectionDirection='" + inspectionDirection + '\'' +
                ", imageName='" + imageName + '\'' +
                ", pipeLength=" + pipeLength +
                ", defectList=" + defectList +
                '}'
    }
}
