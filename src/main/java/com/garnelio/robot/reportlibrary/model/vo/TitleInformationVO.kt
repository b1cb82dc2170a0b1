/*
 * Holds the header details of one inspection record as a mutable set of nullable properties, with
 * no constructor parameters, validation or derived values. Callers build an instance with the
 * no-argument constructor and assign whatever values they have, and anything never assigned stays
 * null. Text and coded values are Strings, measurements are BigDecimal, and the moment of
 * inspection is split into a LocalDate and a LocalTime. The only behaviour is toString, which
 * renders each property declared in this class, in a fixed order, as one line of text.
 */
package com.garnelio.robot.reportlibrary.model.vo

import java.math.BigDecimal
import java.time.LocalDate
import java.time.LocalTime

/**
 * Every property is a public var initialised to null, so a new instance is fully empty. Any reader
 * must handle null for each field, because nothing here requires a value to be set before use.
 */
class TitleInformationVO : BaseVO() {

    /**
     * This is an ordinary nullable String. The class does not generate it, check it for uniqueness
     * or compare by it.
     */
    var id: String? = null

    /**
     * These are stored only as Strings. The class does not check that they refer to existing
     * records.
     */
    var projectId: String? = null
    var videoId: String? = null

    /**
     * Each base field here and below can sit beside a matching field ending in Other. The class
     * does not tie the two together: either, both or neither may be set, so any rule that links
     * them must be enforced by the caller.
     */
    var location: String? = null
    var locationType: String? = null
    var locationTypeOther: String? = null
    var district: String? = null
    var townVillageName: String? = null
    /**
     * The references and coordinates are free Strings. No format, ordering or pairing between a
     * reference and its coordinate is checked.
     */
    var pipeLengthRef: String? = null
    var startNodeRef: String? = null
    var startNodeCoord: String? = null

    /**
     * The fields with suffixes One and Two are independent nullable pairs. Setting one of them
     * does not require or clear the other.
     */
    var nodeRefOne: String? = null
    var nodeCoordOne: String? = null

    var nodeRefTwo: String? = null
    var nodeCoordTwo: String? = null

    var otherInfo: String? = null
    var inspectionDirection: String? = null

    /**
     * Date and time are kept separately, so either can be present without the other. toString
     * prints each one with its standard ISO form: the time 9:05 appears as 09:05, and seconds
     * appear only when they are non-zero.
     */
    var inspectionDate: LocalDate? = null
    var inspectionTime: LocalTime? = null

    var inspector: String? = null
    var inspectorJobRef: String? = null
    var empJobRef: String? = null

    /**
     * Purpose and method are free Strings. Values are not restricted to any list, and comparisons
     * by callers are case-sensitive String comparisons unless they choose otherwise.
     */
    var inspectionPurpose: String? = null
    var inspectionPurposeOther: String? = null
    var inspectionMethod: String? = null
    var inspectionMethodOther: String? = null

    var longRefPoint: String? = null
    var longRefPointOther: String? = null
    /**
     * The anticipated length and the actual length are separate values. Nothing here computes one
     * from the other or checks that they agree.
     */
    var anticipatedInspectionLength: BigDecimal? = null
    var inspectionLength: BigDecimal? = null

    /**
     * BigDecimal keeps its scale, so 1.5 and 1.50 are stored and printed differently. Callers that
     * compare dimensions should use compareTo rather than equals, because equals returns false for
     * 1.5 against 1.50.
     */
    var height: BigDecimal? = null
    var width: BigDecimal? = null
    var length: BigDecimal? = null

    var pipeShape: String? = null
    var pipeShapeOther: String? = null
    var pipeType: String? = null
    var material: String? = null
    var materialOther: String? = null

    var liningType: String? = null
    var liningTypeOther: String? = null

    var liningMaterial: String? = null
    var liningMaterialOther: String? = null

