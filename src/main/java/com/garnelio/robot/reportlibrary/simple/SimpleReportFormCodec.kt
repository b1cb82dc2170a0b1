/*
 * Converts between form items and a flat JSON object keyed by item field. fill applies what decode
 * returns through FormUtil.set.
 */
package com.garnelio.robot.reportlibrary.simple

import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.form.FormUtil
import com.garnelio.robot.reportlibrary.json.JsonUtil

object SimpleReportFormCodec {
    fun encode(forms: List<Form>): String {
        // Items without a field are skipped; null values are kept. If a field repeats, the last
        // value wins.
        val data = forms.flatMap { it.itemList }.mapNotNull { item -> item.field?.let { it to item.value } }.toMap()
        return JsonUtil.toJsonString(data).orEmpty()
    }

    fun decode(payload: String?): Map<String, Any?> {
        if (payload.isNullOrBlank()) return emptyMap()
        val type = JsonUtil.objectMapper.typeFactory.constructMapType(LinkedHashMap::class.java, String::class.java, Any::class.java)
        return JsonUtil.objectMapper.readValue(payload, type)
    }

    fun fill(forms: List<Form>, payload: String?) {
        val list = forms.toMutableList()
        decode(payload).forEach { (field, value) -> FormUtil.set(list, field, value) }
    }
}
