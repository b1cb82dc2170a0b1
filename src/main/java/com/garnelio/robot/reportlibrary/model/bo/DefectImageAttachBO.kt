/*
 * Extends DefectImageAttach with one nullable FileStorage reference, a public Java field; toString
 * prints only that reference.
 */
package com.garnelio.robot.reportlibrary.model.bo

import com.garnelio.robot.reportlibrary.model.DefectImageAttach
import com.garnelio.robot.reportlibrary.model.FileStorage

/**
 * 缺陷图片附属表
 */
class DefectImageAttachBO : DefectImageAttach() {
    @JvmField
    var fileStorage: FileStorage? = null
    override fun toString(): String {
        return "DefectImageAttachBO{" +
                "fileStorage=" + fileStorage +
                '}'
    }
}
