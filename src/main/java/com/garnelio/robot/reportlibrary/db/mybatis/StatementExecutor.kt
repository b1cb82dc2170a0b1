package com.garnelio.robot.reportlibrary.db.mybatis

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import java.lang.reflect.Method
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.math.BigDecimal
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime

/**
 * Executes a [MappedStatement] against a database, mapping rows onto the Kotlin return type:
 * scalars (via [TypeConverters]), `Map<String,Any?>`, data/POJO classes (via [BeanAccess]), a
 * collection of any of those, or the affected-row count / inserted row id for a change.
 */
object StatementExecutor {

    fun execute(db: SQLiteDatabase, method: Method, args: Array<Any?>?): Any? {
        val mapped = MappedStatement.forMethod(method)
        val params = ParamMap.of(method, args)
        val resolved = SqlSource.parse(mapped.sqlTemplate(args, params), params)
        // Index i binds the i-th `?`; the same name used twice is looked up and bound twice.
        val bind = Array(resolved.parameterNames().size) { i ->
            TypeConverters.toBindValue(params.get(resolved.parameterNames()[i]))
        }
        return if (mapped.kind() == MappedStatement.Kind.SELECT) {
            query(db, resolved.sql(), bind, method)
        } else {
            change(db, mapped, resolved.sql(), bind, params, method)
        }
    }

    // ---- SELECT: rows → return type ------------------------------------------------------------

    /** Runs the query with string args; null values are written into the SQL as `NULL` first (see [Inlined]). */
    private fun query(db: SQLiteDatabase, sql: String, bind: Array<Any?>, method: Method): Any? {
        val inlined = Inlined.of(sql, bind)
        db.rawQuery(inlined.sql, inlined.args).use { cursor ->
            return mapResult(cursor, method)
        }
    }

    private fun mapResult(cursor: Cursor, method: Method): Any? {
        val returnType = method.returnType
        if (Collection::class.java.isAssignableFrom(returnType)) {
            val element = elementType(method.genericReturnType)
            val out = ArrayList<Any?>()
            while (cursor.moveToNext()) out.add(mapRow(cursor, element))
            return out
        }
        // Single row: a Map ({column→value}), a POJO/data class (property→value), or a scalar (col 0).
        return if (cursor.moveToNext()) mapRow(cursor, returnType) else TypeConverters.defaultOf(returnType)
    }

    private fun mapRow(cursor: Cursor, type: Class<*>): Any? {
        // A scalar takes column 0 only; any further columns are ignored.
        if (isScalar(type)) return TypeConverters.coerce(columnValue(cursor, 0), type, type)
        if (MutableMap::class.java.isAssignableFrom(type)) {
            val map = LinkedHashMap<String, Any?>()
            // If a result has duplicate column names, the later column overwrites the earlier one.
            for (i in 0 until cursor.columnCount) map[cursor.getColumnName(i)] = columnValue(cursor, i)
            return map
        }
        val bean = BeanAccess.newInstance(type)
        for (i in 0 until cursor.columnCount) BeanAccess.set(bean, cursor.getColumnName(i), columnValue(cursor, i))
        return bean
    }

    /** Column cell → natural Kotlin value (null, Long, Double, ByteArray, or String). */
    private fun columnValue(cursor: Cursor, index: Int): Any? {
        if (cursor.isNull(index)) return null
        return when (cursor.getType(index)) {
            Cursor.FIELD_TYPE_INTEGER -> cursor.getLong(index)
            Cursor.FIELD_TYPE_FLOAT -> cursor.getDouble(index)
            Cursor.FIELD_TYPE_BLOB -> cursor.getBlob(index)
            else -> cursor.getString(index)
        }
    }

    private fun isScalar(type: Class<*>): Boolean = type.isPrimitive ||
        type == String::class.java || Number::class.java.isAssignableFrom(type) ||
        type == Boolean::class.javaObjectType || type == BigDecimal::class.java ||
        type == LocalDate::class.java || type == LocalDateTime::class.java || type == LocalTime::class.java ||
        type.isEnum

    private fun elementType(generic: Type): Class<*> {
        if (generic is ParameterizedType) {
            val arg = generic.actualTypeArguments
            if (arg.size == 1 && arg[0] is Class<*>) return arg[0] as Class<*>
        }
        // A raw type or a non-class argument such as List<List<String>> falls back to Map, so each
        // row becomes a LinkedHashMap.
        return Map::class.java // no single class type argument
    }

