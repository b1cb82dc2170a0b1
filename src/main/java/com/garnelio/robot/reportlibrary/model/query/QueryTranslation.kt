package com.garnelio.robot.reportlibrary.model.query

/**
 * The type Query translation.
 */
class QueryTranslation : Page() {
    /**
     * name
     */
    var name: String? = null

    /**
     * code
     */
    var code: String? = null

    /**
     * standard
     */
    var standard: String? = null

    /**
     * inspectionType
     */
    var inspectionType: String? = null

    /**
     * English name
     */
    var nameEn: String? = null

    /**
     * Message key
     */
    var msgKey: String? = null
}
