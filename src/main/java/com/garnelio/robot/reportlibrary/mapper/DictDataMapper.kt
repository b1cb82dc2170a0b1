/*
 * Reads and writes dict_data rows through annotated SQL only. Rows are never physically removed:
 * deleteById sets deleted to 1 and stamps update_time. Only some reads hide flagged rows.
 * selectById, selectByTypeCodeAndValue and selectList return rows whatever their deleted or status
 * value. The other list queries require deleted = 0, and all but the Admin variant also require
 * status = 1.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.model.DictData
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.Update

interface DictDataMapper {

    /**
     * The caller must set id before add, because it is written exactly as given on the object.
     */
    @Insert(
        "insert into dict_data (" +
                "id,dict_name,dict_value, en_name,de_name,zh_name,"+
                "type_id, type_code, attach_one, attach_two, status, sort,create_time,deleted) " +
                "values (" +
                "#{id},#{dictName},#{dictValue}, #{enName},#{deName},#{zhName},#{typeId}, #{typeCode}, " +
                "#{attachOne}, #{attachTwo}, #{status}, #{sort},#{createTime},#{deleted})"
    )
    fun add(dictData: DictData)

    /**
     * type_id, type_code, create_time and deleted are not in the set list. An entry therefore
     * keeps its type, and update cannot undo a soft delete.
     */
    @Update("update dict_data set dict_name = #{dictName},dict_value = #{dictValue}, en_name = #{enName}, de_name = #{deName},zh_name = #{zhName}, attach_one = #{attachOne}, attach_two = #{attachTwo}, status = #{status}, sort = #{sort} , update_time = #{updateTime} where id = #{id}")
    fun update(dictData: DictData)

    @Select("select * from dict_data where id = #{id}")
    fun selectById(@Param("id") id: String?): DictData?

    @Select("select * from dict_data where type_code = #{typeCode} and dict_value = #{dictValue} limit 1")
    fun selectByTypeCodeAndValue(
        @Param("typeCode") typeCode: String?,
        @Param("dictValue") dictValue: String
    ): DictData?

    @Select("select * from dict_data where deleted = 0 and type_code = #{typeCode} and status = 1")
    fun selectByTypeCode(@Param("typeCode") typeCode: String?): List<DictData>

    /**
     * Same filter as selectByTypeCode but without status = 1, so disabled entries of the type are
     * included.
     */
    @Select("select * from dict_data where deleted = 0 and type_code = #{typeCode}")
    fun selectByTypeCodeAdmin(@Param("typeCode") typeCode: String?): List<DictData>


    @Select("select * from dict_data")
    fun selectList(): List<DictData>

    @Select("select * from dict_data where deleted = 0 and status = 1")
    fun selectAll(): List<DictData>

    /**
     * Returns a list because nothing limits matches to one row per type id and value.
     */
    @Select("select * from dict_data where deleted = 0 and status = 1 and type_id = #{typeId} and dict_value = #{dictValue}")
    fun selectByTypeIdAndValue(
        @Param("typeId") typeId: String?,
        @Param("dictValue") dictValue: String
    ): List<DictData>

    @Update("update dict_data set deleted = 1, update_time = datetime('now') where id = #{id}")
    fun deleteById(@Param("id") id: String?)

}
