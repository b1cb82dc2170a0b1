package com.garnelio.robot.reportlibrary.db

import com.garnelio.robot.reportlibrary.log.LoggerFactory
import com.garnelio.robot.reportlibrary.mapper.SqlMapper
import com.garnelio.robot.reportlibrary.util.BStringUtils
import com.garnelio.robot.reportlibrary.util.CollectionUtils
import com.garnelio.robot.reportlibrary.util.JarResourceReader
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.regex.Pattern
import org.apache.ibatis.session.SqlSession

object SqlExecutor {

    private val log = LoggerFactory.getLogger(SqlExecutor::class.java)

    private val ADD_COLUMN_PATTERN = Pattern
        .compile("(?i).*\\bALTER\\s+TABLE\\s+\\w+\\s+ADD\\s+(?:COLUMN\\s+)?\\w+.*")

    private val DROP_COLUMN_PATTERN = Pattern
        .compile("(?i).*\\bALTER\\s+TABLE\\s+\\w+\\s+DROP\\s+(?:COLUMN\\s+)?\\w+.*")

    @JvmStatic
    fun execute(sqlSession: SqlSession?, sqlFile: String) {
        if (sqlSession == null || BStringUtils.isNotBlank(sqlFile).not()) {
            return
        }

        val sqlStatements = parseSqlFile(sqlFile)

        try {
            for (singleSql in sqlStatements) {
                if (BStringUtils.isBlank(singleSql) || singleSql.trim { it <= ' ' }.isEmpty()) {
                    continue
                }

                val sqlMapper = sqlSession.getMapper(SqlMapper::class.java)

                if (isAddOrDropFieldSql(singleSql)) {
                    val tableName = extractTableNameFromAlter(singleSql)

                    if (BStringUtils.isNotBlank(tableName)) {
                        val fileName = extractAddField(singleSql)

                        val tableInfoList = sqlMapper.query("PRAGMA table_info($tableName);")

                        if (BStringUtils.isNotBlank(fileName) && CollectionUtils.isNotEmpty(tableInfoList)) {

                            var hasFileName = false

                            for (tableInfo in tableInfoList ?: emptyList()) {
                                tableInfo ?: continue

                                if (BStringUtils.isNotBlank(tableInfo.name) &&
                                    tableInfo.name
                                        .equals(fileName, ignoreCase = true)
                                ) {
                                    hasFileName = true
                                    break
                                }
                            }

                            if (!hasFileName) {
                                sqlMapper.executeSql(singleSql)
                            }
                        }
                    }
                } else {
                    sqlMapper.executeSql(singleSql)
                }
            }
        } catch (e: Exception) {
            log.error("executeSql exception:{}", e.message)
            sqlSession.rollback()
            throw e
        }
    }

    private fun extractAddField(sql: String): String? {

        val patterns = arrayOf(
            "(?i).*?ALTER\\s+TABLE\\s+([`'\"\\[]?\\w+[`'\"\\]]?)\\s+ADD\\s+COLUMN\\s+([`'\"\\[]?\\w+[`'\"\\]]?)\\s+([\\w(]+).*",
            "(?i).*?ALTER\\s+TABLE\\s+([`'\"\\[]?\\w+[`'\"\\]]?)\\s+ADD\\s+([`'\"\\[]?\\w+[`'\"\\]]?)\\s+([\\w(]+).*",
            "(?i).*?ALTER\\s+TABLE\\s+([`'\"\\[]?\\w+[`'\"\\]]?)\\s+ADD\\s+COLUMN\\s+([`'\"\\[]?\\w+[`'\"\\]]?)\\s*[;\\s]*.*",
            "(?i).*?ALTER\\s+TABLE\\s+([`'\"\\[]?\\w+[`'\"\\]]?)\\s+ADD\\s+([`'\"\\[]?\\w+[`'\"\\]]?)\\s*[;\\s]*.*"
        )

        for (patternString in patterns) {
            val pattern = Pattern.compile(patternString)
            val matcher = pattern.matcher(sql)

            if (matcher.matches()) {
                return cleanIdentifier(matcher.group(2))
            }
        }

        return null
    }

    private fun cleanIdentifier(identifier: String?): String? {
        if (identifier == null) return null

        // 去除反引号、单引号、双引号、方括号
        return identifier.replace("[`'\"\\[\\]]".toRegex(), "")
    }

