package com.garnelio.robot.reportlibrary.en13508.bo

import java.math.BigDecimal
import java.time.LocalDate
import java.time.LocalTime

/**
 * Every property is nullable and starts as null, so a fresh instance carries no data until each
 * field is set. The class is open, so it can be subclassed.
 */
open class TitleInformationBO {
	/**
	 * Video id
	 */
	var videoId: String? = null

	/**
	 * Project id
	 */
	var projectId: String? = null

	/**
	 * Location
	 */
	var location: String? = null

	/**
	 * Location type
	 */
	var locationType: String? = null

	/**
	 * positioning method other
	 */
	var locationTypeOther: String? = null

	/**
	 * Village name/field name
	 */
	var townVillageName: String? = null

	/**
	 * District
	 */
	var district: String? = null

	/**
	 * Land ownership
	 */
	var landOwnership: String? = null

	/**
	 * Mileage logging system
	 */
	var originCodingSystem: String? = null

	/**
	 * Inspection methods
	 */
	var inspectionMethod: String? = null

	/**
	 * Inspection methods other
	 */
	var inspectionMethodOther: String? = null

	/**
	 * Inspection date
	 */
	var inspectionDate: LocalDate? = null

	/**
	 * Inspection time
	 */
	var inspectionTime: LocalTime? = null

	/**
	 * Inspector
	 */
	var inspector: String? = null

	/**
	 * Inspector job reference
	 */
	var inspectorJobRef: String? = null

	/**
	 * Employer job reference
	 */
	var empJobRef: String? = null

	/**
	 * length of pipe section
	 */
	var inspectionLength: BigDecimal? = null

	/**
	 * Inspection purpose
	 */
	var inspectionPurpose: String? = null

	/**
	 * Inspection purpose other
	 */
	var inspectionPurposeOther: String? = null

	/**
	 * Inspection stage
	 */
	var inspectionStage: String? = null

	/**
	 * Inspection stage other
	 */
	var inspectionStageOther: String? = null

	/**
	 * material
	 */
	var material: String? = null

	/**
	 * Material Other
	 */
	var materialOther: String? = null

	/**
	 * Inspection unit length unit
	 */
	var unitLength: BigDecimal? = null

	/**
	 * Sewer system use
	 */
	var sewerSystemUse: String? = null

	/**
	 * Sewer system use other
	 */
	var sewerSystemUseOther: String? = null

	/**
	 * Sewer system use strategic importance
	 */
	var strategicImportance: String? = null

	/**
	 * cleaning
	 */
	var cleaning: String? = null

	/**
	 * year of construction/commissioning
	 */
	var operationYear: String? = null

	/**
	 * rainfall precipitation
	 */
	var precipitation: String? = null

	/**
	 * temperature
	 */
	var temperature: String? = null

	/**
	 * Flow control measures
	 */
	var flowControlMeasures: String? = null

	/**
	 * Flow control measures other
	 */
	var flowControlMeasuresOther: String? = null

	/**
	 * General remarks
	 */
	var generalRemark: String? = null

	/**
	 * Fields print in declaration order. Text fields are wrapped in single quotes, while date,
	 * time and BigDecimal fields are not. A null prints as null, and for text fields it sits
	 * inside the quotes, e.g. videoId='null'. The text "null" therefore prints the same as an
	 * unset field.
	 */
	override fun toString(): String {
		return "TitleInformationBO{" +
			"videoId='" + videoId + '\'' +
			", projectId='" + projectId + '\'' +
			", location='" + location + '\'' +
			", locationType='" + locationType + '\'' +
			", locationTypeOther='" + locationTypeOther + '\'' +
			", townVillageName='" + townVillageName + '\'' +
			", district='" + district + '\'' +
			", landOwnership='" + landOwnership + '\'' +
			", originCodingSystem='" + originCodingSystem + '\'' +
			", inspectionMethod='" + inspectionMethod + '\'' +
			", inspectionMethodOther='" + inspectionMethodOther + '\'' +
			", inspectionDate=" + inspectionDate +
			", inspectionTime=" + inspectionTime +
			", inspector='" + inspector + '\'' +
			", inspectorJobRef='" + inspectorJobRef + '\'' +
			", empJobRef='" + empJobRef + '\'' +
			", inspectionLength=" + inspectionLength +
			", inspectionPurpose='" + inspectionPurpose + '\'' +
			", inspectionPurposeOther='" + inspectionPurposeOther + '\'' +
			", inspectionStage='" + inspectionStage + '\'' +
			", inspectionStageOther='" + inspectionStageOther + '\'' +
			", material='" + material + '\'' +
			", materialOther='" + materialOther + '\'' +
			", unitLength=" + unitLength +
			", sewerSystemUse='" + sewerSystemUse + '\'' +
			", sewerSystemUseOther='" + sewerSystemUseOther + '\'' +
			", strategicImportance='" + strategicImportance + '\'' +
			", cleaning='" + cleaning + '\'' +
			", operationYear='" + operationYear + '\'' +
			", precipitation='" + precipitation + '\'' +
			", temperature='" + temperature + '\'' +
			", flowControlMeasures='" + flowControlMeasures + '\'' +
			", flowControlMeasuresOther='" + flowControlMeasuresOther + '\'' +
			", generalRemark='" + generalRemark + '\'' +
			'}'
	}
}