    // ---- INSERT / UPDATE / DELETE -------------------------------------------------------------

    private fun change(
        db: SQLiteDatabase,
        mapped: MappedStatement,
        sql: String,
        bind: Array<Any?>,
        params: ParamMap,
        method: Method,
    ): Any? {
        // Statements without bound values run directly and report 0.
        val rowsOrLast = if (bind.isEmpty()) {
            db.execSQL(sql)
            0L
        } else {
            db.compileStatement(sql).use { prepared ->
                bind(prepared, bind)
                if (mapped.kind() == MappedStatement.Kind.INSERT) {
                    // executeInsert returns -1 on failure; writeGeneratedKey skips negative ids.
                    val rowId = prepared.executeInsert()
                    // With no keyProperty the empty name is passed through to BeanAccess.set.
                    if (mapped.useGeneratedKeys()) writeGeneratedKey(params, mapped.keyProperty() ?: "", rowId)
                    rowId
                } else {
                    prepared.executeUpdateDelete().toLong()
                }
            }
        }
        return toReturnValue(method.returnType, rowsOrLast)
    }

    private fun bind(statement: SQLiteStatement, bind: Array<Any?>) {
        for (i in bind.indices) {
            // SQLite bind indexes are 1-based.
            val idx = i + 1
            when (val v = bind[i]) {
                null -> statement.bindNull(idx)
                is Long, is Int, is Short, is Byte -> statement.bindLong(idx, (v as Number).toLong())
                is Double, is Float -> statement.bindDouble(idx, (v as Number).toDouble())
                is ByteArray -> statement.bindBlob(idx, v)
                else -> statement.bindString(idx, v.toString())
            }
        }
    }

    private fun writeGeneratedKey(params: ParamMap, keyProperty: String, rowId: Long) {
        // The key is written only onto the root object. With @Param-named or several unnamed
        // arguments the root is null, so nothing is written.
        val root = params.root() ?: return
        if (rowId >= 0) BeanAccess.set(root, keyProperty, rowId)
    }

    /** Map the affected-row count / last-insert-rowid into the method's declared return width. */
    private fun toReturnValue(returnType: Class<*>, result: Long): Any? = when (returnType) {
        Void.TYPE, Void::class.java -> null
        // A row id beyond Int range is truncated by toInt.
        Int::class.javaObjectType, Int::class.javaPrimitiveType -> result.toInt()
        Long::class.javaObjectType, Long::class.javaPrimitiveType -> result
        // True when any row changed or the insert produced a positive row id.
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> result > 0
        else -> TypeConverters.defaultOf(returnType)
    }

    /**
     * Prepares SQL and string args for `rawQuery`, which cannot bind null: when any value is null,
     * each null's `?` is replaced by a literal `NULL` and the other values stay bound as strings.
     * A `?` inside a quoted SQL literal is left alone.
     */
    private class Inlined(val sql: String, val args: Array<String>?) {
        companion object {
            fun of(sql: String, bind: Array<Any?>): Inlined {
                if (bind.none { it == null }) {
                    val inlineArgs = if (bind.isEmpty()) null else Array(bind.size) { bind[it]?.toString() ?: "null" }
                    return Inlined(sql, inlineArgs)
                }
                val out = StringBuilder(sql.length)
                val strings = ArrayList<String>()
                var slot = 0
                var inLiteral = false
                for (c in sql) {
                    // A doubled quote inside a literal toggles twice, so the literal state stays
                    // correct.
                    if (c == '\'') inLiteral = !inLiteral
                    if (c == '?' && !inLiteral) {
                        // The slot advances only for `?` outside literals. If there are more `?`
                        // than values, getOrNull makes the extra ones NULL. Example: "a='?' and
                        // b=? and c=?" with [null, 5] gives "a='?' and b=NULL and c=?" with args
                        // ["5"].
                        val v = bind.getOrNull(slot)
                        slot++
                        if (v == null) {
                            out.append("NULL")
                        } else {
                            strings.add(v.toString())
                            out.append(c)
                        }
                    } else {
                        out.append(c)
                    }
                }
                // rawQuery receives null args when every value was inlined as NULL.
                val inlineArgs = if (strings.isEmpty()) null else strings.toTypedArray()
                return Inlined(out.toString(), inlineArgs)
            }
        }
    }
}
