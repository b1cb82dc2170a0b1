/*
 * Extends DefectImage with its FileStorage record, its attachment list and the linked defect
 * entries; all three start null, so readers must handle each being absent.
 */
package com.garnelio.robot.reportlibrary.model.bo

import com.garnelio.robot.reportlibrary.model.DefectImage
import com.garnelio.robot.reportlibrary.model.FileStorage

/**
 * 缺陷图片表
 */
class DefectImageBO : DefectImage() {
    /**
     * 文件存储表
     */
    @JvmField
    var fileStorage: FileStorage? = null

    /**
     * 缺陷图片附件表
     */
    @JvmField
    var defectImageAttachBOList: List<DefectImageAttachBO>? = null

    /**
     * 缺陷表
     */
    @JvmField
    var defectList: List<DefectInfoBO>? = null
    /**
     * Each list prints through its elements' own toString, so nested attachments and defects
     * appear in full; inherited DefectImage fields are left out.
     */
    override fun toString(): String {
        return "DefectImageBO{" +
                "fileStorage=" + fileStorage +
                ", defectImageAttachBOList=" + defectImageAttachBOList +
                ", defectList=" + defectList +
                '}'
    }

}
