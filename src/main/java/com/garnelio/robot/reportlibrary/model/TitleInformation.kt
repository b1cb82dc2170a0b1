/*
 * Holds one mutable record of descriptive data (references, coordinates, dates, dimensions,
 * materials, conditions and remarks) that callers fill in one property at a time and read back.
 * Every property is a nullable var that starts as null, so a fresh instance is empty and no
 * property must be set before any other. The class extends Base and adds no behaviour of its own
 * beyond toString, which joins most properties into a single line for logging or debugging. Java
 * code reaches the @JvmField properties as plain public fields and the rest through generated
 * getters and setters.
 */
package com.garnelio.robot.reportlibrary.model

import java.math.BigDecimal
import java.time.LocalDate
import java.time.LocalTime

/**
 * The class is final and has a no-argument constructor, so an instance is built empty and then
 * populated by assignment; no property is checked for consistency with another.
 */
class TitleInformation : Base(){
    var id: String? = null
    var projectId: String? = null
    @JvmField
    var videoId: String? = null
    @JvmField
    var location: String? = null
    @JvmField
    var locationType: String? = null
    /**
     * Sits directly after its base property and is printed right after it in toString; the same
     * pairing holds for every property ending in Other below.
     */
    var locationTypeOther: String? = null
    @JvmField
    var district: String? = null
    @JvmField
    var townVillageName: String? = null
    @JvmField
    var pipeLengthRef: String? = null
    @JvmField
    var startNodeRef: String? = null
    @JvmField
    var startNodeCoord: String? = null
    var nodeRefOne: String? = null
    var nodeCoordOne: String? = null
    @JvmField
    var nodeRefTwo: String? = null
    @JvmField
    var nodeCoordTwo: String? = null
    var otherInfo: String? = null
    @JvmField
    var inspectionDirection: String? = null
    /**
     * LocalDate has no time or zone; toString prints it in ISO form yyyy-MM-dd without quotes.
     */
    @JvmField
    var inspectionDate: LocalDate? = null
    /**
     * Kept separate from inspectionDate, so either can be set without the other. LocalTime prints
     * as HH:mm when seconds and nanoseconds are zero and adds them only when present, for example
     * 09:30 versus 09:30:15.
     */
    var inspectionTime: LocalTime? = null
    @JvmField
    var inspector: String? = null
    var inspectorJobRef: String? = null
    var empJobRef: String? = null
    @JvmField
    var inspectionPurpose: String? = null
    var inspectionPurposeOther: String? = null
    @JvmField
    var inspectionMethod: String? = null
    var inspectionMethodOther: String? = null
    @JvmField
    var longRefPoint: String? = null
    var longRefPointOther: String? = null
    /**
     * Measurements use BigDecimal, so decimal inputs such as 12.50 keep their scale exactly and
     * print as 12.50, not 12.5. BigDecimal.toString can switch to exponent notation for some
     * scales, for example a value built from 1E+3 prints as 1E+3.
     */
    var anticipatedInspectionLength: BigDecimal? = null
    @JvmField
    var inspectionLength: BigDecimal? = null
    @JvmField
    var height: BigDecimal? = null
    @JvmField
    var width: BigDecimal? = null
    @JvmField
    var length: BigDecimal? = null
    @JvmField
    var pipeShape: String? = null
    var pipeShapeOther: String? = null
    @JvmField
    var pipeType: String? = null
    @JvmField
    var material: String? = null
    var materialOther: String? = null
    @JvmField
    var liningType: String? = null
    var liningTypeOther: String? = null
    @JvmField
    var liningMaterial: String? = null
    var liningMaterialOther: String? = null
    @JvmField
    var startNodeDepth: BigDecimal? = null
    @JvmField
    var finishNodeDepth: BigDecimal? = null

    /**
     * Stored as String rather than BigDecimal, unlike the node depths just above, so no numeric
     * parsing or validation happens here.
     */
    var startAltitude: String? = null

