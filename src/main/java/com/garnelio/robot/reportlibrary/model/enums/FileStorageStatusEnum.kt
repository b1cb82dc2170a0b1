/*
 * File storage outcome codes: 1 stored, 2 uploaded, 3 storage failed.
 */
package com.garnelio.robot.reportlibrary.model.enums

enum class FileStorageStatusEnum(val value: Int, val desc: String) {
    STORE_SUCCESS(1, "存储成功"),
    UPLOAD_SUCCESS(2, "上传成功"),
    STORE_FAIL(3, "存储失败");
}
