/*
 * Plain record pairing a String id and projectId with a String payload.
 */
package com.garnelio.robot.reportlibrary.simple

class SimpleReportSectionRecord {
    var id: String? = null
    var projectId: String? = null
    var payload: String? = null
}
