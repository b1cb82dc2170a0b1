/*
 * Builds the MyBatis UPDATE text for a defect_info row identified by id. It adds one SET
 * assignment for each non-null property of the passed DefectInfo. The SQL builder joins these
 * assignments with commas in the order of the calls, and every value reaches the database as a
 * bound #{...} parameter.
 */
package com.garnelio.robot.reportlibrary.db.sql

import com.garnelio.robot.reportlibrary.model.DefectInfo

import org.apache.ibatis.jdbc.SQL

class DefectInfoSqlProvider {

    fun update(defectInfo: DefectInfo): String {
        return object : SQL() {
            init {
                UPDATE("defect_info")
                // A null property is skipped rather than written as NULL, so callers can send
                // partial objects; this method cannot set a column back to NULL.
                defectInfo.videoTime?.let { SET("video_time = #{videoTime}") }
                defectInfo.mainCode?.let { SET("main_code = #{mainCode}") }
                defectInfo.characterisationFirst?.let { SET("characterisation_first = #{characterisationFirst}") }
                defectInfo.characterisationSecond?.let { SET("characterisation_second = #{characterisationSecond}") }
                defectInfo.quantificationFirst?.let { SET("quantification_first = #{quantificationFirst}") }
                defectInfo.quantificationSecond?.let { SET("quantification_second = #{quantificationSecond}") }
                defectInfo.quantificationFirstUnit?.let { SET("quantification_first_unit = #{quantificationFirstUnit}") }
                defectInfo.quantificationSecondUnit?.let { SET("quantification_second_unit = #{quantificationSecondUnit}") }
                defectInfo.circumferentialLocationFirst?.let {
                    SET("circumferential_location_first = #{circumferentialLocationFirst}")
                }
                defectInfo.circumferentialLocationSecond?.let {
                    SET("circumferential_location_second = #{circumferentialLocationSecond}")
                }
                defectInfo.location?.let { SET("location = #{location}") }
                defectInfo.joint?.let { SET("joint = #{joint}") }
                defectInfo.remark?.let { SET("remark = #{remark}") }
                defectInfo.continuousDefectCode?.let { SET("continuous_defect_code = #{continuousDefectCode}") }
                defectInfo.defectNo?.let { SET("defect_no = #{defectNo}") }
                defectInfo.level?.let { SET("level = #{level}") }
                defectInfo.defectLength?.let { SET("defect_length = #{defectLength}") }
                defectInfo.updateTime?.let { SET("update_time = #{updateTime}") }
                // The row is matched on the object's id property, and id never appears in the SET
                // list, so this statement cannot change it.
                WHERE("id = #{id}")
            }
        }.toString()
    }

}
