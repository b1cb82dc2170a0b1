package com.garnelio.robot.reportlibrary.pdf

/**
 * Matches the default targetDpi of DocxGeometry.imageSampleSize.
 */
private const val PDF_IMAGE_DPI = 200f
