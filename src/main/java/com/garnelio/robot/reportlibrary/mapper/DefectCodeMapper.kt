/*
 * Stores defect codes in defect_code with MyBatis as a tree linked by pid, each code tagged with a
 * standard and inspection type. Deletes are soft, setting deleted to 1, and every select filters
 * on deleted = 0. Lookups go by id, parent, full code, unique code, or standard and inspection
 * type.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.model.DefectCode
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Options
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.Update

interface DefectCodeMapper {
    @Insert("insert into defect_code (inspection_type, name, en_name, de_name, zh_name, code, full_code," +
            " unique_code, level, description, pid, type, params, standard, create_time, deleted) " +
            "values(#{inspectionType}, #{name}, #{enName}, #{deName}, #{zhName}, #{code}, #{fullCode}, " +
            "#{uniqueCode}, #{level}, #{description}, #{pid}, #{type}, #{params}, #{standard}, " +
            "#{createTime}, #{deleted})")
    /**
     * The generated key is written back into defectCode.id.
     */
    @Options(keyProperty = "id", useGeneratedKeys = true)
    fun add(defectCode: DefectCode)

    /**
     * Rewrites all listed columns from the object, so a null property clears its column; deleted
     * and create_time are untouched.
     */
    @Update("update defect_code set inspection_type = #{inspectionType}, name = #{name}, en_name = #{enName}, " +
            "de_name = #{deName}, zh_name = #{zhName}, code = #{code}, full_code = #{fullCode}, " +
            "unique_code = #{uniqueCode}, level = #{level}, description = #{description}, pid = #{pid}, " +
            "type = #{type}, params = #{params}, standard = #{standard}, update_time = #{updateTime} " +
            "where id = #{id} ")
    fun update(defectCode: DefectCode)

    @Update("update defect_code set deleted = 1, update_time = datetime('now') " +
            "where id = #{id}")
    /**
     * Marks only this row; codes whose pid points at it keep deleted = 0.
     */
    fun deleteById(@Param("id") id: Int?)

    @Select("select * from defect_code where deleted = 0 and id = #{id}")
    fun selectById(@Param("id") id: Int?): DefectCode

    @Select("select * from defect_code where deleted = 0 and pid = #{pid}")
    fun selectByPid(@Param("pid") pid: Int?): List<DefectCode>

    /**
     * Same as selectByPid, but returns only the children with the given type.
     */
    @Select("select * from defect_code where deleted = 0 and type = #{type} and pid = #{pid}")
    fun selectByPidAndType(@Param("pid") pid: Int?, @Param("type") type: Int?): List<DefectCode>

    @Select("select * from defect_code where deleted = 0 and standard = #{standard}")
    fun selectAll(@Param("standard") standard: String?): List<DefectCode>

    /**
     * Matches full_code across all standards; if several standards share it, "limit 1" returns
     * whichever row the database yields first.
     */
    @Select("select * from defect_code where deleted = 0 and full_code = #{fullCode} limit 1")
    fun selectByCode(@Param("fullCode") fullCode: String?): DefectCode

    @Select("select * from defect_code where deleted = 0 and unique_code = #{uniqueCode} limit 1")
    fun selectByUniqueCode(@Param("uniqueCode") uniqueCode: String?): DefectCode

    @Select("select * from defect_code where deleted = 0 and unique_code = #{uniqueCode} " +
            "and standard = #{standard} limit 1")
    /**
     * Adds the standard filter to selectByUniqueCode, so the same unique_code in two standards
     * resolves to the row of the given one.
     */
    fun selectByUniqueCodeAndStandard(
        @Param("uniqueCode") uniqueCode: String?,
        @Param("standard") standard: String?,
    ): DefectCode

    @Select("select * from defect_code where deleted = 0 and standard = #{standard} and inspection_type = #{inspectionType}")
    fun selectList(
        @Param("standard") standard: String?,
        @Param("inspectionType") inspectionType: String?
    ): List<DefectCode>

    /**
     * 查询大类缺陷代码列表
     */
    @Select("select * from defect_code where deleted = 0 and standard = #{standard} " +
            "and inspection_type = #{inspectionType} and pid = 0 and type = -1 order by " +
            "create_time asc")
    /**
     * Top-level groups are the rows with pid 0 and type -1, returned oldest first by create_time.
     */
    fun selectGroupList(
        @Param("standard") standard: String?,
        @Param("inspectionType") inspectionType: String?
    ): List<DefectCode>
}
