/*
 * Defect image together with the file and child rows parsed with it. saveDefect writes fileStorage
 * first, then defectImageAttachBOList and defectList under the new image id.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.bo

import com.garnelio.robot.reportlibrary.model.DefectImage
import com.garnelio.robot.reportlibrary.model.FileStorage

class DefectImageBO: DefectImage() {
    /**
     * Required by saveDefectImage, whose !! throws when it is null.
     */
    var fileStorage: FileStorage? = null

    var defectImageAttachBOList: MutableList<DefectImageAttachBO>? = null

    var defectList: MutableList<DefectInfoBO>? = null

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object.
     */
    override fun toString(): String {
        return "DefectImageBO{" +
                "fileStorage=" + fileStorage +
                ", defectImageAttachBOList=" + defectImageAttachBOList +
                ", defectList=" + defectList +
                '}'
    }
}
