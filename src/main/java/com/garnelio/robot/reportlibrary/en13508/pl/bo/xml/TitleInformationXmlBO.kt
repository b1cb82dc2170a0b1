/*
 * Holds the header data of one EN 13508 inspection record as a mutable bean of nullable
 * properties, with a list of defect entries attached under ZC. Each property meant for the record
 * carries a BmwXmlProperty giving the standard's code as localName and a running order from 0
 * (AAA) to 63 (ZC). Code ADE is reused for all fifteen annotated "other" fields and for
 * generalRemark, so only the order value tells those apart. The date and time fields also carry
 * Jackson JsonFormat patterns. The remaining properties have no such annotation and no method here
 * reads, checks or fills any of them.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.bo.xml

import com.garnelio.robot.reportlibrary.model.annotation.BmwXmlProperty
import com.fasterxml.jackson.annotation.JsonFormat
import java.math.BigDecimal
import java.time.LocalDate
import java.time.LocalTime

/**
 * The class declares no constructor parameters and no methods, so an instance starts with every
 * property null and is filled through the Kotlin setters. A property left unset stays null rather
 * than taking a default such as 0 or an empty string. The order values run 0 to 63 with no gap and
 * no repeat. Keeping that run unbroken means a mapped property inserted in the middle shifts the
 * order of every later one, and one added at the end takes 64. Only the dates, times and
 * BigDecimal fields are typed; codes, coordinates, years and weather values are kept as strings.
 */
class TitleInformationXmlBO {
    /**
     * en13508：AAA（管段编号）
     */
    @BmwXmlProperty(localName = "AAA", order = 0)
    var pipeLengthRef: String? = null

    /**
     * en13508：AAB（起始节点编号）
     */
    @BmwXmlProperty(localName = "AAB", order = 1)
    var startNodeRef: String? = null

    /**
     * en13508：AAC（起始节点坐标）
     */
    @BmwXmlProperty(localName = "AAC", order = 2)
    var startNodeCoord: String? = null

    /**
     * en13508：AAD（节点1编号）
     */
    @BmwXmlProperty(localName = "AAD", order = 3)
    var nodeRefOne: String? = null

    /**
     * en13508：AAE（节点1坐标）
     */
    @BmwXmlProperty(localName = "AAE", order = 4)
    var nodeCoordOne: String? = null

    /**
     * en13508：AAF（节点2编号）
     */
    @BmwXmlProperty(localName = "AAF", order = 5)
    var nodeRefTwo: String? = null

    /**
     * en13508：AAG（节点2坐标）
     */
    @BmwXmlProperty(localName = "AAG", order = 6)
    var nodeCoordTwo: String? = null

    /**
     * en13508：AAJ（位置）
     */
    @BmwXmlProperty(localName = "AAJ", order = 7)
    var location: String? = null

    /**
     * en13508：AAK（检查方向）
     */
    @BmwXmlProperty(localName = "AAK", order = 8)
    var inspectionDirection: String? = null

    /**
     * en13508：AAL（位置类型）
     */
    @BmwXmlProperty(localName = "AAL", order = 9)
    var locationType: String? = null

    /**
     * en13508：ADE（位置类型其他）
     */
    @BmwXmlProperty(localName = "ADE", order = 10)
    var locationTypeOther: String? = null

    /**
     * en13508：AAP（排水系统名称）
     */
    @BmwXmlProperty(localName = "AAP", order = 11)
    var nameOfSewerSystem: String? = null

    /**
     * en13508：AAM（单位名称）
     */
    @BmwXmlProperty(localName = "AAM", order = 12)
    var clientOrganization: String? = null

    /**
     * en13508：AAN（Town or Village Name）（城乡名称）
     */
    @BmwXmlProperty(localName = "AAN", order = 13)
    var townVillageName: String? = null

    /**
     * en13508：AAO（区/县）
     */
    @BmwXmlProperty(localName = "AAO", order = 14)
    var district: String? = null

    /**
     * en13508：AAQ（土地权属）
     */
    @BmwXmlProperty(localName = "AAQ", order = 15)
    var landOwnership: String? = null

    /**
     * en13508：ABA（标准）
     */
    @BmwXmlProperty(localName = "ABA", order = 16)
    var standard: String? = null

