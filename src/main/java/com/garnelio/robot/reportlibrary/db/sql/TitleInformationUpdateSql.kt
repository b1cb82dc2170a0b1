/*
 * Builds a partial UPDATE for one title_information row. Each record property that is non-null
 * contributes a column = #{property} assignment, and a null property leaves its column as stored.
 * The MyBatis SQL builder joins the assignments with commas into one SET clause in the order the
 * SET calls run, and the final WHERE on id restricts the write to the record's own row.
 * TitleInformationSqlProvider.update renders it with toString, and MyBatis binds every placeholder
 * from the same record.
 */
package com.garnelio.robot.reportlibrary.db.sql

import com.garnelio.robot.reportlibrary.model.TitleInformation
import org.apache.ibatis.jdbc.SQL

/**
 * Null is the only skip signal: an empty string or a zero is still written, so a column can be
 * changed to those values but never set back to NULL through this builder.
 */
class TitleInformationUpdateSql(record: TitleInformation) : SQL() {
    init {
        // project_id, video_id, create_time and deleted have no SET block anywhere below, so an
        // update never moves a row to another project or video, rewrites its creation time, or
        // changes its deleted flag.
        UPDATE("title_information")

        // Every block follows one pattern, and the property tested must match the placeholder
        // name: MyBatis resolves #{location} against the record's location property, so renaming
        // one side alone breaks the binding.
        if ((record.location != null)) {
            SET("location = #{location}")

        }

        if ((record.locationType != null)) {
            SET("location_type = #{locationType}")

        }

        // The *_other text columns are checked on their own, so updating location_type does not
        // touch location_type_other; a null locationTypeOther keeps whatever text is already
        // stored.
        if ((record.locationTypeOther != null)) {
            SET("location_type_other = #{locationTypeOther}")

        }

        if ((record.district != null)) {
            SET("district = #{district}")

        }

        if ((record.townVillageName != null)) {
            SET("town_village_name = #{townVillageName}")

        }

        if ((record.pipeLengthRef != null)) {
            SET("pipe_length_ref = #{pipeLengthRef}")

        }

        // The start node and the two numbered node references and coordinates are separate checks,
        // so editing one node's coordinate leaves the other nodes' values unchanged.
        if ((record.startNodeRef != null)) {
            SET("start_node_ref = #{startNodeRef}")

        }

        if ((record.startNodeCoord != null)) {
            SET("start_node_coord = #{startNodeCoord}")

        }

        if ((record.nodeRefOne != null)) {
            SET("node_ref_one = #{nodeRefOne}")

        }

        if ((record.nodeCoordOne != null)) {
            SET("node_coord_one = #{nodeCoordOne}")

        }

        if ((record.nodeRefTwo != null)) {
            SET("node_ref_two = #{nodeRefTwo}")

        }

        if ((record.nodeCoordTwo != null)) {
            SET("node_coord_two = #{nodeCoordTwo}")

        }

        if ((record.otherInfo != null)) {
            SET("other_info = #{otherInfo}")

        }

        if ((record.inspectionDirection != null)) {
            SET("inspection_direction = #{inspectionDirection}")

        }

        // inspection_date and inspection_time are distinct columns with distinct checks; sending
        // only a new date changes the date and keeps the stored time.
        if ((record.inspectionDate != null)) {
            SET("inspection_date = #{inspectionDate}")

        }

        if ((record.inspectionTime != null)) {
            SET("inspection_time = #{inspectionTime}")

        }

        if ((record.inspector != null)) {
            SET("inspector = #{inspector}")

        }

        if ((record.inspectorJobRef != null)) {
            SET("inspector_job_ref = #{inspectorJobRef}")

        }

        if ((record.empJobRef != null)) {
            SET("emp_job_ref = #{empJobRef}")

        }

        if ((record.inspectionPurpose != null)) {
            SET("inspection_purpose = #{inspectionPurpose}")

        }

        if ((record.inspectionPurposeOther != null)) {
            SET("inspection_purpose_other = #{inspectionPurposeOther}")

        }

        if ((record.inspectionMethod != null)) {
            SET("inspection_method = #{inspectionMethod}")

        }

        if ((record.inspectionMethodOther != null)) {
            SET("inspection_method_other = #{inspectionMethodOther}")

        }

        if ((record.longRefPoint != null)) {
            SET("long_ref_point = #{longRefPoint}")

        }

        if ((record.longRefPointOther != null)) {
            SET("long_ref_point_other = #{longRefPointOther}")

        }

        // Anticipated and actual inspection length are independent, so either can be corrected
        // without resending the other.
        if ((record.anticipatedInspectionLength != null)) {
            SET("anticipated_inspection_length = #{anticipatedInspectionLength}")

        }

        if ((record.inspectionLength != null)) {
            SET("inspection_length = #{inspectionLength}")

        }

        // For example, a record whose only non-null fields are width = 300 and id renders an
        // UPDATE whose sole assignment is width = #{width}, leaving height and length as stored.
        if ((record.height != null)) {
            SET("height = #{height}")
        }

        if ((record.width != null)) {
            SET("width = #{width}")

        }

        if ((record.length != null)) {
            SET("length = #{length}")

        }
        // pipe_unit_length is set between the dimensions and the pipe shape; a SET call's position
        // only fixes its place in the rendered list and does not change the result.
        if ((record.pipeUnitLength != null)) {
            SET("pipe_unit_length = #{pipeUnitLength}")
        }

        if ((record.pipeShape != null)) {
            SET("pipe_shape = #{pipeShape}")

        }

        if ((record.pipeShapeOther != null)) {
            SET("pipe_shape_other = #{pipeShapeOther}")

        }

        if ((record.pipeType != null)) {
            SET("pipe_type = #{pipeType}")

        }

        // Material and lining columns each pair a coded value with its *_other text, and each side
        // is checked separately.
        if ((record.material != null)) {
            SET("material = #{material}")

        }

        if ((record.materialOther != null)) {
            SET("material_other = #{materialOther}")

        }

        if ((record.liningType != null)) {
            SET("lining_type = #{liningType}")

        }

        if ((record.liningTypeOther != null)) {
            SET("lining_type_other = #{liningTypeOther}")

        }

        if ((record.liningMaterial != null)) {
            SET("lining_material = #{liningMaterial}")

        }

        if ((record.liningMaterialOther != null)) {
            SET("lining_material_other = #{liningMaterialOther}")

        }

        // Start and finish depth and altitude are four separate checks, so one end can be
        // corrected without resending the other.
        if ((record.startNodeDepth != null)) {
            SET("start_node_depth = #{startNodeDepth}")

        }

        if ((record.finishNodeDepth != null)) {
            SET("finish_node_depth = #{finishNodeDepth}")

        }

        if ((record.startAltitude != null)) {
            SET("start_altitude = #{startAltitude}")

        }

        if ((record.finishAltitude != null)) {
            SET("finish_altitude = #{finishAltitude}")

        }

        // node_reference and node_coordinate are distinct from the numbered node columns set
        // earlier and are guarded separately from them.
        if ((record.nodeReference != null)) {
            SET("node_reference = #{nodeReference}")

        }

        if ((record.nodeCoordinate != null)) {
            SET("node_coordinate = #{nodeCoordinate}")

        }

        if ((record.sewerSystemName != null)) {
            SET("sewer_system_name = #{sewerSystemName}")

        }

        if ((record.landOwnership != null)) {
            SET("land_ownership = #{landOwnership}")

        }

        if ((record.nodeType != null)) {
            SET("node_type = #{nodeType}")

        }

        if ((record.nodeTypeOther != null)) {
            SET("node_type_other = #{nodeTypeOther}")

        }

        // cover_level comes before the cover shape, material and size columns; cover_width and
        // cover_breadth_width are written independently.
        if ((record.coverLevel != null)) {
            SET("cover_level = #{coverLevel}")

        }

        if ((record.coverShape != null)) {
            SET("cover_shape = #{coverShape}")

        }

        if ((record.coverShapeOther != null)) {
            SET("cover_shape_other = #{coverShapeOther}")

        }

        if ((record.coverMaterial != null)) {
            SET("cover_material = #{coverMaterial}")

        }

        if ((record.coverMaterialOther != null)) {
            SET("cover_material_other = #{coverMaterialOther}")

        }

        if ((record.coverWidth != null)) {
            SET("cover_width = #{coverWidth}")

        }

        if ((record.coverBreadthWidth != null)) {
            SET("cover_breadth_width = #{coverBreadthWidth}")

        }

        // The coding system and reference point columns below follow the same null-only rule, with
        // their *_other text guarded separately.
        if ((record.originCodingSystem != null)) {
            SET("origin_coding_system = #{originCodingSystem}")

        }

        if ((record.verticalReferencePoint != null)) {
            SET("vertical_reference_point = #{verticalReferencePoint}")

        }

        if ((record.verticalReferencePointOther != null)) {
            SET("vertical_reference_point_other = #{verticalReferencePointOther}")

        }

        if ((record.circumRefPoint != null)) {
            SET("circum_ref_point = #{circumRefPoint}")

        }

        if ((record.circumRefPointOther != null)) {
            SET("circum_ref_point_other = #{circumRefPointOther}")

        }

        if ((record.videoImageStorage != null)) {
            SET("video_image_storage = #{videoImageStorage}")

        }

        if ((record.videoImageStorageOther != null)) {
            SET("video_image_storage_other = #{videoImageStorageOther}")

        }

        if ((record.photoStorageFormat != null)) {
            SET("photo_storage_format = #{photoStorageFormat}")

        }

        if ((record.photoStorageFormatOther != null)) {
            SET("photo_storage_format_other = #{photoStorageFormatOther}")

        }

        if ((record.videoLocationSystem != null)) {
            SET("video_location_system = #{videoLocationSystem}")

        }

        if ((record.videoLocationSystemOther != null)) {
            SET("video_location_system_other = #{videoLocationSystemOther}")

        }

        if ((record.inspectionStage != null)) {
            SET("inspection_stage = #{inspectionStage}")

        }

        if ((record.inspectionStageOther != null)) {
            SET("inspection_stage_other = #{inspectionStageOther}")

        }

        if ((record.accessShape != null)) {
            SET("access_shape = #{accessShape}")

        }

        if ((record.accessShapeOther != null)) {
            SET("access_shape_other = #{accessShapeOther}")

        }

        // access_width and breadth_access_width are separate checks, mirroring the two cover width
        // columns.
        if ((record.accessWidth != null)) {
            SET("access_width = #{accessWidth}")

        }
        if ((record.breadthAccessWidth != null)) {
            SET("breadth_access_width = #{breadthAccessWidth}")

        }

        if ((record.unitLength != null)) {
            SET("unit_length = #{unitLength}")

        }

        if ((record.sewerSystemUse != null)) {
            SET("sewer_system_use = #{sewerSystemUse}")

        }

        if ((record.sewerSystemUseOther != null)) {
            SET("sewer_system_use_other = #{sewerSystemUseOther}")

        }

        if ((record.strategicImportance != null)) {
            SET("strategic_importance = #{strategicImportance}")

        }

        if ((record.cleaning != null)) {
            SET("cleaning = #{cleaning}")

        }

        if ((record.operationYear != null)) {
            SET("operation_year = #{operationYear}")

        }

        if ((record.stepsType != null)) {
            SET("steps_type = #{stepsType}")

        }

        if ((record.stepsTypeOther != null)) {
            SET("steps_type_other = #{stepsTypeOther}")

        }

        if ((record.stepsMaterial != null)) {
            SET("steps_material = #{stepsMaterial}")

        }

        if ((record.stepsMaterialOther != null)) {
            SET("steps_material_other = #{stepsMaterialOther}")

        }

        // precipitation and temperature, then flow control and atmosphere with their *_other text,
        // are each written only when given.
        if ((record.precipitation != null)) {
            SET("precipitation = #{precipitation}")

        }

        if ((record.temperature != null)) {
            SET("temperature = #{temperature}")

        }

        if ((record.flowControlMeasures != null)) {
            SET("flow_control_measures = #{flowControlMeasures}")

        }

        if ((record.flowControlMeasuresOther != null)) {
            SET("flow_control_measures_other = #{flowControlMeasuresOther}")

        }

        if ((record.atmosphere != null)) {
            SET("atmosphere = #{atmosphere}")

        }

        if ((record.atmosphereOther != null)) {
            SET("atmosphere_other = #{atmosphereOther}")

        }

        // general_remark is replaced as a whole whenever it is non-null; the stored remark is not
        // appended to.
        if ((record.generalRemark != null)) {
            SET("general_remark = #{generalRemark}")

        }

        // manhole_depth, manhole_xy_config, manhole_config, inspection_type, distance_map and
        // update_time are set by this builder but are absent from the insert column list in
        // TitleInformationSqlProvider, so an insert never writes them and only an update can.
        if ((record.manholeDepth != null)) {
            SET("manhole_depth = #{manholeDepth}")

        }

        if ((record.manholeXyConfig != null)) {
            SET("manhole_xy_config = #{manholeXyConfig}")

        }

        if ((record.manholeConfig != null)) {
            SET("manhole_config = #{manholeConfig}")

        }

        if ((record.inspectionType != null)) {
            SET("inspection_type = #{inspectionType}")

        }

        // standard and the columns from pipe_interface_type to soil_quality also appear at the end
        // of the insert column list, so both the insert and update paths write them.
        if (record.standard != null) {
            SET("standard = #{standard}")
        }

        if (record.distanceMap != null) {
            SET("distance_map = #{distanceMap}")

        }

        // update_time is written only when the caller sets it on the record; nothing here fills in
        // the current time.
        if ((record.updateTime != null)) {
            SET("update_time = #{updateTime}")
        }

        // Start and finish node type, material, cover material and defect come in pairs, each
        // member guarded on its own, so one end can change alone.
        if (record.pipeInterfaceType != null) {
            SET("pipe_interface_type = #{pipeInterfaceType}")

        }

        if (record.startNodeType != null) {
            SET("start_node_type = #{startNodeType}")

        }

        if (record.finishNodeType != null) {
            SET("finish_node_type = #{finishNodeType}")

        }

        if (record.startNodeMaterial != null) {
            SET("start_node_material = #{startNodeMaterial}")

        }

        if (record.finishNodeMaterial != null) {
            SET("finish_node_material = #{finishNodeMaterial}")

        }

        if (record.startNodeCoverMaterial != null) {
            SET("start_node_cover_material = #{startNodeCoverMaterial}")

        }

        if (record.startNodeDefect != null) {
            SET("start_node_defect = #{startNodeDefect}")

        }

        if (record.finishNodeCoverMaterial != null) {
            SET("finish_node_cover_material = #{finishNodeCoverMaterial}")

        }

        if (record.finishNodeDefect != null) {
            SET("finish_node_defect = #{finishNodeDefect}")

        }

        if (record.soilQuality != null) {
            SET("soil_quality = #{soilQuality}")

        }
        // The id placeholder is bound from record.id; only the row with that id is updated, and if
        // id is null the comparison id = NULL is never true, so no row changes.
        WHERE("id = #{id}")
    }
}