    private fun isAddOrDropFieldSql(sql: String): Boolean {
        if (BStringUtils.isBlank(sql)) {
            return false
        }

        val trimmed = sql.trim { it <= ' ' }
        if (trimmed.isEmpty()) {
            return false
        }

        return ADD_COLUMN_PATTERN.matcher(sql).matches()
                || DROP_COLUMN_PATTERN.matcher(sql).matches()
    }

    fun extractTableNameFromAlter(sql: String?): String {

        if (sql == null || sql.trim { it <= ' ' }.isEmpty()) {
            return ""
        }

        val cleanedSql = sql.trim { it <= ' ' }.replace("\\s+".toRegex(), " ") // 将多个空格替换为一个

        val pattern = Pattern
            .compile("(?i)ALTER\\s+TABLE\\s+(?:IF\\s+EXISTS\\s+)?([`'\"\\[]?)([^\\s`'\";()]+)\\1")

        val matcher = pattern.matcher(cleanedSql)

        if (matcher.find()) {
            return matcher.group(2)
        }

        val secondPattern = Pattern
            .compile("(?i)ALTER\\s+TABLE\\s+(?:IF\\s+EXISTS\\s+)?([`'\"\\[]?)(\\w+)\\1\\.([`'\"\\[]?)(\\w+)\\3")

        val secondMatcher = secondPattern.matcher(cleanedSql)

        if (secondMatcher.find()) {
            return secondMatcher.group(4)
        }

        return ""
    }

    @JvmStatic
    private fun parseSqlFile(sqlFilePath: String): List<String> {

        val sqlStatements = ArrayList<String>()

        try {
            var currentStatement: StringBuilder = StringBuilder()

            JarResourceReader.getResourceAsStream(sqlFilePath).use { inputStream ->
                BufferedReader(
                    InputStreamReader(
                        inputStream,
                        StandardCharsets.UTF_8
                    )
                ).use { reader ->

                    var line = ""
                    var insideBlockComment = false
                    var insideSingleQuote = false
                    var insideDoubleQuote = false

                    while ((reader.readLine()?.also { line = it }) != null) {

                        line = line.trim { it <= ' ' }

                        if (insideBlockComment) {
                            if (line.contains("*/")) {
                                line = line.substring(line.indexOf("*/") + 2)
                                insideBlockComment = false
                            } else {
                                continue
                            }
                        }

                        if (!insideSingleQuote && !insideDoubleQuote) {
                            if (line.contains("/*")) {
                                val commentStart = line.indexOf("/*")
                                val commentEnd = line.indexOf("*/", commentStart + 2)
                                if (commentEnd >= 0) {
                                    // 同一行内结束的块注释
                                    line = line.substring(0, commentStart) + line.substring(commentEnd + 2)
                                } else {
                                    line =
                                        line.substring(0, commentStart)
                                    insideBlockComment = true
                                }
                            }

                            if (line.contains("--")) {
                                line =
                                    line.substring(0, line.indexOf("--"))
                            }
                        }

                        // 逐字符检查，处理引号和语句结束符
                        for (i in 0 until line.length) {
                            val c = line[i]

                            // 处理引号
                            if (c == '\'' && !insideDoubleQuote) {
                                insideSingleQuote = !insideSingleQuote
                                currentStatement.append(c)
                            } else if (c == '"' && !insideSingleQuote) {
                                insideDoubleQuote = !insideDoubleQuote
                                currentStatement.append(c)
                            }
                            // 处理语句结束符
                            else if (c == ';' && !insideSingleQuote && !insideDoubleQuote) {
                                val sql = currentStatement.toString().trim { it <= ' ' }

                                if (sql.isNotEmpty() && !sql.startsWith("--")) {
                                    sqlStatements.add(sql)
                                }

                                currentStatement = StringBuilder()
                            } else {
                                if (i == line.length - 1) {
                                    currentStatement.append(c)

                                    if (!insideSingleQuote && !insideDoubleQuote) {
                                        currentStatement.append(" ")
                                    }

                                } else {
                                    currentStatement.append(c)
                                }
                            }
                        }

                        if (!line.endsWith(";") && !insideSingleQuote && !insideDoubleQuote) {
                            currentStatement.append(" ")
                        }
                    }

                    val lastSql = currentStatement.toString().trim { it <= ' ' }

                    if (lastSql.isNotEmpty() && !lastSql.startsWith("--")) {
                        sqlStatements.add(lastSql)
                    }
                }
            }
            return sqlStatements

        } catch (e: Exception) {
            log.error("Failed to read SQL file: {}", sqlFilePath)
            throw e
        }
    }

}