    /**
     * en13508：ABB（原始编码系统）
     */
    @BmwXmlProperty(localName = "ABB", order = 17)
    var originCodingSystem: String? = null

    /**
     * en13508：ABC（纵向参考点）
     */
    @BmwXmlProperty(localName = "ABC", order = 18)
    var longRefPoint: String? = null

    /**
     * en13508：ADE（纵向参考点其他）
     */
    @BmwXmlProperty(localName = "ADE", order = 19)
    var longRefPointOther: String? = null

    /**
     * en13508：ABE（检查方法）
     */
    @BmwXmlProperty(localName = "ABE", order = 20)
    var inspectionMethod: String? = null

    /**
     * en13508：ADE（检查方法其他）
     */
    @BmwXmlProperty(localName = "ADE", order = 21)
    var inspectionMethodOther: String? = null

    /**
     * en13508：ABF（检查日期）
     */
    @BmwXmlProperty(localName = "ABF", order = 22)
    @JsonFormat(pattern = "yyyy-MM-dd")
    var inspectionDate: LocalDate? = null

    /**
     * en13508：ABG（检查时间）
     */
    @BmwXmlProperty(localName = "ABG", order = 23)
    @JsonFormat(pattern = "HH:mm:ss")
    var inspectionTime: LocalTime? = null

    /**
     * en13508：ABH（检查员）
     */
    @BmwXmlProperty(localName = "ABH", order = 24)
    var inspector: String? = null

    /**
     * en13508：ABI（检查员工作编号）
     */
    @BmwXmlProperty(localName = "ABI", order = 25)
    var inspectorJobRef: String? = null

    /**
     * en13508：ABJ（雇主工作编号）
     */
    @BmwXmlProperty(localName = "ABJ", order = 26)
    var empJobRef: String? = null

    /**
     * en13508：ABK（视频图像存储）
     */
    @BmwXmlProperty(localName = "ABK", order = 27)
    var videoImageStorage: String? = null

    /**
     * en13508：ADE（视频图像存储其他）
     */
    @BmwXmlProperty(localName = "ADE", order = 28)
    var videoImageStorageOther: String? = null

    /**
     * en13508：ABL（照片存储格式）
     */
    @BmwXmlProperty(localName = "ABL", order = 29)
    var photoStorageFormat: String? = null

    /**
     * en13508：ADE（照片存储格式其他）
     */
    @BmwXmlProperty(localName = "ADE", order = 30)
    var photoStorageFormatOther: String? = null

    /**
     * en13508：ABM（视频定位系统）
     */
    @BmwXmlProperty(localName = "ABM", order = 31)
    var videoLocationSystem: String? = null

    /**
     * en13508：ADE（视频定位系统其他）
     */
    @BmwXmlProperty(localName = "ADE", order = 32)
    var videoLocationSystemOther: String? = null

    /**
     * en13508：ABP（检查目的）
     */
    @BmwXmlProperty(localName = "ABP", order = 33)
    var inspectionPurpose: String? = null

    /**
     * en13508：ADE（检查目的其他）
     */
    @BmwXmlProperty(localName = "ADE", order = 34)
    var inspectionPurposeOther: String? = null

    /**
     * en13508：ABQ（预计检查长度）
     */
    @BmwXmlProperty(localName = "ABQ", order = 35)
    var anticipatedInspectionLength: BigDecimal? = null

    /**
     * en13508：ABS（视频图像文件名）
     */
    @BmwXmlProperty(localName = "ABS", order = 36)
    var videoImageFilename: String? = null

    /**
     * en13508：ABT（检查阶段）
     */
    @BmwXmlProperty(localName = "ABT", order = 37)
    var inspectionStage: String? = null

    /**
     * en13508：ADE（检查阶段其他）
     */
    @BmwXmlProperty(localName = "ADE", order = 38)
    var inspectionStageOther: String? = null

    /**
     * en13508：ACA（截面形状）
     */
    @BmwXmlProperty(localName = "ACA", order = 39)
    var pipeShape: String? = null

    /**
     * en13508：ADE（截面形状其他）
     */
    @BmwXmlProperty(localName = "ADE", order = 40)
    var pipeShapeOther: String? = null

