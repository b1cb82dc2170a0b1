package com.alratia.robot.utils

/**
 * U 盘内扫描到的升级包集合。
 */

data class UpdateBundles(
    val apk: ApkCandidate?,
    val drumBins: BinCandidate?,
    val crawlerBins: BinCandidate?,
    val cameraBins: BinCandidate?,
)
