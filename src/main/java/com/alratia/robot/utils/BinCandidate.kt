/*
 * Holds one found bin file with its prefix, size, modification time and version string.
 */
package com.alratia.robot.utils

data class BinCandidate(
    val binPath: String,
    val fileName: String,
    val prefix: String,
    val fileSize: Long,
    val lastModified: Long,
    val version: String,
)
