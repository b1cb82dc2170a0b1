/*
 * Holds one project's descriptive fields, formats its creation time and address for display, and
 * moves the project between Android components as a Parcelable. The observable name and flags let
 * data-binding views update in place. writeToParcel and Creator.createFromParcel must write and
 * read the same fields in the same order, or every later value shifts. The current section and the
 * attached form stay out of the parcel, so a recreated project starts without them.
 */
package com.alratia.robot.helper.dao

import android.os.Parcel
import android.os.Parcelable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import com.alratia.robot.utils.HmiSharePreferenceUtils
import com.alratia.robot.utils.LanguageUtil
import com.garnelio.robot.reportlibrary.form.Form
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * When a project is built without language or unitSelect, the utility calls supply them at that
 * moment, so two new projects can differ if the settings change between them.
 */
data class Project(
    var pid: Long = 0,
    var projectName: ObservableField<String> = ObservableField<String>(""),
    var reference: String = "",
    var projectManager: String = "",
    var customer: String = "",
    var country: String = "",
    var company: String = "",
    var language: String = LanguageUtil.getAppLanguageName(),
    var standard: String = "Simple Project",
    var comment: String = "",
    var createTime: Long? =null,
    var updateTime: Long? = null,
    var unitSelect: Int = HmiSharePreferenceUtils.getSelectsUnit(),
    var inspector: String ="",
    var address: String = "",
    var addressExact: String = "",
    var zipCode: String = "",
    var city: String = "",
    var pfid: Long? = null,
    val checked: ObservableBoolean = ObservableBoolean(false),
    var selected: ObservableBoolean = ObservableBoolean(true),
    var currSection: Section? = null,
    var pageCount: Int = 0,
) : Parcelable {

    /**
     * A null createTime falls back to the current clock, so an unsaved project shows the moment of
     * the call rather than failing; the two methods below use the same fallback.
     */
    fun obtainCreateDay(): String {
        val sdf = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
        return sdf.format(createTime ?: System.currentTimeMillis())
    }

    fun obtainCreateMinute(): String {
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        return sdf.format(createTime ?: System.currentTimeMillis())
    }

    fun obtainCreateTime(): String {
        val sdf = SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.getDefault())
        return sdf.format(createTime ?: System.currentTimeMillis())
    }

    /**
     * With address "A" and addressExact "B" the result is "A \nB"; an empty addressExact still
     * leaves the trailing space and line break.
     */
    fun completeAddress(): String {
        return "$address \n$addressExact"
    }

    /**
     * This is an exact, case-sensitive match against the constructor's default, so a newly built
     * project counts as simple until standard is changed.
     */
    fun simpleStandard(): Boolean = standard == "Simple Project"


    /**
     * Starts from the project name and, only when currSection is set, appends the section name and
     * its location on their own lines.
     */
    fun projectOSD(): String {
        var result = projectName.get()
        currSection?.run {
            result += "\n" + sectionName.get() + "\n" + location ?: ""
        }
        return result.toString()
    }

    override fun toString(): String {
        return "Project(pid=$pid, projectName=${projectName.get()}, reference='$reference', projectManager='$projectManager', customer='$customer', country='$country', company='$company', language='$language', standard='$standard', comment='$comment', createTime=$createTime, updateTime=$updateTime, unitSelect=$unitSelect, inspector='$inspector', address='$address', addressExact='$addressExact', zipCode='$zipCode', city='$city', pfid=$pfid, checked=$checked, selected=$selected, currSection=$currSection, pageCount=$pageCount)"
    }

    /**
     * Declared in the body rather than the constructor, so it is excluded from the generated
     * equals, hashCode, copy and componentN, and copy() returns a project with it null.
     */
    var projectFrom: Form? = null

    class Creator : Parcelable.Creator<Project> {
        /**
         * Each nullable long reads its int flag first: 0 gives null without reading a long, and
         * any other value reads the long that follows. The string reads are asserted non-null,
         * which holds for parcels written by writeToParcel because those properties are
         * non-nullable.
         */
        override fun createFromParcel(source: Parcel): Project = Project(
            pid = source.readLong(),
            projectName = source.readSerializable() as ObservableField<String>,
            reference = source.readString()!!,
            projectManager = source.readString()!!,
            customer = source.readString()!!,
            country = source.readString()!!,
            company = source.readString()!!,
            language = source.readString()!!,
            standard = source.readString()!!,
            comment = source.readString()!!,
            createTime = run { if (0 == source.readInt()) null else source.readLong() },
            updateTime = run { if (0 == source.readInt()) null else source.readLong() },
            unitSelect = source.readInt(),
            inspector = source.readString()!!,
            address = source.readString()!!,
            addressExact = source.readString()!!,
            zipCode = source.readString()!!,
            city = source.readString()!!,
            pfid = run { if (0 == source.readInt()) null else source.readLong() },
            checked = source.readParcelable(Project::class.java.classLoader)!!,
            selected = source.readParcelable(Project::class.java.classLoader)!!,
            currSection = null,
            pageCount = source.readInt()
        )

        override fun newArray(size: Int): Array<Project?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Project> = Creator()
    }

    override fun describeContents(): Int = 0

    // currSection and projectFrom are not parcelled; nullable longs are preceded by a presence flag
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeLong(pid)
        writeSerializable(projectName)
        writeString(reference)
        writeString(projectManager)
        writeString(customer)
        writeString(country)
        writeString(company)
        writeString(language)
        writeString(standard)
        writeString(comment)
        // For example, createTime 1234 writes 1 and then 1234, while null writes only 0.
        if (createTime == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(createTime!!)
        }
        if (updateTime == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(updateTime!!)
        }
        writeInt(unitSelect)
        writeString(inspector)
        writeString(address)
        writeString(addressExact)
        writeString(zipCode)
        writeString(city)
        if (pfid == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(pfid!!)
        }
        writeParcelable(checked, flags)
        writeParcelable(selected, flags)
        writeInt(pageCount)
    }
}
