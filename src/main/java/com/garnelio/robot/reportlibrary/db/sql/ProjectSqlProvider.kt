/*
 * Generates the MyBatis SQL for the project table: paged listing and counting by an optional name
 * fragment, fetching rows by id, picking the newest row for each name, and partial updates. Every
 * read keeps only rows with deleted = 0. Name matching is a substring LIKE built with the ||
 * operator, and the fragment is passed as a bound parameter. The listing and its count share the
 * same filters, so a total from countByCondition matches what selectByCondition pages through.
 */
package com.garnelio.robot.reportlibrary.db.sql

import com.garnelio.robot.reportlibrary.model.Project
import com.garnelio.robot.reportlibrary.model.query.QueryProject
import com.garnelio.robot.reportlibrary.util.BStringUtils

import org.apache.ibatis.jdbc.SQL

class ProjectSqlProvider {

    fun selectByCondition(query: QueryProject?): String {
        return object : SQL() {
            init {
                SELECT("*")
                FROM("project")
                WHERE("deleted = 0")
                if (query != null && BStringUtils.isNotBlank(query.name)) {
                    // The fragment is wrapped in % on both sides, so a search for 'pump' matches
                    // 'Main pump line'.
                    WHERE("project_name like '%' || #{name} || '%'")
                }
                // Rows are ordered newest first, and id breaks ties between rows with the same
                // create_time, which keeps page boundaries stable between requests.
                ORDER_BY("create_time DESC, id DESC")
            }
        }.toString() + (object {
            var pageIndex: Int? = null
            var pageSize: Int? = null
        }.let { p ->
            query?.let {
                p.pageIndex = it.pageNo
                p.pageSize = it.pageSize
            }
            // pageNo starts at 1, so pageNo 2 with pageSize 15 gives ' LIMIT 15, 15' and skips the
            // first page. A null query, or a missing value, leaves the result unpaged.
            if (p.pageIndex != null && p.pageSize != null) {
                " LIMIT " + (p.pageIndex!! - 1) * p.pageSize!! + ", " + p.pageSize
            } else ""
        })
    }

    /**
     * Returns the non-deleted projects whose id is in the list. Ids that do not exist or are
     * deleted are absent from the result, and a repeated id does not repeat a row.
     */
    fun selectByIds(ids: List<String>): String {
        return object : SQL() {
            init {
                SELECT("*")
                FROM("project")
                WHERE("deleted = 0")
                val sb = StringBuilder("id IN (")
                for (i in ids.indices) {
                    // ids are inlined as quoted literals with embedded quotes escaped
                    sb.append("'").append(ids[i].replace("'", "''")).append("'")
                    // A comma follows every id except the last, so ['a', 'b'] becomes id IN
                    // ('a','b'), and O'Neil becomes 'O''Neil'.
                    if (i < ids.size - 1) {
                        sb.append(",")
                    }
                }
                sb.append(")")
                // This is a second WHERE call, so the builder joins it with AND to the deleted
                // filter.
                WHERE(sb.toString())
            }
        }.toString()
    }

    fun countByCondition(query: QueryProject?): String {
        return object : SQL() {
            init {
                SELECT("COUNT(id)")
                FROM("project")
                WHERE("deleted = 0")
                if (query != null && BStringUtils.isNotBlank(query.name)) {
                    WHERE("project_name like '%' || #{name} || '%'")
                }
                ORDER_BY("create_time DESC, id DESC")
            }
        }.toString()
    }

    /**
     * Selects the newest non-deleted project for each project name
     * (trimmed, case-insensitive), optionally filtered by name.
     */
    fun selectByName(query: QueryProject?): String {
        // A row p is kept only if no other live row has the same trimmed name, ignoring case,
        // together with either a later create_time or an equal create_time and a larger id. A
        // missing name or time compares as an empty string, so a null create_time loses to any
        // non-empty one. The name filter applies to p but not to newer, so a row is dropped
        // whenever a newer row with the same name exists, even if that newer row does not match
        // the fragment. For example, ids 4 'Plant A' and 7 ' plant a' with equal times leave only
        // id 7.
        return """
            SELECT p.*
            FROM project p
            WHERE p.deleted = 0
              ${if (query != null && BStringUtils.isNotBlank(query.name)) " AND p.project_name LIKE '%' || #{name} || '%'" else ""}
              AND NOT EXISTS (
                SELECT 1
                FROM project newer
                WHERE newer.deleted = 0
                  AND COALESCE(TRIM(newer.project_name), '') =
                      COALESCE(TRIM(p.project_name), '') COLLATE NOCASE
                  AND (
                    COALESCE(newer.create_time, '') > COALESCE(p.create_time, '')
                    OR (
                      COALESCE(newer.create_time, '') = COALESCE(p.create_time, '')
                      AND newer.id > p.id
                    )
                  )
              )
            ORDER BY p.create_time DESC, p.id DESC
        """.trimIndent()
    }

    /**
     * Only non-null properties are written, so a null field keeps its stored value. The row is
     * matched by id, which is never in the SET list.
     */
    fun update(project: Project): String {
        return object : SQL() {
            init {
                UPDATE("project")

                project.companyId?.let { SET("company_id = #{companyId}") }
                project.projectName?.let { SET("project_name = #{projectName}") }
                project.projectDate?.let { SET("project_date = #{projectDate}") }
                project.clientOrganization?.let { SET("client_organization = #{clientOrganization}") }
                project.participants?.let { SET("participants = #{participants}") }
                project.country?.let { SET("country = #{country}") }
                project.standard?.let { SET("standard = #{standard}") }
                project.note?.let { SET("note = #{note}") }
                project.reference?.let { SET("reference = #{reference}") }
                project.projectManager?.let { SET("project_manager = #{projectManager}") }
                project.type?.let { SET("type = #{type}") }
                project.status?.let { SET("status = #{status}") }
                project.companyName?.let { SET("company_name = #{companyName}") }
                project.language?.let { SET("language = #{language}") }
                project.unitSystem?.let { SET("unit_system = #{unitSystem}") }
                project.createUserId?.let { SET("create_user_id = #{createUserId}") }
                project.clientAddress?.let { SET("client_address = #{clientAddress}") }
                project.addressDetail?.let { SET("address_detail = #{addressDetail}") }
                project.clientPostalCode?.let { SET("client_postal_code = #{clientPostalCode}") }
                project.clientCity?.let { SET("client_city = #{clientCity}") }
                project.nameOfSewerSystem?.let { SET("name_of_sewer_system = #{nameOfSewerSystem}") }
                project.townVillageName?.let { SET("town_village_name = #{townVillageName}") }
                project.district?.let { SET("district = #{district}") }
                project.landOwnership?.let { SET("land_ownership = #{landOwnership}") }
                // update_time is set only when the caller supplies it; nothing here fills it in
                // automatically.
                project.updateTime?.let { SET("update_time = #{updateTime}") }
                project.inspectionDevice?.let { SET("inspection_device = #{inspectionDevice}") }
                project.approver?.let { SET("approver = #{approver}") }
                project.reviewer?.let { SET("reviewer = #{reviewer}") }
                project.reviewerConfirm?.let { SET("reviewer_confirm = #{reviewerConfirm}") }
                project.checker?.let { SET("checker = #{checker}") }
                project.author?.let { SET("author = #{author}") }
                project.inspector?.let { SET("inspector = #{inspector}") }
                WHERE("id = #{id}")
            }
        }.toString()
    }

}
