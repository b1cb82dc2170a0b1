package com.garnelio.robot.reportlibrary.en13508.pl.bo

import com.garnelio.robot.reportlibrary.json.JSONObject
import com.garnelio.robot.reportlibrary.model.DefectCode

class DefectCodeBO: DefectCode() {
    /**
     * children code
     */
    var children: List<DefectCodeBO>? = null

    /**
     * quantification format
     */
    var quantizationFormat: JSONObject? = null

    /**
     * Returns a string representation of the object.
     *
     * @return a string representation of the object.
     */
    override fun toString(): String {
        // Prints only the two fields added here and nothing from DefectCode, since
        // super.toString() is not called.
        return "DefectCodeBO{" +
                "children=" + children +
                ", quantizationFormat=" + quantizationFormat +
                '}'
    }
}
