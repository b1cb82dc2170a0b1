package com.garnelio.robot.reportlibrary.unit

import com.garnelio.robot.reportlibrary.form.Form
import com.garnelio.robot.reportlibrary.form.FormItem
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Converts inspection-form field values between the canonical storage units
 * (millimeter / meter) and the imperial units (inch / foot).
 *
 * Values are tagged by their `suffix`. For an imperial system, [toDisplay]
 * converts `m` → `ft` and `mm` → `in`; [toStorage] converts `ft` → `m` and
 * `in` → `mm`. Both rewrite the suffix together with the value. Anything
 * [excluded] skips is left unchanged (no value change, no suffix change).
 */
object FormUnitConverter {

    /**
     * Display values keep 2 decimals and stored values keep 4, so a round trip is not exact. For
     * example, 1 m becomes 3.28 ft, and 3.28 ft goes back as 0.9997 m.
     */
    private const val DISPLAY_SCALE = 2
    private const val STORAGE_SCALE = 4

    // ---- to-display (storage -> viewing network) ---------------------------

    fun toDisplay(items: List<FormItem>?, system: UnitSystem?) {
        if (items == null) return
        // Only IMPERIAL converts. A null system leaves the items unchanged, as METRIC does.
        if (system != UnitSystem.IMPERIAL) return          // metric network: no-op
        for (item in items) {
            if (excluded(item)) continue
            when (item.suffix) {
                "m" -> {
                    convert(item, LengthUnit.METER, LengthUnit.FOOT, DISPLAY_SCALE)
                    item.suffix = LengthUnit.FOOT.symbol()
                }
                "mm" -> {
                    convert(item, LengthUnit.MILLIMETER, LengthUnit.INCH, DISPLAY_SCALE)
                    item.suffix = LengthUnit.INCH.symbol()
                }
                else -> { /* no-op */ }
            }
        }
    }

    fun toDisplay(form: Form?, system: UnitSystem?) {
        toDisplay(form?.itemList, system)
    }

    // ---- to-storage (viewing network -> storage) ---------------------------

    fun toStorage(items: List<FormItem>?) {
        if (items == null) return
        // No unit system is needed here because the suffix alone decides. Items already tagged m
        // or mm pass through unchanged.
        for (item in items) {
            if (excluded(item)) continue
            when (item.suffix) {
                "ft" -> {
                    convert(item, LengthUnit.FOOT, LengthUnit.METER, STORAGE_SCALE)
                    item.suffix = LengthUnit.METER.symbol()
                }
                "in" -> {
                    convert(item, LengthUnit.INCH, LengthUnit.MILLIMETER, STORAGE_SCALE)
                    item.suffix = LengthUnit.MILLIMETER.symbol()
                }
                else -> { /* no-op */ }
            }
        }
    }

    fun toStorage(form: Form?) {
        toStorage(form?.itemList)
    }

    // ---- application-layer conversions (per-form) ---------------------------

    fun toDisplayForms(forms: List<Form>?, system: UnitSystem?) {
        if (forms == null) return
        for (form in forms) toDisplay(form, system)
    }

    fun toStorageForms(forms: List<Form>?) {
        if (forms == null) return
        for (form in forms) toStorage(form)
    }

    // ---- exclusion ----------------------------------------------------------

    /**
     * Returns true for form fields the conversion must leave untouched
     * (the `videoTime` field).
     */
    private fun excluded(item: FormItem): Boolean {
        // An item with a null field is never excluded.
        val field = item.field ?: return false
        return "videoTime" == field
    }

    // ---- plumbing -----------------------------------------------------------

    private fun convert(item: FormItem, from: LengthUnit, to: LengthUnit, scale: Int) {
        val raw = item.value ?: return
        // The value may be any type, so its string form is parsed. The trim also strips control
        // characters, not just spaces.
        val trimmed = raw.toString().trim { it <= ' ' }
        if (trimmed.isEmpty()) return

        val parsed: BigDecimal = try {
            BigDecimal(trimmed)
        } catch (e: NumberFormatException) {
            // A non-numeric value is left as it is.
            return // non-numeric → no-op
        }

        // The value is converted to meters and then to the target unit. For example, 12 in becomes
        // 12 × 0.0254 / 0.001 = 304.8000, which is stored as "304.8".
        val converted = parsed.multiply(from.metersPerUnit())
            .divide(to.metersPerUnit(), scale, RoundingMode.HALF_UP)
            .stripTrailingZeros()

        // stripTrailingZeros can yield a negative scale for values like 100;
        // normalize so the stored string never carries scientific notation.
        val normalized = if (converted.scale() < 0) converted.setScale(0) else converted
        item.value = normalized.toPlainString()
    }
}
