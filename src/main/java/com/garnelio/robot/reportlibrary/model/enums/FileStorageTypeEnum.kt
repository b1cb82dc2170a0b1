/*
 * Where a file is kept: 0 for local storage, 1 for cloud.
 */
package com.garnelio.robot.reportlibrary.model.enums

enum class FileStorageTypeEnum(val value: Int) {
    LOCAL(0),
    CLOUD(1);
}
