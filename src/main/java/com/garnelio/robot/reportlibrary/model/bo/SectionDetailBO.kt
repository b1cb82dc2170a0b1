/*
 * Pairs one section's TitleInformation with its DefectInfoBO and DefectImageBO lists, and all
 * three start as null.
 */
package com.garnelio.robot.reportlibrary.model.bo

import com.garnelio.robot.reportlibrary.model.TitleInformation

class SectionDetailBO {
    @JvmField
    var titleInformation: TitleInformation? = null
    @JvmField
    var defectInfoBOList: List<DefectInfoBO> ?= null
    @JvmField
    var defectImageList: List<DefectImageBO> ?= null
}
