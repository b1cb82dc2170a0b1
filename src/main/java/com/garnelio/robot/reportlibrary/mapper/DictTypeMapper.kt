/*
 * Maps the dict_type table. Fixed lookups and writes are inline SQL, while countByCondition and
 * selectByCondition take their statements from DictTypeSqlProvider, so their filtering is defined
 * there. deleteById only flags a row and stamps update_time.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.db.sql.DictTypeSqlProvider
import com.garnelio.robot.reportlibrary.model.DictType
import com.garnelio.robot.reportlibrary.model.query.DictTypeQuery
import org.apache.ibatis.annotations.Insert
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.SelectProvider
import org.apache.ibatis.annotations.Update

interface DictTypeMapper {

    @Insert("insert into dict_type (id, type_name, type_code, status, sort, create_time, deleted) values (#{id}, #{typeName}, #{typeCode}, #{status}, #{sort}, #{createTime}, #{deleted})")
    fun add(dictType: DictType)

    /**
     * type_code is absent from the set list, so a type keeps the code it was inserted with.
     */
    @Update("update dict_type set type_name = #{typeName}, status = #{status}, sort = #{sort}, update_time = #{updateTime} where id = #{id} ")
    fun update(dictType: DictType)

    /**
     * Matches rows whatever their deleted or status value, so a flagged type is still found by its
     * code.
     */
    @Select("select * from dict_type where type_code = #{typeCode}")
    fun selectByTypeCode(@Param("typeCode") typeCode: String?): DictType?

    @SelectProvider(type = DictTypeSqlProvider::class, method = "countByCondition")
    fun countByCondition(query: DictTypeQuery): Int

    @SelectProvider(type = DictTypeSqlProvider::class, method = "selectByCondition")
    fun selectByCondition(query: DictTypeQuery): List<DictType>

    @Update("update dict_type set deleted = 1, update_time = datetime('now') where id = #{id} ")
    fun deleteById(@Param("id") id: String?)

    /**
     * Returns only live, enabled types. With no order by, rows come back in whatever order SQLite
     * yields.
     */
    @Select("select * from dict_type where deleted = 0 and status = 1")
    fun selectList(): MutableList<DictType>

    @Select("select * from dict_type where id = #{id}")
    fun selectById(@Param("id") id: String?): DictType?

}
