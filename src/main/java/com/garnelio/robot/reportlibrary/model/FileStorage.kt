/*
 * Mutable model extending Base; fileSize is a nullable Int, and the other numeric properties are
 * nullable Ints as well.
 */
package com.garnelio.robot.reportlibrary.model

class FileStorage : Base() {
    var id: String? = null
    var fileName: String? = null
    var fileSize: Int? = null
    var fileType: String? = null
    var bucketName: String? = null
    var objectKey: String? = null
    var fileUrl: String? = null
    var isAutoSubmit: Int? = null
    var status: Int? = null
    var businessType: Int? = null
}
