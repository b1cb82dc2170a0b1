/*
 * Renders SQL text for the title_information table. insert produces a full-row INSERT from the
 * fixed COLUMNS list and derives each value placeholder from its column name through camelToSnake,
 * so every column is bound from the camelCase property of the same name. update hands the record
 * to TitleInformationUpdateSql, which emits only the non-null fields. Both return strings with
 * #{...} placeholders that MyBatis binds when the statement runs.
 */
package com.garnelio.robot.reportlibrary.db.sql

import com.garnelio.robot.reportlibrary.model.TitleInformation
import org.apache.ibatis.jdbc.SQL

class TitleInformationSqlProvider {

    companion object {
        /**
         * The array order fixes the order of the INSERT column and value lists. A column added
         * here needs a property on the bound object whose name is the column with underscores
         * dropped and the next letter capitalized, or MyBatis cannot resolve the placeholder.
         */
        private val COLUMNS = arrayOf(
            "id",
            "project_id",
            "video_id",
            "location",
            "location_type",
            "location_type_other",
            "district",
            "town_village_name",
            "pipe_length_ref",
            "start_node_ref",
            "start_node_coord",
            "node_ref_one",
            "node_coord_one",
            "node_ref_two",
            "node_coord_two",
            "other_info",
            "inspection_direction",
            "inspection_date",
            "inspection_time",
            "inspector",
            "inspector_job_ref",
            "emp_job_ref",
            "inspection_purpose",
            "inspection_purpose_other",
            "inspection_method",
            "inspection_method_other",
            "long_ref_point",
            "long_ref_point_other",
            "anticipated_inspection_length",
            "inspection_length",
            "height",
            "width",
            "length",
            "pipe_shape",
            "pipe_shape_other",
            "pipe_type",
            "material",
            "material_other",
            "lining_type",
            "lining_type_other",
            "lining_material",
            "lining_material_other",
            "start_node_depth",
            "finish_node_depth",
            "start_altitude",
            "finish_altitude",
            "node_reference",
            "node_coordinate",
            "sewer_system_name",
            "land_ownership",
            "node_type",
            "node_type_other",
            "cover_level",
            "origin_coding_system",
            "vertical_reference_point",
            "vertical_reference_point_other",
            "circum_ref_point",
            "circum_ref_point_other",
            "video_image_storage",
            "video_image_storage_other",
            "photo_storage_format",
            "photo_storage_format_other",
            "video_location_system",
            "video_location_system_other",
            "inspection_stage",
            "inspection_stage_other",
            "access_shape",
            "access_shape_other",
            "access_width",
            "breadth_access_width",
            "unit_length",
            "sewer_system_use",
            "sewer_system_use_other",
            "strategic_importance",
            "cleaning",
            "operation_year",
            "cover_shape",
            "cover_shape_other",
            "cover_material",
            "cover_material_other",
            "cover_width",
            "cover_breadth_width",
            "steps_type",
            "steps_type_other",
            "steps_material",
            "steps_material_other",
            "precipitation",
            "temperature",
            "flow_control_measures",
            "flow_control_measures_other",
            "atmosphere",
            "atmosphere_other",
            "general_remark",
            "create_time",
            "deleted",
            "pipe_unit_length",
            "standard",
            "pipe_interface_type",
            "start_node_type",
            "finish_node_type",
            "start_node_material",
            "finish_node_material",
            "start_node_cover_material",
            "start_node_defect",
            "finish_node_cover_material",
            "finish_node_defect",
            "soil_quality"
        )
    }

    /**
     * Every column in COLUMNS, including id, create_time and deleted, appears in the statement, so
     * the bound object must supply all of them; unlike the update path, nothing is skipped for
     * null values.
     */
    fun insert(titleInfo: TitleInformation?): String {
        return object : SQL() {
            init {
                this.INSERT_INTO("title_information")
                for (s in COLUMNS) {
                    // For example, pipe_length_ref yields the pair pipe_length_ref and
                    // #{pipeLengthRef}.
                    this.VALUES(s, "#{" + camelToSnake(s) + "}")
                }
            }
        }.toString()
    }

    // Turns a snake_case column name into the camelCase property name used in the placeholder.
    private fun camelToSnake(column: String): String {
        val sb = StringBuilder()
        var nextUpper = false
        // Each underscore is dropped and only sets nextUpper, so the next kept character is
        // uppercased: node_ref_one becomes nodeRefOne. Two underscores in a row still capitalize
        // just one letter, and a trailing underscore disappears.
        for (c in column.toCharArray()) {
            if (c == '_') {
                nextUpper = true
                continue
            }
            sb.append(if (nextUpper) c.uppercaseChar() else c)
            // Cleared after every kept character so the capital applies to one letter only.
            nextUpper = false
        }
        return sb.toString()
    }

    /**
     * The record must be non-null here because TitleInformationUpdateSql reads its fields to
     * decide which SET clauses to emit.
     */
    fun update(titleInfo: TitleInformation): String {
        return TitleInformationUpdateSql(titleInfo).toString()
    }

}
