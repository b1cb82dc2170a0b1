/*
 * Runs caller-supplied SQL text verbatim through ${value} substitution: executeSql as an update,
 * and query mapping result rows to TableInfo.
 */
package com.garnelio.robot.reportlibrary.mapper

import com.garnelio.robot.reportlibrary.model.TableInfo
import org.apache.ibatis.annotations.Param
import org.apache.ibatis.annotations.Select
import org.apache.ibatis.annotations.Update

interface SqlMapper {

    @Update("\${value}")
    fun executeSql(@Param("value") value: String?)

    @Select("\${value}")
    fun query(@Param("value") value: String?): List<TableInfo>?


}
