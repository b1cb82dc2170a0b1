package com.garnelio.robot.reportlibrary.form

import com.garnelio.robot.reportlibrary.model.enums.CodeEnum

object FormUtil {
      /**
       * Returns the first item whose field equals field, so later duplicates are never returned. A
       * null form or field gives null.
       */
      fun item(form: Form?, field: String?): FormItem? {
            if (form == null || field == null) return null
            for (formItem in form.itemList) {
                  if (field == formItem.field) return formItem
            }
            return null
      }

      /**
       * Looks up [field] across a list of forms. Returns null when [forms] is null
       * or the field is not found.
       */
      fun item(forms: List<Form>?, field: String?): FormItem? {
            // A null field still walks every form, and each per-form lookup returns null.
            if (forms == null) return null
            // Forms are searched in list order, so the first form that holds the field wins.
            for (form in forms) {
                  val found = item(form, field)
                  if (found != null) return found
            }
            return null
      }

      /**
       * Sets the value of the form item identified by [field], returning true on success.
       *
       * The value is unwrapped before it is stored:
       *  - a [CodeEnum] unwraps to its [CodeEnum.code];
       *  - any other [Enum] unwraps to its name;
       *  - a `null` value is stored as-is (blanks the field);
       *  - anything else is stored unchanged.
       *
       * This is the write-side counterpart of [value], which reads the raw value back as text.
       */
      @JvmStatic
      fun set(form: Form?, field: String?, value: Any?): Boolean {
            val item = item(form, field) ?: return false
            item.value = unwrap(value)
            return true
      }

      /**
       * Sets the item value for the field named [field] on the first form in [forms] that has it,
       * unwrapping the value like the single-form overload.
       */
      fun set(forms: List<Form>?, field: String?, value: Any?): Boolean {
            val item = item(forms, field) ?: return false
            item.value = unwrap(value)
            return true
      }

      /**
       * CodeEnum is tested before Enum. An enum implementing CodeEnum therefore stores its code,
       * not its name.
       */
      private fun unwrap(value: Any?): Any? = when (value) {
            is CodeEnum -> value.code()
            is Enum<*> -> value.name
            else -> value
      }

      /**
       * Returns the form item's underlying raw object (the [FormItem.value] as it sits in the form
       * model), NOT a string. Returns null when the field is missing or unset.
       */
      fun rawValue(form: Form?, field: String?): Any? = item(form, field)?.value

      /**
       * Returns the form item's value as a trimmed [String], where every char <= ' ' counts as
       * whitespace. A null/missing value and a value that is empty after trimming both map to null.
       */
      fun value(form: Form?, field: String?): String? {
            return toText(rawValue(form, field))
      }

      /**
       * Same as [value] but searches across a list of forms for the first item with a matching
       * field name. Returns null when [forms] is null, the field is not found, or the value is
       * empty after trimming.
       */
      fun value(forms: List<Form>?, field: String?) = item(forms, field)?.let { toText(it.value) }

      /**
       * Shared text cleanup for a raw form value: `null` -> null; otherwise stringify and trim
       * every surrounding char <= ' ', returning null when nothing remains. Backs both [value]
       * overloads.
       */
      private fun toText(value: Any?): String? {
            if (value == null) return null
            // Non-string values use their own toString, e.g. 3.0 becomes "3.0".
            val text = value.toString()
            var start = 0
            var end = text.length - 1
            // Example: "\t ab \n" gives "ab". For "  ", start reaches 2 past end 1, and
            // substring(2, 2) is empty, so the result is null, as it is for "".
            while (start <= end && text[start] <= ' ') start++
            while (end >= start && text[end] <= ' ') end--
            return text.substring(start, end + 1).ifEmpty { null }
      }
}
