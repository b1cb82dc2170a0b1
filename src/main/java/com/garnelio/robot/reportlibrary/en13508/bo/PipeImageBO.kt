/*
 * Groups the values for one image with a list of PipeImageDetailBO entries. The list also starts
 * null, so callers must create it before adding entries.
 */
package com.garnelio.robot.reportlibrary.en13508.bo

import java.math.BigDecimal

class PipeImageBO {
    var startingMh: String? = null
    var endingMh: String? = null
    var inspectionDirection: String? = null
    var imageName: String? = null
    var pipeLength: BigDecimal? = null
    var defectList: MutableList<PipeImageDetailBO>? = null

    /**
     * defectList is printed through the list's own toString, which calls
     * PipeImageDetailBO.toString for each entry.
     */
    override fun toString(): String {
        return "PipeImageBO{" +
                "startingMh='$startingMh', " +
                "endingMh='$endingMh', " +
                "inspectionDirection='$inspectionDirection', " +
                "imageName='$imageName', " +
                "pipeLength=$pipeLength, " +
                "defectList=$defectList" +
                "}"
    }
}
