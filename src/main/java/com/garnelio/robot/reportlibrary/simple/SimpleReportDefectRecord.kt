/*
 * Plain record pairing a String id and videoId with a String payload.
 */
package com.garnelio.robot.reportlibrary.simple

class SimpleReportDefectRecord {
    var id: String? = null
    var videoId: String? = null
    var payload: String? = null
}
