/*
 * Adds a FileStorage record to a DefectImageAttach.
 */
package com.garnelio.robot.reportlibrary.en13508.bo

import com.garnelio.robot.reportlibrary.model.DefectImageAttach
import com.garnelio.robot.reportlibrary.model.FileStorage

class DefectImageAttachBO : DefectImageAttach() {
    var fileStorage: FileStorage? = null


    /**
     * Shows only fileStorage and leaves inherited fields out of the text.
     */
    override fun toString(): String {
        return "DefectImageAttachBO{" +
            "fileStorage=" + fileStorage +
            '}'
    }
}
