/*
 * Checks that form items switch between metric and imperial values and suffixes for display and
 * return to metric for storage. The same list is changed in place by each call, so every assertion
 * sees the result of the calls before it.
 */
package com.garnelio.robot.reportlibrary.unit

import com.garnelio.robot.reportlibrary.form.FormItem
import org.junit.Assert.assertEquals
import org.junit.Test

class FormUnitConverterTest {
    /**
     * Builds a FormItem with its field, suffix and value already set, so each case fits on one
     * line.
     */
    private fun item(field: String, suffix: String, value: Any?) = FormItem().also { it.field = field; it.suffix = suffix; it.value = value }

    @Test
    fun imperialDisplayAndStorageConvertLengthsButNotVideoTime() {
        val items = listOf(item("length", "m", "1"), item("height", "mm", "304.8"), item("videoTime", "m", "5"), item("note", "m", "abc"))
        FormUnitConverter.toDisplay(items, UnitSystem.METRIC)
        assertEquals("1", items[0].value)
        FormUnitConverter.toDisplay(items, UnitSystem.IMPERIAL)
        // Imperial display turns 1 m into 3.28 ft and 304.8 mm into 12 in. The videoTime item
        // keeps its "5" and "m", and the non-numeric note keeps "abc" while its suffix still
        // becomes ft.
        assertEquals(listOf("3.28", "12", "5", "abc"), items.map { it.value.toString() })
        assertEquals(listOf("ft", "in", "m", "ft"), items.map { it.suffix })
        FormUnitConverter.toStorage(items)
        // Going back to storage gives 3.28 × 0.3048 = 0.999744, shown as 0.9997 rather than 1, so
        // the two-decimal display value does not round-trip exactly. The inch value comes back as
        // 304.8.
        assertEquals(listOf("0.9997", "304.8"), items.take(2).map { it.value.toString() })
        // Parsing ignores the spaces around "ft", and a null name falls back to METRIC.
        assertEquals(UnitSystem.IMPERIAL, UnitSystem.parse(" ft "))
        assertEquals(UnitSystem.METRIC, UnitSystem.parse(null))
    }
}
