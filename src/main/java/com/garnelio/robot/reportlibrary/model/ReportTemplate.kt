/*
 * Describes one report template: a file path, names in three languages, and numeric status, sort
 * and store-type codes, all starting as null. filePath and storeType are exposed to Java as bare
 * public fields.
 */
package com.garnelio.robot.reportlibrary.model

class ReportTemplate : Base() {
    var id: Int? = null
    var name: String? = null
    @JvmField var filePath: String? = null
    var status: Int? = null
    var sort: Int? = null
    var enName: String? = null
    var deName: String? = null
    var zhName: String? = null
    @JvmField var storeType: Int? = null
    var standard: String? = null

    override fun toString(): String {
        // id is quoted like the text properties even though it is an Int, so an id of 5 prints as
        // id='5'.
        return "ReportTemplate{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", filePath='" + filePath + '\'' +
                ", status=" + status +
                ", sort=" + sort +
                ", enName='" + enName + '\'' +
                ", deName='" + deName + '\'' +
                ", zhName='" + zhName + '\'' +
                ", storeType=" + storeType +
                ", standard='" + standard + '\'' +
                '}'
    }
}