    /**
     * The start and finish depths are unrelated nullable values. No sign, range or order between
     * them is enforced.
     */
    var startNodeDepth: BigDecimal? = null
    var finishNodeDepth: BigDecimal? = null

    var nodeReference: String? = null
    var nodeCoordinate: String? = null

    var sewerSystemName: String? = null

    var landOwnership: String? = null
    var nodeType: String? = null
    var nodeTypeOther: String? = null

    /**
     * The cover level is a BigDecimal with no unit attached. Any unit convention lives with the
     * code that fills and reads the field.
     */
    var coverLevel: BigDecimal? = null

    var originCodingSystem: String? = null
    var verticalReferencePoint: String? = null
    var verticalReferencePointOther: String? = null
    var circumRefPoint: String? = null
    var circumRefPointOther: String? = null

    var videoImageStorage: String? = null
    var videoImageStorageOther: String? = null

    var photoStorageFormat: String? = null
    var photoStorageFormatOther: String? = null

    var videoLocationSystem: String? = null
    var videoLocationSystemOther: String? = null

    var inspectionStage: String? = null
    var inspectionStageOther: String? = null

    var accessShape: String? = null
    var accessShapeOther: String? = null

    /**
     * The two access measurements are stored independently, so a value in one says nothing about
     * the other.
     */
    var accessWidth: BigDecimal? = null
    var breadthAccessWidth: BigDecimal? = null

    /**
     * unitLength and pipeUnitLength further down are two distinct properties. Updating one leaves
     * the other unchanged.
     */
    var unitLength: BigDecimal? = null

    var sewerSystemUse: String? = null
    var sewerSystemUseOther: String? = null

    var strategicImportance: String? = null
    var cleaning: String? = null
    /**
     * The year is kept as a String, so no numeric range is checked, and sorting by it follows text
     * order rather than numeric order.
     */
    var operationYear: String? = null
    var coverShape: String? = null
    var coverShapeOther: String? = null
    var coverMaterial: String? = null
    var coverMaterialOther: String? = null

    var coverWidth: BigDecimal? = null
    var coverBreadthWidth: BigDecimal? = null

    var stepsType: String? = null
    var stepsTypeOther: String? = null

    var stepsMaterial: String? = null
    var stepsMaterialOther: String? = null

    /**
     * Weather, temperature and soil values are all Strings, even where they look numeric, so no
     * parsing or unit handling happens here.
     */
    var precipitation: String? = null
    var temperature: String? = null
    var soilQuality: String? = null
    var flowControlMeasures: String? = null
    var flowControlMeasuresOther: String? = null

    var atmosphere: String? = null
    var atmosphereOther: String? = null

    var generalRemark: String? = null

    /**
     * The depth is numeric, while both configuration values are opaque Strings that the class
     * stores without interpreting.
     */
    var manholeDepth: BigDecimal? = null
    var manholeXyConfig: String? = null
    var manholeConfig: String? = null


    /**
     * These fields are declared after the general remark but behave like all the others: they are
     * nullable, default to null and are not validated.
     */
    var inspectionType: String? = null
    var standard: String? = null
    var distanceMap: String? = null
    var pipeUnitLength: BigDecimal? = null
    /**
     * The longitudinal branch location is numeric. The two circumferential locations are Strings
     * with no relation enforced between them.
     */
    var longitudinalLocationBranchPipe: BigDecimal? = null
    var circumLocationOfBranchPipeFirst: String? = null
    var circumLocationOfBranchPipeSecond: String? = null
    var pipeInterfaceType: String? = null

    /**
     * The start and finish node details come in mirrored pairs. Each field stands alone, so
     * filling the start side does not fill or require the finish side.
     */
    var startNodeType: String? = null
    var finishNodeType: String? = null

    var startNodeMaterial: String? = null
    var finishNodeMaterial: String? = null

    var startNodeCoverMaterial: String? = null
    var startNodeDefect: String? = null

