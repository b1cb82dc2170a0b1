/*
 * Extends DefectCode with a list of child codes, making the codes a tree, and with a JSON
 * quantization format.
 */
package com.garnelio.robot.reportlibrary.en13508.bo

import com.garnelio.robot.reportlibrary.json.JSONObject
import com.garnelio.robot.reportlibrary.model.DefectCode

class DefectCodeBO : DefectCode() {
    var children: List<DefectCodeBO>? = null

    var quantizationFormat: JSONObject? = null

    /**
     * Prints only the two added fields, and recurses through each child's toString.
     */
    override fun toString(): String {
        return "DefectCodeBO{" +
            "children=" + children +
            ", quantizationFormat=" + quantizationFormat +
            '}'
    }
}
