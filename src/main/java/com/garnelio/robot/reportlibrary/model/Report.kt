/*
 * Mutable model extending Base whose ids are Strings except templateId, which is an Int; every
 * property is nullable and null until assigned.
 */
package com.garnelio.robot.reportlibrary.model

class Report : Base() {
    var id: String? = null
    var companyId: String? = null
    var videoId: String? = null
    var reportName: String? = null
    var reportType: Int? = null
    var reportFormat: String? = null
    var generateType: Int? = null
    var templateId: Int? = null
    var status: Int? = null
    var userId: String? = null
    var standard: String? = null
    var fileId: String? = null
    var failReason: String? = null
}
