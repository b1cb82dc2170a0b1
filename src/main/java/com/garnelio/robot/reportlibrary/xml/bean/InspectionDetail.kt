/*
 * Inspection metadata covering lengths, date and time, job references, inspector and coding
 * details, and photo and video storage references; the class is open so other beans can extend it,
 * and each property maps to a child element of the same name.
 */
package com.garnelio.robot.reportlibrary.xml.bean

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty
import java.math.BigDecimal

open class InspectionDetail {

    /**
     * BigDecimal keeps lengths exact; element text that is not a valid number makes
     * deserialization throw.
     */
    @JacksonXmlProperty(localName = "anticipatedLengthOfInspection")
    var anticipatedLengthOfInspection: BigDecimal? = null

    /**
     * Date and time are kept as separate strings, so the mapper's date settings never apply and no
     * format is checked.
     */
    @JacksonXmlProperty(localName = "dateOfInspection")
    var dateOfInspection: String? = null

    @JacksonXmlProperty(localName = "employersJobReference")
    var employersJobReference: String? = null

    @JacksonXmlProperty(localName = "inspectionLength")
    var inspectionLength: BigDecimal? = null

    @JacksonXmlProperty(localName = "inspectionStage")
    var inspectionStage: String? = null

    @JacksonXmlProperty(localName = "inspectorsJobReference")
    var inspectorsJobReference: String? = null

    @JacksonXmlProperty(localName = "methodOfInspection")
    var methodOfInspection: String? = null

    @JacksonXmlProperty(localName = "nameOfInspector")
    var nameOfInspector: String? = null

    /**
     * Incoming XML must use this exact element spelling; changing localName changes which element
     * is read and written.
     */
    @JacksonXmlProperty(localName = "orginalCodingSystem")
    var orginalCodingSystem: String? = null

    @JacksonXmlProperty(localName = "photographImageStorageFormat")
    var photographImageStorageFormat: String? = null

    @JacksonXmlProperty(localName = "photographVolumeReference")
    var photographVolumeReference: String? = null

    @JacksonXmlProperty(localName = "purposeOfInspection")
    var purposeOfInspection: String? = null

    @JacksonXmlProperty(localName = "timeOfInspection")
    var timeOfInspection: String? = null

    /**
     * The filename is stored as given; nothing here checks that the file exists.
     */
    @JacksonXmlProperty(localName = "videoImageFilename")
    var videoImageFilename: String? = null

    @JacksonXmlProperty(localName = "videoImageFormat")
    var videoImageFormat: String? = null

    @JacksonXmlProperty(localName = "videoImageLocationSystem")
    var videoImageLocationSystem: String? = null

    @JacksonXmlProperty(localName = "videoImageStorageMedia")
    var videoImageStorageMedia: String? = null

    @JacksonXmlProperty(localName = "videoVolumeReference")
    var videoVolumeReference: String? = null
}
