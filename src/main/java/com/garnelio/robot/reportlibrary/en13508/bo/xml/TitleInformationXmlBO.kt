/*
 * Holds one inspection's header values as nullable, mutable properties. Most are tagged with
 * BmwXmlProperty, which gives a short element code as localName and a position as order. The
 * tagged properties use order values 0 through 63 with no gap or repeat. The letter codes are not
 * alphabetical and ADE is reused, so order, not localName, tells the tagged properties apart. Two
 * time fields add Jackson JsonFormat patterns, and the properties from videoId onward carry no
 * annotation.
 */
package com.garnelio.robot.reportlibrary.en13508.bo.xml

import com.garnelio.robot.reportlibrary.model.annotation.BmwXmlProperty
import com.fasterxml.jackson.annotation.JsonFormat
import java.math.BigDecimal
import java.time.LocalDate
import java.time.LocalTime

/**
 * The empty constructor leaves every property null, so callers create an instance and then assign
 * fields one by one; nothing here checks that a field is set or that values agree.
 */
class TitleInformationXmlBO() {

  /**
   * Order starts at 0 and rises by one per tagged property, so inserting a tagged property in the
   * middle means renumbering every later order value.
   */
  @BmwXmlProperty(localName = "AAA", order = 0)
  var pipeLengthRef: String? = null

  @BmwXmlProperty(localName = "AAB", order = 1)
  var startNodeRef: String? = null

  @BmwXmlProperty(localName = "AAC", order = 2)
  var startNodeCoord: String? = null

  @BmwXmlProperty(localName = "AAD", order = 3)
  var nodeRefOne: String? = null

  @BmwXmlProperty(localName = "AAE", order = 4)
  var nodeCoordOne: String? = null

  @BmwXmlProperty(localName = "AAF", order = 5)
  var nodeRefTwo: String? = null

  @BmwXmlProperty(localName = "AAG", order = 6)
  var nodeCoordTwo: String? = null

  /**
   * The code jumps from AAG to AAJ while order goes from 6 to 7, and later AAP (order 11) precedes
   * AAM (order 12), so positions cannot be derived from the codes.
   */
  @BmwXmlProperty(localName = "AAJ", order = 7)
  var location: String? = null

  @BmwXmlProperty(localName = "AAK", order = 8)
  var inspectionDirection: String? = null

  @BmwXmlProperty(localName = "AAL", order = 9)
  var locationType: String? = null

  /**
   * ADE recurs at orders 10, 19, 21, 28, 30, 32, 34, 38, 40, 44, 46, 48, 54, 61 and 62; each Other
   * field follows the field it pairs with, for example locationType at 9 and then this one at 10.
   */
  @BmwXmlProperty(localName = "ADE", order = 10)
  var locationTypeOther: String? = null

  @BmwXmlProperty(localName = "AAP", order = 11)
  var nameOfSewerSystem: String? = null

  @BmwXmlProperty(localName = "AAM", order = 12)
  var clientOrganization: String? = null

  @BmwXmlProperty(localName = "AAN", order = 13)
  var townVillageName: String? = null

  @BmwXmlProperty(localName = "AAO", order = 14)
  var district: String? = null

  @BmwXmlProperty(localName = "AAQ", order = 15)
  var landOwnership: String? = null

  @BmwXmlProperty(localName = "ABA", order = 16)
  var standard: String? = null

  @BmwXmlProperty(localName = "ABB", order = 17)
  var originCodingSystem: String? = null

  @BmwXmlProperty(localName = "ABC", order = 18)
  var longRefPoint: String? = null

  @BmwXmlProperty(localName = "ADE", order = 19)
  var longRefPointOther: String? = null

  @BmwXmlProperty(localName = "ABE", order = 20)
  var inspectionMethod: String? = null

  @BmwXmlProperty(localName = "ADE", order = 21)
  var inspectionMethodOther: String? = null

  /**
   * Jackson writes and reads this as a four-digit year, a two-digit month and a two-digit day
   * joined by hyphens; text in any other layout fails to parse.
   */
  @BmwXmlProperty(localName = "ABF", order = 22)
  @JsonFormat(pattern = "yyyy-MM-dd")
  var inspectionDate: LocalDate? = null

  /**
   * HH is the 24-hour clock and seconds are required, so 14:05:09 round-trips, while fractions of
   * a second are not written.
   */
  @BmwXmlProperty(localName = "ABG", order = 23)
  @JsonFormat(pattern = "HH:mm:ss")
  var inspectionTime: LocalTime? = null

  @BmwXmlProperty(localName = "ABH", order = 24)
  var inspector: String? = null

  @BmwXmlProperty(localName = "ABI", order = 25)
  var inspectorJobRef: String? = null

  @BmwXmlProperty(localName = "ABJ", order = 26)
  var empJobRef: String? = null

  @BmwXmlProperty(localName = "ABK", order = 27)
  var videoImageStorage: String? = null

  @BmwXmlProperty(localName = "ADE", order = 28)
  var videoImageStorageOther: String? = null

  @BmwXmlProperty(localName = "ABL", order = 29)
  var photoStorageFormat: String? = null

  @BmwXmlProperty(localName = "ADE", order = 30)
  var photoStorageFormatOther: String? = null

  @BmwXmlProperty(localName = "ABM", order = 31)
  var videoLocationSystem: String? = null

  @BmwXmlProperty(localName = "ADE", order = 32)
  var videoLocationSystemOther: String? = null

