/*
 * Overwrites fields of a TitleInformation in place with values from a string map keyed by property
 * name, skipping any entry that is missing, blank or fails to parse. applyRepairValues reads each
 * field through one of the private readers. Every reader first cleans the text with repairText,
 * then converts it to a BigDecimal, LocalDate or LocalTime where the field needs one. A null from
 * a reader keeps the existing field value, so a partial map changes only the keys it holds.
 */
package com.garnelio.robot.reportlibrary.en13508.biz

import com.garnelio.robot.reportlibrary.model.TitleInformation
import java.math.BigDecimal
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter

/**
 * Trims the value and turns both a missing key and whitespace-only text into null, so blank input
 * never replaces a stored value.
 */
private fun Map<String, String>.repairText(key: String): String? = this[key]?.trim()?.takeIf { it.isNotEmpty() }

/**
 * Accepts a comma as the decimal separator: " 2,5 " trims to "2,5", becomes "2.5" and parses to
 * 2.5. Text that is still not a number gives null.
 */
private fun Map<String, String>.repairDecimal(key: String): BigDecimal? =
    repairText(key)?.replace(',', '.')?.toBigDecimalOrNull()

/**
 * Tries each pattern in the listed order and swallows parse exceptions, returning the first date
 * that parses, or null when none match.
 */
private fun Map<String, String>.repairDate(information: TitleInformation, key: String): LocalDate? = repairText(key)?.let { value ->
    listOf("yyyy-MM-dd", "dd.MM.yyyy", "yyyy/MM/dd", "dd/MM/yyyy").firstNotNullOfOrNull { pattern ->
        runCatching { LocalDate.parse(value, DateTimeFormatter.ofPattern(pattern)) }.getOrNull()
    }
}

/**
 * Tries HH:mm before HH:mm:ss. A value with seconds fails the first pattern because of its
 * unparsed trailing text, then matches the second.
 */
private fun Map<String, String>.repairTime(information: TitleInformation, key: String): LocalTime? = repairText(key)?.let { value ->
    listOf("HH:mm", "HH:mm:ss").firstNotNullOfOrNull { pattern ->
        runCatching { LocalTime.parse(value, DateTimeFormatter.ofPattern(pattern)) }.getOrNull()
    }
}

fun TitleInformation.applyRepairValues(values: Map<String, String>) {
    location = values.repairText("location") ?: location
    locationType = values.repairText("locationType") ?: locationType
    district = values.repairText("district") ?: district
    townVillageName = values.repairText("townVillageName") ?: townVillageName
    pipeLengthRef = values.repairText("pipeLengthRef") ?: pipeLengthRef
    startNodeRef = values.repairText("startNodeRef") ?: startNodeRef
    startNodeCoord = values.repairText("startNodeCoord") ?: startNodeCoord
    nodeRefTwo = values.repairText("nodeRefTwo") ?: nodeRefTwo
    nodeCoordTwo = values.repairText("nodeCoordTwo") ?: nodeCoordTwo
    // Date and time go through the fallback format lists, the measurement fields below use
    // comma-tolerant decimal parsing, and every other field takes the trimmed text as it is.
    inspectionDate = values.repairDate(this, "inspectionDate") ?: inspectionDate
    inspectionTime = values.repairTime(this, "inspectionTime") ?: inspectionTime
    inspector = values.repairText("inspector") ?: inspector
    inspectionPurpose = values.repairText("inspectionPurpose") ?: inspectionPurpose
    inspectionMethod = values.repairText("inspectionMethod") ?: inspectionMethod
    longRefPoint = values.repairText("longRefPoint") ?: longRefPoint
    anticipatedInspectionLength = values.repairDecimal("anticipatedInspectionLength") ?: anticipatedInspectionLength
    inspectionLength = values.repairDecimal("inspectionLength") ?: inspectionLength
    height = values.repairDecimal("height") ?: height
    width = values.repairDecimal("width") ?: width
    length = values.repairDecimal("length") ?: length
    pipeShape = values.repairText("pipeShape") ?: pipeShape
    pipeType = values.repairText("pipeType") ?: pipeType
    material = values.repairText("material") ?: material
    liningType = values.repairText("liningType") ?: liningType
    liningMaterial = values.repairText("liningMaterial") ?: liningMaterial
    startNodeDepth = values.repairDecimal("startNodeDepth") ?: startNodeDepth
    finishNodeDepth = values.repairDecimal("finishNodeDepth") ?: finishNodeDepth
    originCodingSystem = values.repairText("originCodingSystem") ?: originCodingSystem
    inspectionStage = values.repairText("inspectionStage") ?: inspectionStage
    unitLength = values.repairDecimal("unitLength") ?: unitLength
    sewerSystemUse = values.repairText("sewerSystemUse") ?: sewerSystemUse
    strategicImportance = values.repairText("strategicImportance") ?: strategicImportance
    cleaning = values.repairText("cleaning") ?: cleaning
    precipitation = values.repairText("precipitation") ?: precipitation
    temperature = values.repairText("temperature") ?: temperature
    flowControlMeasures = values.repairText("flowControlMeasures") ?: flowControlMeasures
    generalRemark = values.repairText("generalRemark") ?: generalRemark
}
