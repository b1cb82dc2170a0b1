package com.garnelio.robot.reportlibrary.model.vo

import com.garnelio.robot.reportlibrary.model.DefectCodeTree

/**
 * The type Defect code tree vo.
 */
class DefectCodeTreeVO : DefectCodeTree() {
    /**
     * Characterisation one list.
     */
    var characterisationOne: List<DefectCodeTree>? = null

    /**
     * Characterisation two list.
     */
    var characterisationTwo: List<DefectCodeTree>? = null

    /**
     * Prints only the two characterisation lists, not anything inherited from DefectCodeTree. A
     * null list prints as null.
     */
    override fun toString(): String {
        return "DefectCodeTreeVO{" +
                "characterisationOne=" + characterisationOne +
                ", characterisationTwo=" + characterisationTwo +
                '}'
    }
}
