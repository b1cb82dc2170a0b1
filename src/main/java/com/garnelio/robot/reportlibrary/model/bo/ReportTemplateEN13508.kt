/*
 * Declares 71 private nullable String fields, each starting as null and each carrying the
 * Translate annotation with the same key argument. The class has no functions and no public
 * accessors, so from outside its fields can be read or written only through reflection, by their
 * declared names. Comment markers split the fields into project, title, constant-cell, outline and
 * defect-code groups, and two photo fields follow at the end.
 */
package com.garnelio.robot.reportlibrary.model.bo

import com.garnelio.robot.reportlibrary.model.annotation.Translate

class ReportTemplateEN13508 {
    /**
     * Nothing in the class touches this field or any other, so its declared name is the only
     * handle on it, and renaming a field changes what reflection finds.
     */
    @Translate(key = "")
    private var title: String? = null
    //project

    @Translate(key = "")
    private var pipeSectionTitle: String? = null
    /**
     * Together with pipeSectionTitle above, this starts the project group of 41 fields that runs
     * to videoTime; observation in this group is a separate field from observations in the outline
     * group.
     */
    @Translate(key = "")
    private var videoRef: String? = null
    @Translate(key = "")
    private var codingInformation: String? = null
    @Translate(key = "")
    private var overviewSectionTitle: String? = null
    @Translate(key = "")
    private var photographsNo: String? = null
    @Translate(key = "")
    private var inspectionCompany: String? = null
    @Translate(key = "")
    private var directionInspection: String? = null
    @Translate(key = "")
    private var finishNodeRef: String? = null
    @Translate(key = "")
    private var finishNodeCoordinate: String? = null
    @Translate(key = "")
    private var dateOfInspection: String? = null
    @Translate(key = "")
    private var pipeUnitLength: String? = null
    @Translate(key = "")
    private var totalLenPipe: String? = null
    @Translate(key = "")
    private var projectRemark: String? = null
    @Translate(key = "")
    private var contents: String? = null
    @Translate(key = "")
    private var observation: String? = null
    @Translate(key = "")
    private var townVillage: String? = null
    @Translate(key = "")
    private var yearOfOperation: String? = null
    @Translate(key = "")
    private var nameOfInspector: String? = null
    @Translate(key = "")
    private var district: String? = null
    @Translate(key = "")
    private var clientOrganization: String? = null
    @Translate(key = "")
    private var pipeShape: String? = null
    @Translate(key = "")
    private var heightWidth: String? = null
    @Translate(key = "")
    private var expectedLength: String? = null
    @Translate(key = "")
    private var standard: String? = null
    @Translate(key = "")
    private var totalLenInspection: String? = null
    @Translate(key = "")
    private var precipitation: String? = null
    @Translate(key = "")
    private var flowControlMeasures: String? = null
    @Translate(key = "")
    private var sectionCleaning: String? = null
    @Translate(key = "")
    private var purposeOfInspection: String? = null
    @Translate(key = "")
    private var useDrainOrSewer: String? = null
    @Translate(key = "")
    private var pipeLenRef: String? = null
    @Translate(key = "")
    private var methodOfInspection: String? = null
    @Translate(key = "")
    private var typeDrainSewer: String? = null
    @Translate(key = "")
    private var liningType: String? = null
    @Translate(key = "")
    private var liningMaterial: String? = null
    @Translate(key = "")
    private var material: String? = null
    @Translate(key = "")
    private var projectDate: String? = null
    @Translate(key = "")
    private var videoFilename: String? = null
    @Translate(key = "")
    private var temperature: String? = null
    @Translate(key = "")
    private var remark: String? = null
    @Translate(key = "")
    private var videoTime: String? = null

    //TItleInformation
    @Translate(key = "")
    private var numSections: String? = null
    /**
     * The title group holds 13 fields; photographs and numPhotos here are distinct from
     * photographsNo in the project group and from photoNo at the end, and each must be set on its
     * own.
     */
    @Translate(key = "")
    private var photographs: String? = null
    @Translate(key = "")
    private var numVideos: String? = null
    @Translate(key = "")
    private var projectName: String? = null
    @Translate(key = "")
    private var projectCity: String? = null
    @Translate(key = "")
    private var projectSectionTitle: String? = null
    @Translate(key = "")
    private var locationType: String? = null
    @Translate(key = "")
    private var projectCountry: String? = null
    @Translate(key = "")
    private var defectCont: String? = null
    @Translate(key = "")
    private var numPhotos: String? = null
    @Translate(key = "")
    private var sectionLocation: String? = null
    @Translate(key = "")
    private var sectionNo: String? = null
    @Translate(key = "")
    private var generalRemark: String? = null

    //ConstCellInformation
    @Translate(key = "")
    private var startNodeRef: String? = null
    /**
     * The constant-cell group holds six fields, from startNodeRef to depthStartNode;
     * startNodeCoordinate here is set independently of finishNodeCoordinate in the project group.
     */
    @Translate(key = "")
    private var startNodeCoordinate: String? = null
    @Translate(key = "")
    private var depthFinishNode: String? = null
    @Translate(key = "")
    private var inspectedLength: String? = null
    @Translate(key = "")
    private var joint: String? = null
    @Translate(key = "")
    private var depthStartNode: String? = null

    //Outline
    @Translate(key = "")
    private var observations: String? = null

    //DefectCode
    @Translate(key = "")
    private var defectCode: String? = null
    /**
     * Together with defectCode above, this belongs to the defect-code group of seven fields, which
     * ends at longitudinalLocation.
     */
    @Translate(key = "")
    private var mainCode: String? = null
    @Translate(key = "")
    private var characterisation: String? = null
    @Translate(key = "")
    private var quantification: String? = null
    @Translate(key = "")
    private var circumferential: String? = null
    @Translate(key = "")
    private var longitudinalRef: String? = null
    @Translate(key = "")
    private var longitudinalLocation: String? = null

    /**
     * photoRef and photoNo come after the defect-code group and have no group marker of their own.
     */
    @Translate(key = "")
    private var photoRef: String? = null
    @Translate(key = "")
    private var photoNo: String? = null

}
