/*
 * Mutable holder for one main defect code with its name, a JSON array of parameters and a list of
 * child characterisation trees. All fields start null.
 */
package com.garnelio.robot.reportlibrary.model.vo

import com.garnelio.robot.reportlibrary.json.JSONArray

/**
 * The type Main code vo.
 */
class MainCodeVO {
    /**
     * Id.
     */
    var id: Int? = null

    /**
     * Main code.
     */
    var code: String? = null

    /**
     * Main code name
     */
    var name: String? = null

    /**
     * Parameters
     */
    var params: JSONArray? = null

    /**
     * Children
     */
    var children: List<DefectCodeTreeVO>? = null

    /**
     * Children print through DefectCodeTreeVO.toString, which shows only its two characterisation
     * lists.
     */
    override fun toString(): String {
        return "MainCodeVO{" +
                "id=" + id +
                ", code='" + code + '\'' +
                ", name='" + name + '\'' +
                ", params=" + params +
                ", children=" + children +
                '}'
    }
}
