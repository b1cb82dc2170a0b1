/*
 * Builds an SQL string from chained calls: clause methods trim fragments into lists or store a
 * table name, then return the same builder. toString picks the statement kind from the first
 * non-null table among update, insert and delete, and otherwise builds a select. It then appends
 * WHERE, GROUP BY, HAVING and ORDER BY to any kind. Nothing is ever cleared, so repeated toString
 * calls give the same text.
 */
package org.apache.ibatis.jdbc

open class SQL {
  /**
   * Stored untrimmed; a later call replaces an earlier value.
   */
  private var deleteTable: String? = null
  /**
   * Applies to the whole select list, including columns added before it.
   */
  private var distinct = false
  private var insertTable: String? = null
  private var updateTable: String? = null
  private val select: MutableList<String> = ArrayList()
  private val from: MutableList<String> = ArrayList()
  private val where: MutableList<String> = ArrayList()
  private val groupBy: MutableList<String> = ArrayList()
  private val having: MutableList<String> = ArrayList()
  private val orderBy: MutableList<String> = ArrayList()
  private val set: MutableList<String> = ArrayList()
  /**
   * Shared by VALUES and INTO_COLUMNS.
   */
  private val columns: MutableList<String> = ArrayList()
  private val values: MutableList<String> = ArrayList()

  fun SELECT(columns: String?) = apply { add(select, columns) }

  fun SELECT_DISTINCT(columns: String?,): SQL {
    distinct = true
    return SELECT(columns)
  }

  fun FROM(table: String?): SQL {
    return apply { add(from, table) }
  }

  fun WHERE(condition: String?): SQL {
    return apply { add(where, condition) }
  }

  fun GROUP_BY(columns: String?): SQL {
    return apply { add(groupBy, columns) }
  }

  fun HAVING(condition: String?): SQL {
    return apply { add(having, condition) }
  }

  fun ORDER_BY(columns: String?): SQL {
    return apply { add(orderBy, columns) }
  }

  fun UPDATE(table: String?): SQL {
    return apply { updateTable = table }
  }

  fun SET(sets: String?): SQL {
    return apply {
      add(set, sets)
    }
  }

  fun INSERT_INTO(table: String?): SQL {
    insertTable = table
    return this
  }

  /**
   * Column and value each go through add separately, so
   * INSERT_INTO("t").VALUES("a","1").VALUES("b","2") renders INSERT INTO t (a, b) VALUES (1, 2).
   */
  fun VALUES(column: String?, value: String?): SQL {
    Companion.add(this.columns, column)
    Companion.add(this.values, value)
    return this
  }

  fun INTO_COLUMNS(cols: String?): SQL {
    return apply {
      add(this.columns, cols)
    }
  }

  fun INTO_VALUES(vals: String?): SQL {
    return apply {
      add(this.values, vals)
    }
  }

  fun DELETE_FROM(table: String?): SQL {
    return apply { deleteTable = table }
  }

  override fun toString(): String {
    val builder = StringBuilder()
    if (updateTable != null) {
      builder.append("UPDATE ")
      builder.append(updateTable)
      join(builder, " SET ", set, ", ")
    } else if (insertTable != null) {
      builder.append("INSERT INTO ")
      builder.append(insertTable)
      if (columns.isNotEmpty()) {
        join(builder, " (", columns, ", ")
        builder.append(')')
      }
      if (values.isNotEmpty()) {
        join(builder, " VALUES (", values, ", ")
        builder.append(')')
      }
    } else if (deleteTable != null) {
      builder.append("DELETE FROM ")
      builder.append(deleteTable)
    } else {
      // With no SELECT calls the list renders as *, so FROM("t") alone gives SELECT * FROM t.
      builder.append(if (distinct) "SELECT DISTINCT " else "SELECT ")
      builder.append(if (select.isEmpty()) "*" else select.joinToString(", "))
      join(builder, " FROM ", from, ", ")
    }
    // WHERE and HAVING items join with AND, so WHERE("a=1").WHERE("b=2") gives WHERE a=1 AND b=2.
    join(builder, " WHERE ", where, " AND ")
    join(builder, " GROUP BY ", groupBy, ", ")
    join(builder, " HAVING ", having, " AND ")
    join(builder, " ORDER BY ", orderBy, ", ")
    return builder.toString()
  }

  companion object {
    // Trims the fragment and keeps it only if something is left
    private fun add(sb: MutableList<String>, args: String?) {
      if (args == null) {
        return
      }
      // Strips every character up to and including space from both ends, so tabs and newlines are
      // removed too.
      val trimmedStr: String = args.trim { it <= ' ' }
      if (trimmedStr.isEmpty()) {
        return
      }
      sb.add(trimmedStr)
    }

    private fun join(sb: StringBuilder, section: String, items: List<String?>, separator: String) {
      // An empty list writes nothing, not even the section keyword; the separator goes only
      // between items.
      if (items.isNotEmpty()) {
        sb.append(section)
        val last = items.size - 1
        for (i in 0..last) {
          sb.append(items[i])
          if (i < last) {
            sb.append(separator)
          }
        }
      }
    }
  }
}