    /**
     * en13508：ACB（高度）
     */
    @BmwXmlProperty(localName = "ACB", order = 41)
    var height: BigDecimal? = null

    /**
     * en13508：ACC（宽度）
     */
    @BmwXmlProperty(localName = "ACC", order = 42)
    var width: BigDecimal? = null

    /**
     * en13508：ACD（材料）
     */
    @BmwXmlProperty(localName = "ACD", order = 43)
    var material: String? = null

    /**
     * en13508：ADE（材料其他）
     */
    @BmwXmlProperty(localName = "ADE", order = 44)
    var materialOther: String? = null

    /**
     * en13508：ACE（内衬类型）
     */
    @BmwXmlProperty(localName = "ACE", order = 45)
    var liningType: String? = null

    /**
     * en13508：ADE（内衬类型其他）
     */
    @BmwXmlProperty(localName = "ADE", order = 46)
    var liningTypeOther: String? = null

    /**
     * en13508：ACF（内衬材料）
     */
    @BmwXmlProperty(localName = "ACF", order = 47)
    var liningMaterial: String? = null

    /**
     * en13508：ADE（内衬材料其他）
     */
    @BmwXmlProperty(localName = "ADE", order = 48)
    var liningMaterialOther: String? = null

    /**
     * en13508：ACG（单节管长）
     */
    @BmwXmlProperty(localName = "ACG", order = 49)
    var unitLength: BigDecimal? = null

    /**
     * en13508：ACH（起始节点深度）
     */
    @BmwXmlProperty(localName = "ACH", order = 50)
    var startNodeDepth: BigDecimal? = null

    /**
     * en13508：ACI（终止节点深度）
     */
    @BmwXmlProperty(localName = "ACI", order = 51)
    var finishNodeDepth: BigDecimal? = null

    /**
     * en13508：ACJ（管道类型）
     */
    @BmwXmlProperty(localName = "ACJ", order = 52)
    var pipeType: String? = null

    /**
     * en13508：ACK（排水系统用途）
     */
    @BmwXmlProperty(localName = "ACK", order = 53)
    var sewerSystemUse: String? = null

    /**
     * en13508：ADE（排水系统用途其他）
     */
    @BmwXmlProperty(localName = "ADE", order = 54)
    var sewerSystemUseOther: String? = null

    /**
     * en13508：ACL（战略重要性）
     */
    @BmwXmlProperty(localName = "ACL", order = 55)
    var strategicImportance: String? = null

    /**
     * en13508：ACM（清洁）
     */
    @BmwXmlProperty(localName = "ACM", order = 56)
    var cleaning: String? = null

    /**
     * en13508：ACN（投入使用年份）
     */
    @BmwXmlProperty(localName = "ACN", order = 57)
    var operationYear: String? = null

    /**
     * en13508：ADA（降水）
     */
    @BmwXmlProperty(localName = "ADA", order = 58)
    var precipitation: String? = null

    /**
     * en13508：ADB（温度）
     */
    @BmwXmlProperty(localName = "ADB", order = 59)
    var temperature: String? = null

    /**
     * en13508：ADC（流量控制措施）
     */
    @BmwXmlProperty(localName = "ADC", order = 60)
    var flowControlMeasures: String? = null

    /**
     * en13508：ADE（流量控制措施其他）
     */
    @BmwXmlProperty(localName = "ADE", order = 61)
    var flowControlMeasuresOther: String? = null

    /**
     * en13508：ADE（其他信息）
     */
    @BmwXmlProperty(localName = "ADE", order = 62)
    var generalRemark: String? = null

    /**
     * en13508：ZC（缺陷项列表）
     */
    @BmwXmlProperty(localName = "ZC", order = 63)
    var defectList: List<XmlDefectInfoBO>? = null


    /**
     * 排水系统名称(不输出到xml，做记录用)
     */
    var sewerSystemName: String? = null

