/*
 * Holds one project's descriptive data as nullable, mutable properties that all start as null, so
 * a caller or mapping library fills them one at a time after the no-argument constructor. It
 * extends Base, and toString renders every property on one line. Subclasses may replace
 * companyName and language, because those two are open.
 */
package com.garnelio.robot.reportlibrary.model

import java.time.LocalDate

open class Project : Base() {
    var id: String? = null
    var companyId: String? = null
    @JvmField var projectName: String? = null
    @JvmField var projectDate: LocalDate? = null
    @JvmField var clientOrganization: String? = null
    var participants: String? = null
    @JvmField var country: String? = null
    @JvmField var standard: String? = null
    @JvmField var note: String? = null
    var reference: String? = null
    var projectManager: String? = null
    var type: Int? = null
    var status: Int? = null
    var createUserId: String? = null
    var foreignId: String? = null
    open var companyName: String? = null
    open var language: String? = null
    var unitSystem: String? = null
    var clientAddress: String? = null
    var addressDetail: String? = null
    var clientPostalCode: String? = null
    var clientCity: String? = null
    var nameOfSewerSystem: String? = null
    var townVillageName: String? = null
    var district: String? = null
    var landOwnership: String? = null
    var inspectionDevice: String? = null
    var inspectionOrganization: String? = null
    var approver: String? = null
    var reviewer: String? = null
    var reviewerConfirm: String? = null
    var checker: String? = null
    var author: String? = null
    var inspector: String? = null

    /**
     * Joins the properties in declaration order, and a null becomes the text null, so an unset
     * name prints as projectName='null'. Text values are wrapped in single quotes, while
     * projectDate, type and status are not; projectDate uses LocalDate's ISO year-month-day form.
     */
    override fun toString(): String {
        return "Project{" +
                "id='" + id + '\'' +
                ", companyId='" + companyId + '\'' +
                ", projectName='" + projectName + '\'' +
                ", projectDate=" + projectDate +
                ", clientOrganization='" + clientOrganization + '\'' +
                ", participants='" + participants + '\'' +
                ", country='" + country + '\'' +
                ", standard='" + standard + '\'' +
                ", note='" + note + '\'' +
                ", reference='" + reference + '\'' +
                ", projectManager='" + projectManager + '\'' +
                ", type=" + type +
                ", status=" + status +
                ", createUserId='" + createUserId + '\'' +
                ", foreignId='" + foreignId + '\'' +
                ", companyName='" + companyName + '\'' +
                ", language='" + language + '\'' +
                ", unitSystem='" + unitSystem + '\'' +
                ", clientAddress='" + clientAddress + '\'' +
                ", addressDetail='" + addressDetail + '\'' +
                ", clientPostalCode='" + clientPostalCode + '\'' +
                ", clientCity='" + clientCity + '\'' +
                ", nameOfSewerSystem='" + nameOfSewerSystem + '\'' +
                ", townVillageName='" + townVillageName + '\'' +
                ", district='" + district + '\'' +
                ", landOwnership='" + landOwnership + '\'' +
                ", inspectionDevice='" + inspectionDevice + '\'' +
                ", inspectionOrganization='" + inspectionOrganization + '\'' +
                ", approver='" + approver + '\'' +
                ", reviewer='" + reviewer + '\'' +
                ", reviewerConfirm='" + reviewerConfirm + '\'' +
                ", checker='" + checker + '\'' +
                ", author='" + author + '\'' +
                ", inspector='" + inspector + '\'' +
                '}'
    }
}
