package com.garnelio.robot.reportlibrary.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.LocalDate
import java.time.LocalDateTime

/**
 * Room 实体，对应 project 表。
 */
@Entity(tableName = "project")
data class ReportProjectEntity(
    @PrimaryKey
    val id: String,

    @ColumnInfo(name = "project_name")
    val projectName: String? = null,

    @ColumnInfo(name = "project_date")
    val projectDate: LocalDate? = null,

    @ColumnInfo(name = "client_organization")
    val clientOrganization: String? = null,

    val participants: String? = null,

    val country: String? = null,

    val standard: String? = null,

    val language: String? = null,

    @ColumnInfo(name = "unit_system")
    val unitSystem: String? = null,

    @ColumnInfo(name = "company_name")
    val companyName: String? = null,

    @ColumnInfo(name = "client_address")
    val clientAddress: String? = null,

    @ColumnInfo(name = "address_detail")
    val addressDetail: String? = null,

    @ColumnInfo(name = "client_postal_code")
    val clientPostalCode: String? = null,

    @ColumnInfo(name = "client_city")
    val clientCity: String? = null,

    @ColumnInfo(name = "name_of_sewer_system")
    val nameOfSewerSystem: String? = null,

    @ColumnInfo(name = "town_village_name")
    val townVillageName: String? = null,

    val district: String? = null,

    @ColumnInfo(name = "land_ownership")
    val landOwnership: String? = null,

    @ColumnInfo(name = "create_time")
    val createTime: LocalDateTime? = null,

    val deleted: Int = 0
)
