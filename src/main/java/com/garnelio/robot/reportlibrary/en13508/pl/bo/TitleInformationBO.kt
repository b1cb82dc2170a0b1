/*
 * Carries the title data of one inspection as mutable, nullable properties that start as null, so
 * a caller can fill them in any order and leave any of them unset. Coded values are kept as plain
 * strings, dates and times as java.time values and lengths as BigDecimal. None of them is
 * validated on assignment. toString renders every property in declaration order.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.bo

import java.math.BigDecimal
import java.time.LocalDate
import java.time.LocalTime

/**
 * Declared open so it can be subclassed; as a plain class rather than a data class it keeps
 * identity-based equals and hashCode, so two instances holding equal values are not equal.
 */
open class TitleInformationBO {
    /**
     * Has no lettered label like the fields below; stays null until a caller sets it.
     */
    var videoId: String?=null
    var projectId: String?=null																	               // A. Projekt-ID
    var location: String? =null   										                    // B. Standort                   1x Text
    var locationType: String? =null    							                // C. Art des Standorts          1 Char
    /**
     * No lettered label; it is stored and printed on its own, and no check ties it to
     * locationType, as with the other Other fields.
     */
    var locationTypeOther: String? =null
    var townVillageName: String? =null      					             		// D. Gemeinde/Stadt             Text
    var district: String? =null            					            	// E. Bezirk                     Text
    var landOwnership: String? =null               					                	// F. Eigentum der Fläche(n)     1 Char
    var originCodingSystem: String? =null							                    // G. Ursprüngl. Codiersystem    1 char
    var inspectionMethod: String? =null              				             	// H. Inspektionsverfahren       1 Char
    var inspectionMethodOther: String? =null
    /**
     * Typed as LocalDate, so it holds a calendar date only, and toString prints it unquoted in ISO
     * form through LocalDate.toString.
     */
    var inspectionDate: LocalDate?=null	                        // I. Untersuchungsdatum         Datum; YYYY-MM-DD
    var inspectionTime: LocalTime?=null        	                    // J. Inspektionszeit            Zeit; HH-MM-SS
    var inspector: String? =null				                        // K. Inspektor                  Text
    var inspectorJobRef: String?=null                                         // L. Zur Berichtserstellung     Text
    var empJobRef: String? =null
    /**
     * BigDecimal keeps whatever scale the caller gives it and nothing here rounds to one decimal,
     * so 12.5 and 12.50 are stored and printed differently.
     */
    var inspectionLength: BigDecimal?=null                                   // M. Inspektionslänge           ganze Zahl; Meter; 1 Dezimalstelle
    var inspectionPurpose: String? =null			                    // N. Inspektionszweck           1 Char
    var inspectionPurposeOther: String? =null
    var inspectionStage: String? =null			                        // O. Inspektionsablauf          1 Char
    var inspectionStageOther: String? =null
    var material: String? =null							                // P. Material                   1 Char
    var materialOther: String? =null
    var unitLength: BigDecimal? =null                                      // Q. Einheitenlänge             ganze Zahl; Meter; 1 Dezimalstelle
    var sewerSystemUse: String? =null							                   // R. Abwassersystemverwendung   1 Char
    var sewerSystemUseOther: String? =null
    var strategicImportance: String? =null						                   // S. Strategische Wichtigkeit   1 Char
    var cleaning: String? =null								                   // T. Reinigung                  1 Char
    /**
     * Kept as a String, so the year is neither parsed nor range-checked here.
     */
    var operationYear: String? =null							                   // U. Jahr der Inbetriebnahme    YYYY
    var precipitation: String? =null			              	                   // V. Niederschlag               1 Char
    var temperature: String? =null									               // W. Temperatur                 1 Char
    var flowControlMeasures: String? =null					                   // X. Maßnahmen zur Flusskontrolle  1 Char
    var flowControlMeasuresOther: String? =null
    var generalRemark: String? =null									              // Y. Allgemeine Bemerkung       Text

    /**
     * Builds the text by concatenation: String properties are wrapped in single quotes, while the
     * date, time and BigDecimal ones are not. A null prints as the word null, so an unset location
     * shows as location='null' and an unset inspectionDate as inspectionDate=null.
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
                '}';
    }
}
