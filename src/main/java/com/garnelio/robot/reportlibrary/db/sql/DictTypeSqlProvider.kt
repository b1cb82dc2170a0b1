/*
 * Produces the MyBatis SQL for listing and counting dict_type rows under the same optional
 * filters, and the listing can also add a page window. Both methods add the same three conditions,
 * which the SQL builder joins with AND, so a listed page and its count describe the same set of
 * rows. A null query gives an unfiltered statement.
 */
package com.garnelio.robot.reportlibrary.db.sql

import com.garnelio.robot.reportlibrary.model.query.DictTypeQuery
import com.garnelio.robot.reportlibrary.util.BStringUtils

import org.apache.ibatis.jdbc.SQL

class DictTypeSqlProvider {

    fun selectByCondition(query: DictTypeQuery?): String {
        return object : SQL() {
            init {
                SELECT("*")
                FROM("dict_type")
                query?.let {
                    // A blank name or code is treated as absent, so an empty search box adds no
                    // condition instead of matching rows with an empty type_name.
                    if (BStringUtils.isNotBlank(it.typeName)) {
                        WHERE("type_name = #{typeName}")
                    }
                    if (BStringUtils.isNotBlank(it.typeCode)) {
                        WHERE("type_code = #{typeCode}")
                    }
                    if (it.status != null) {
                        WHERE("status = #{status}")
                    }
                }

            }
        }.toString() + (object {
            var pageIndex: Int? = null
            var pageSize: Int? = null
        }.let { p ->
            query?.let {
                p.pageIndex = it.pageNo
                p.pageSize = it.pageSize
            }
            // Page numbers start at 1, so pageNo 3 with pageSize 10 gives LIMIT 20,10. If either
            // value is missing, or the query is null, no LIMIT is added and every matching row is
            // returned.
            if (p.pageIndex != null && p.pageSize != null) {
                " LIMIT " + (p.pageIndex!! - 1) * p.pageSize!! + "," + p.pageSize
            } else ""
        })
    }

    fun countByCondition(query: DictTypeQuery?): String {
        return object : SQL() {
            init {
                SELECT(" count(id) ")
                FROM("dict_type")
                query?.let {
                    if (BStringUtils.isNotBlank(it.typeName)) {
                        WHERE("type_name = #{typeName}")
                    }
                    if (BStringUtils.isNotBlank(it.typeCode)) {
                        WHERE("type_code = #{typeCode}")
                    }
                    if (it.status != null) {
                        WHERE("status = #{status}")
                    }
                }

            }
        }.toString()
    }

}
