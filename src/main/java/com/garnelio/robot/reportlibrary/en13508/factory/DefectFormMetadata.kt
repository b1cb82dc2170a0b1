/*
 * Classifies one defect quantification parameter from its JSON entry into a data type and an
 * optional unit suffix, using the entry's format, min and max strings.
 */
package com.garnelio.robot.reportlibrary.en13508.factory

import com.garnelio.robot.reportlibrary.json.JSONArray
import com.garnelio.robot.reportlibrary.json.JSONObject

object DefectFormMetadata {

    fun parameter(params: JSONArray, index: Int): DefectParameterMetadata {
        val param = params.getJSONObject(index)
            ?: throw IllegalArgumentException("缺陷量化参数[$index]不存在")
        // A format of "{} mm" leaves " mm" as the suffix, while a format of just "{}", or one that
        // leaves only blanks, gives null.
        val rawSuffix = param.getString("format")
            ?.replace("{}", "")
            ?.takeIf { it.isNotBlank() }
        val isNumber = sequenceOf(param.getString("min"), param.getString("max"))
            .filterNotNull()
            .any {
                it.isNotBlank() && it.toBigDecimalOrNull() != null
            }
        return DefectParameterMetadata(
            dataType = when {
                rawSuffix != null -> "NUMBER"
                isNumber -> "INT"
                else -> "TEXT"
            },
            suffix = rawSuffix
        )
    }
}
