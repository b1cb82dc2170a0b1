package com.garnelio.robot.reportlibrary.en13508.pl.bo

import com.garnelio.robot.reportlibrary.model.DefectImageAttach
import com.garnelio.robot.reportlibrary.model.FileStorage

class DefectImageAttachBO: DefectImageAttach() {
    var fileStorage: FileStorage? = null

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object.
     */
    override fun toString(): String {
        // Only fileStorage is printed; DefectImageAttach fields are left out because
        // super.toString() is not called.
        return "DefectImageAttachBO{" +
                "fileStorage=" + fileStorage +
                '}'
    }
}
