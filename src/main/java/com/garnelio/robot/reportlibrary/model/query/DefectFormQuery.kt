package com.garnelio.robot.reportlibrary.model.query

/**
 * The type Defect form query.
 */
open class DefectFormQuery {
    /**
     * id
     */
    var id: String? = null

    /**
     * Inspection type
     */
    var inspectionType: String? = null

    /**
     * Main code
     */
    var mainCode: String? = null

    /**
     * First characterisation code
     */
    var c1: String? = null

    /**
     * Second characterisation code
     */
    var c2: String? = null

    /**
     * lang
     */
    var lang: String? = null

    /**
     * Group code
     */
    var groupCode: String? = null
}