    var finishNodeCoverMaterial: String? = null
    var finishNodeDefect: String? = null

    /**
     * The output is built by chained String concatenation. A null property becomes the text null,
     * so it cannot be told apart from a String whose value is literally "null". String fields are
     * wrapped in single quotes, while BigDecimal, LocalDate and LocalTime values are printed
     * without quotes.
     */
    override fun toString(): String {
        // Example: with id set to A1 and everything else null, the output starts as
        // TitleInformation{id='A1', projectId='null', videoId='null', and continues in this
        // listing order. soilQuality appears last, just before the closing brace, rather than next
        // to temperature where it is declared. New properties must be added here by hand, or they
        // will not appear in the output.
        return "TitleInformation{" +
                "id='" + id + '\'' +
                ", projectId='" + projectId + '\'' +
                ", videoId='" + videoId + '\'' +
                ", location='" + location + '\'' +
                ", locationType='" + locationType + '\'' +
                ", locationTypeOther='" + locationTypeOther + '\'' +
                ", district='" + district + '\'' +
                ", townVillageName='" + townVillageName + '\'' +
                ", pipeLengthRef='" + pipeLengthRef + '\'' +
                ", startNodeRef='" + startNodeRef + '\'' +
                ", startNodeCoord='" + startNodeCoord + '\'' +
                ", nodeRefOne='" + nodeRefOne + '\'' +
                ", nodeCoordOne='" + nodeCoordOne + '\'' +
                ", nodeRefTwo='" + nodeRefTwo + '\'' +
                ", nodeCoordTwo='" + nodeCoordTwo + '\'' +
                ", otherInfo='" + otherInfo + '\'' +
                ", inspectionDirection='" + inspectionDirection + '\'' +
                ", inspectionDate=" + inspectionDate +
                ", inspectionTime=" + inspectionTime +
                ", inspector='" + inspector + '\'' +
                ", inspectorJobRef='" + inspectorJobRef + '\'' +
                ", empJobRef='" + empJobRef + '\'' +
                ", inspectionPurpose='" + inspectionPurpose + '\'' +
                ", inspectionPurposeOther='" + inspectionPurposeOther + '\'' +
                ", inspectionMethod='" + inspectionMethod + '\'' +
                ", inspectionMethodOther='" + inspectionMethodOther + '\'' +
                ", longRefPoint='" + longRefPoint + '\'' +
                ", longRefPointOther='" + longRefPointOther + '\'' +
                ", anticipatedInspectionLength=" + anticipatedInspectionLength +
                ", inspectionLength=" + inspectionLength +
                ", height=" + height +
                ", width=" + width +
                ", length=" + length +
                ", pipeShape='" + pipeShape + '\'' +
                ", pipeShapeOther='" + pipeShapeOther + '\'' +
                ", pipeType='" + pipeType + '\'' +
                ", material='" + material + '\'' +
                ", materialOther='" + materialOther + '\'' +
                ", liningType='" + liningType + '\'' +
                ", liningTypeOther='" + liningTypeOther + '\'' +
                ", liningMaterial='" + liningMaterial + '\'' +
                ", liningMaterialOther='" + liningMaterialOther + '\'' +
                ", startNodeDepth=" + startNodeDepth +
                ", finishNodeDepth=" + finishNodeDepth +
                ", nodeReference='" + nodeReference + '\'' +
                ", nodeCoordinate='" + nodeCoordinate + '\'' +
                ", sewerSystemName='" + sewerSystemName + '\'' +
                ", landOwnership='" + landOwnership + '\'' +
                ", nodeType='" + nodeType + '\'' +
                ", nodeTypeOther='" + nodeTypeOther + '\'' +
                ", coverLevel=" + coverLevel +
                ", originCodingSystem='" + originCodingSystem + '\'' +
                ", verticalReferencePoint='" + verticalReferencePoint + '\'' +
                ", verticalReferencePointOther='" + verticalReferencePointOther + '\'' +
                ", circumRefPoint='" + circumRefPoint + '\'' +
                ", circumRefPointOther='" + circumRefPointOther + '\'' +
                ", videoImageStorage='" + videoImageStorage + '\'' +
                ", videoImageStorageOther='" + videoImageStorageOther + '\'' +
                ", photoStorageFormat='" + photoStorageFormat + '\'' +
                ", photoStorageFormatOther='" + photoStorageFormatOther + '\'' +
                ", videoLocationSystem='" + videoLocationSystem + '\'' +
                ", videoLocationSystemOther='" + videoLocationSystemOther + '\'' +
                ", inspectionStage='" + inspectionStage + '\'' +
                ", inspectionStageOther='" + inspectionStageOther + '\'' +
                ", accessShape='" + accessShape + '\'' +
                ", accessShapeOther='" + accessShapeOther + '\'' +
                ", accessWidth=" + accessWidth +
                ", breadthAccessWidth=" + breadthAccessWidth +
                ", unitLength=" + unitLength +
                ", sewerSystemUse='" + sewerSystemUse + '\'' +
                ", sewerSystemUseOther='" + sewerSystemUseOther + '\'' +
                ", strategicImportance='" + strategicImportance + '\'' +
                ", cleaning='" + cleaning + '\'' +
                ", operationYear='" + operationYear + '\'' +
                ", coverShape='" + coverShape + '\'' +
                ", coverShapeOther='" + coverShapeOther + '\'' +
                ", coverMaterial='" + coverMaterial + '\'' +
                ", coverMaterialOther='" + coverMaterialOther + '\'' +
                ", coverWidth=" + coverWidth +
                ", coverBreadthWidth=" + coverBreadthWidth +
                ", stepsType='" + stepsType + '\'' +
                ", stepsTypeOther='" + stepsTypeOther + '\'' +
                ", stepsMaterial='" + stepsMaterial + '\'' +
                ", stepsMaterialOther='" + stepsMaterialOther + '\'' +
                ", precipitation='" + precipitation + '\'' +
                ", temperature='" + temperature + '\'' +
                ", flowControlMeasures='" + flowControlMeasures + '\'' +
                ", flowControlMeasuresOther='" + flowControlMeasuresOther + '\'' +
                ", atmosphere='" + atmosphere + '\'' +
                ", atmosphereOther='" + atmosphereOther + '\'' +
                ", generalRemark='" + generalRemark + '\'' +
                ", manholeDepth=" + manholeDepth +
                ", manholeXyConfig='" + manholeXyConfig + '\'' +
                ", manholeConfig='" + manholeConfig + '\'' +
                ", inspectionType='" + inspectionType + '\'' +
                ", standard='" + standard + '\'' +
                ", distanceMap='" + distanceMap + '\'' +
                ", pipeUnitLength=" + pipeUnitLength +
                ", longitudinalLocationBranchPipe=" + longitudinalLocationBranchPipe +
                ", circumLocationOfBranchPipeFirst='" + circumLocationOfBranchPipeFirst + '\'' +
                ", circumLocationOfBranchPipeSecond='" + circumLocationOfBranchPipeSecond + '\'' +
                ", pipeInterfaceType='" + pipeInterfaceType + '\'' +
                ", startNodeType='" + startNodeType + '\'' +
                ", finishNodeType='" + finishNodeType + '\'' +
                ", startNodeMaterial='" + startNodeMaterial + '\'' +
                ", finishNodeMaterial='" + finishNodeMaterial + '\'' +
                ", startNodeCoverMaterial='" + startNodeCoverMaterial + '\'' +
                ", startNodeDefect='" + startNodeDefect + '\'' +
                ", finishNodeCoverMaterial='" + finishNodeCoverMaterial + '\'' +
                ", finishNodeDefect='" + finishNodeDefect + '\'' +
                ", soilQuality='" + soilQuality + '\'' +
                '}'
    }


}