  @BmwXmlProperty(localName = "ABP", order = 33)
  var inspectionPurpose: String? = null

  @BmwXmlProperty(localName = "ADE", order = 34)
  var inspectionPurposeOther: String? = null

  /**
   * Like height, width, unitLength and the depth fields, this is BigDecimal, which keeps decimal
   * digits exact; the class fixes no unit or scale.
   */
  @BmwXmlProperty(localName = "ABQ", order = 35)
  var anticipatedInspectionLength: BigDecimal? = null

  @BmwXmlProperty(localName = "ABS", order = 36)
  var videoImageFilename: String? = null

  @BmwXmlProperty(localName = "ABT", order = 37)
  var inspectionStage: String? = null

  @BmwXmlProperty(localName = "ADE", order = 38)
  var inspectionStageOther: String? = null

  @BmwXmlProperty(localName = "ACA", order = 39)
  var pipeShape: String? = null

  @BmwXmlProperty(localName = "ADE", order = 40)
  var pipeShapeOther: String? = null

  @BmwXmlProperty(localName = "ACB", order = 41)
  var height: BigDecimal? = null

  @BmwXmlProperty(localName = "ACC", order = 42)
  var width: BigDecimal? = null

  @BmwXmlProperty(localName = "ACD", order = 43)
  var material: String? = null

  @BmwXmlProperty(localName = "ADE", order = 44)
  var materialOther: String? = null

  @BmwXmlProperty(localName = "ACE", order = 45)
  var liningType: String? = null

  @BmwXmlProperty(localName = "ADE", order = 46)
  var liningTypeOther: String? = null

  @BmwXmlProperty(localName = "ACF", order = 47)
  var liningMaterial: String? = null

  @BmwXmlProperty(localName = "ADE", order = 48)
  var liningMaterialOther: String? = null

  @BmwXmlProperty(localName = "ACG", order = 49)
  var unitLength: BigDecimal? = null

  @BmwXmlProperty(localName = "ACH", order = 50)
  var startNodeDepth: BigDecimal? = null

  @BmwXmlProperty(localName = "ACI", order = 51)
  var finishNodeDepth: BigDecimal? = null

  @BmwXmlProperty(localName = "ACJ", order = 52)
  var pipeType: String? = null

  @BmwXmlProperty(localName = "ACK", order = 53)
  var sewerSystemUse: String? = null

  @BmwXmlProperty(localName = "ADE", order = 54)
  var sewerSystemUseOther: String? = null

  @BmwXmlProperty(localName = "ACL", order = 55)
  var strategicImportance: String? = null

  @BmwXmlProperty(localName = "ACM", order = 56)
  var cleaning: String? = null

  @BmwXmlProperty(localName = "ACN", order = 57)
  var operationYear: String? = null

  @BmwXmlProperty(localName = "ADA", order = 58)
  var precipitation: String? = null

  @BmwXmlProperty(localName = "ADB", order = 59)
  var temperature: String? = null

  @BmwXmlProperty(localName = "ADC", order = 60)
  var flowControlMeasures: String? = null

  @BmwXmlProperty(localName = "ADE", order = 61)
  var flowControlMeasuresOther: String? = null

  /**
   * This shares ADE with the Other fields but pairs with no coded field; it comes right after
   * flowControlMeasuresOther.
   */
  @BmwXmlProperty(localName = "ADE", order = 62)
  var generalRemark: String? = null

  /**
   * This is the last tagged property; null and an empty list are distinct states, and the list is
   * mutable, so defects can be appended after it is assigned.
   */
  @BmwXmlProperty(localName = "ZC", order = 63)
  var defectList: MutableList<XmlDefectInfoBO>? = null

  /**
   * From here to the end no property carries BmwXmlProperty, so none of them has a localName or an
   * order value.
   */
  var videoId: String? = null
  var inspectionType: String? = null
  var coverMaterial: String? = null
  var coverMaterialOther: String? = null
  var coverShape: String? = null
  var coverShapeOther: String? = null
  var coverWidth: BigDecimal? = null
  var coverBreadthWidth: BigDecimal? = null
  var coverLevel: BigDecimal? = null
  var accessShape: String? = null
  var accessShapeOther: String? = null
  var accessWidth: BigDecimal? = null
  var breadthAccessWidth: BigDecimal? = null
  var atmosphere: String? = null
  var atmosphereOther: String? = null

  var verticalReferencePoint: String? = null
  var verticalReferencePointOther: String? = null

  var stepsType: String? = null
  var stepsTypeOther: String? = null
  var stepsMaterial: String? = null
  var stepsMaterialOther: String? = null
  var nodeType: String? = null
  var nodeTypeOther: String? = null
  var manholeConfig: String? = null

  var distanceMap: String? = null
  var circumLocationOfBranchPipeFirst: String? = null
  var circumLocationOfBranchPipeSecond: String? = null
  var longitudinalLocationBranchPipe: BigDecimal? = null
  var circumRefPoint: String? = null
  var circumRefPointOther: String? = null
  var projectId: String? = null
  var sewerSystemName: String? = null
  /**
   * These three lengths are separate from the tagged anticipatedInspectionLength and unitLength,
   * and nothing in this class copies values between them.
   */
  var inspectionLength: BigDecimal? = null
  var length: BigDecimal? = null
  var pipeUnitLength: BigDecimal? = null
  var nodeReference: String? = null
  var nodeCoordinate: String? = null
  var manholeDepth: BigDecimal? = null
  var manholeXyConfig: String? = null
  var otherInfo: String? = null

}