    /**
     * Unlike the annotated ABQ field anticipatedInspectionLength, this BigDecimal has no
     * BmwXmlProperty, so it has neither a localName nor an order. It starts null, and nothing in
     * this class copies it from or to anticipatedInspectionLength. The two values can therefore
     * differ or be set independently.
     */
    var inspectionLength: BigDecimal? = null
    /**
     * This property is unannotated and is separate from both unitLength (ACG) and pipeUnitLength.
     * Setting one of these three lengths leaves the other two untouched, and no check here keeps
     * them consistent.
     */
    var length: BigDecimal? = null
    /**
     * This free-text field is independent of generalRemark, which is the one mapped to ADE at
     * order 62. Text written here does not reach generalRemark unless other code copies it across.
     */
    var otherInfo: String? = null
    /**
     * This identifier is a plain unannotated string and has no link to videoImageFilename (ABS) or
     * to videoImageStorage (ABK). Any of them may be null while the others are set.
     */
    var videoId: String? = null
    /**
     * This property is unannotated, like the other identifier fields around it. Because the class
     * takes no constructor arguments, it stays null until a setter is called after construction.
     */
    var projectId: String? = null

    /**
     * 节点参照
     */
    var nodeReference: String? = null

    /**
     * 节点坐标
     */
    var nodeCoordinate: String? = null

    /**
     * 垂直参考点
     */
    var verticalReferencePoint: String? = null

    /**
     * 垂直参考点其他
     */
    var verticalReferencePointOther: String? = null

    /**
     * 管道单元长度
     */
    var pipeUnitLength: BigDecimal? = null

    /**
     * 检查类型
     */
    var inspectionType: String? = null

    /**
     * 节点类型
     */
    var nodeType: String? = null

    /**
     * 节点类型其他
     */
    var nodeTypeOther: String? = null

    /**
     * 进入方式形状
     */
    var accessShape: String? = null

    /**
     * 进入方式形状其他
     */
    var accessShapeOther: String? = null

    /**
     * 进入方式宽度
     */
    var accessWidth: BigDecimal? = null

    /**
     * 进入方式广度宽度
     */
    var breadthAccessWidth: BigDecimal? = null

    /**
     * 检查井配置
     */
    var manholeConfig: String? = null

    /**
     * 检查井深度
     */
    var manholeDepth: BigDecimal? = null

    /**
     * 检查井XY配置
     */
    var manholeXyConfig: String? = null

    /**
     * 覆盖形状
     */
    var coverShape: String? = null

    /**
     * 覆盖形状其他
     */
    var coverShapeOther: String? = null

    /**
     * 井盖标高
     */
    var coverLevel: BigDecimal? = null

    /**
     * 覆盖宽度
     */
    var coverWidth: BigDecimal? = null

    /**
     * 覆盖广度宽度
     */
    var coverBreadthWidth: BigDecimal? = null

    /**
     *  覆盖材料
     */
    var coverMaterial: String? = null

    /**
     * 覆盖材料其他
     */
    var coverMaterialOther: String? = null

    /**
     * 梯子类型
     */
    var stepsType: String? = null

    /**
     * 梯子类型其他
     */
    var stepsTypeOther: String? = null

    /**
     * 梯子材料
     */
    var stepsMaterial: String? = null

    /**
     * 梯子材料其他
     */
    var stepsMaterialOther: String? = null

    /**
     * 大气
     */
    var atmosphere: String? = null

    /**
     * 大气其他
     */
    var atmosphereOther: String? = null

    /**
     * 距离图
     */
    var distanceMap: String? = null

    /**
     * 环向参考点
     */
    var circumRefPoint: String? = null

    /**
     * 环向参考点其他
     */
    var circumRefPointOther: String? = null

    /**
     * This is the first of three unannotated branch-pipe fields. It is held as a String, matching
     * the circumRefPoint fields just above it, while the longitudinal field below it is numeric.
     * Nothing here ties its value to circumRefPoint.
     */
    var circumLocationOfBranchPipeFirst: String? = null

    /**
     * Being a BigDecimal, this value keeps its scale: 1.50 and 1.5 are not equal under equals but
     * compare as 0 with compareTo. Code that matches branch positions should therefore use
     * compareTo rather than equals.
     */
    var longitudinalLocationBranchPipe: BigDecimal? = null

    /**
     * This field is set independently of circumLocationOfBranchPipeFirst, and no check requires
     * one when the other is present. Either field, or both, may be null.
     */
    var circumLocationOfBranchPipeSecond: String? = null

}