    var finishAltitude: String? = null
    @JvmField
    var nodeReference: String? = null
    @JvmField
    var nodeCoordinate: String? = null
    @JvmField
    var sewerSystemName: String? = null
    var landOwnership: String? = null
    @JvmField
    var nodeType: String? = null
    var nodeTypeOther: String? = null
    @JvmField
    var coverLevel: BigDecimal? = null
    var originCodingSystem: String? = null
    @JvmField
    var verticalReferencePoint: String? = null
    var verticalReferencePointOther: String? = null
    @JvmField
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
    @JvmField
    var accessShape: String? = null
    var accessShapeOther: String? = null
    @JvmField
    var accessWidth: BigDecimal? = null
    @JvmField
    var breadthAccessWidth: BigDecimal? = null
    @JvmField
    var unitLength: BigDecimal? = null
    @JvmField
    var sewerSystemUse: String? = null
    var sewerSystemUseOther: String? = null
    var strategicImportance: String? = null
    @JvmField
    var cleaning: String? = null
    /**
     * Held as text, not a number or date type, so any format the caller supplies is stored and
     * printed unchanged.
     */
    @JvmField
    var operationYear: String? = null
    @JvmField
    var coverShape: String? = null
    var coverShapeOther: String? = null
    @JvmField
    var coverMaterial: String? = null
    var coverMaterialOther: String? = null
    @JvmField
    var coverWidth: BigDecimal? = null
    @JvmField
    var coverBreadthWidth: BigDecimal? = null
    @JvmField
    var stepsType: String? = null
    var stepsTypeOther: String? = null
    @JvmField
    var stepsMaterial: String? = null
    var stepsMaterialOther: String? = null
    @JvmField
    var precipitation: String? = null
    /**
     * Text rather than a numeric type, so no unit or range is enforced by this class.
     */
    @JvmField
    var temperature: String? = null
    @JvmField
    var flowControlMeasures: String? = null
    var flowControlMeasuresOther: String? = null
    @JvmField
    var atmosphere: String? = null
    var atmosphereOther: String? = null
    @JvmField
    var generalRemark: String? = null
    /**
     * BigDecimal like the other dimensions; the manholeXyConfig and manholeConfig properties that
     * follow are free text.
     */
    @JvmField
    var manholeDepth: BigDecimal? = null
    var manholeXyConfig: String? = null
    var manholeConfig: String? = null
    var inspectionType: String? = null
    var standard: String? = null
    var distanceMap: String? = null
    /**
     * Separate from unitLength declared earlier; the two are independent fields and nothing here
     * keeps them in step.
     */
    var pipeUnitLength: BigDecimal? = null
    /**
     * Numeric position, while the two circumferential locations that follow are text, so they are
     * printed quoted and this one is not.
     */
    var longitudinalLocationBranchPipe: BigDecimal? = null
    var circumLocationOfBranchPipeFirst: String? = null
    var circumLocationOfBranchPipeSecond: String? = null
    var pipeInterfaceType: String? = null
    var startNodeType: String? = null
    var finishNodeType: String? = null
    var startNodeMaterial: String? = null
    var finishNodeMaterial: String? = null
    var startNodeCoverMaterial: String? = null
    var startNodeDefect: String? = null
    var finishNodeCoverMaterial: String? = null
    var finishNodeDefect: String? = null
    /**
     * Last property, and also the last entry printed before the closing brace in toString.
     */
    var soilQuality: String? = null

    /**
     * Overrides any string form Base provides with one built only from the properties of this
     * class. Properties added later do not appear in the output unless a matching segment is added
     * here.
     */
    override fun toString(): String {
            // Builds the text by left-to-right concatenation: String plus a nullable value appends
            // "null" for nulls, and String plus the Char '\'' appends one quote. String and text
            // properties are wrapped in single quotes, so a null shows as location='null' and
            // cannot be told apart from the literal text null. BigDecimal, LocalDate and LocalTime
            // values are unquoted, for example height=null or height=2.40. The result has no line
            // breaks and is not meant to be parsed back.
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
