/*
 * Extends DefectImage with its FileStorage record, its attachment objects and the defects linked
 * to it, so one object carries the whole image entry.
 */
package com.garnelio.robot.reportlibrary.en13508.bo

import com.garnelio.robot.reportlibrary.model.DefectImage
import com.garnelio.robot.reportlibrary.model.FileStorage

class DefectImageBO : DefectImage() {
    var fileStorage: FileStorage? = null

    var defectImageAttachBOList: List<DefectImageAttachBO>? = null

    var defectList: List<DefectInfoBO>? = null


    /**
     * Nested lists print through each element's own toString, so the output grows with the number
     * of attachments and defects.
     */
    override fun toString(): String {
        return "DefectImageBO{" +
            "fileStorage=" + fileStorage +
            ", defectImageAttachBOList=" + defectImageAttachBOList +
            ", defectList=" + defectList +
            '}'
    }
}
