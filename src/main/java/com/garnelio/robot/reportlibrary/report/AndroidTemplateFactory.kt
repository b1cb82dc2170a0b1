package com.garnelio.robot.reportlibrary.report

import com.garnelio.robot.reportlibrary.i18n.TranslationStore
import com.garnelio.robot.reportlibrary.model.DefectCode
import com.garnelio.robot.reportlibrary.util.BStringUtils

import org.apache.poi.xwpf.usermodel.XWPFPicture

private const val PIPE_PREFIX_PLACEHOLDER: String = "\${label.pipe_prefix}"

/**
 * A null language falls back to "en", and a missing or blank translation falls back to "Pos".
 */
internal fun posLabel(lang: String?): String =
    TranslationStore.message(lang ?: "en", "defect.image.tree.po")?.ifBlank { null }
        ?: "Pos"

/**
 * A non-blank uniqueCode wins. Otherwise fullCode with its spaces removed is used, and types 1 and
 * 2 get a suffix: "BA C" with type 2 gives "BAC-2". Returns null when neither code has text.
 */
fun defectTranslationKey(uniqueCode: String?, fullCode: String?, type: Int?): String? {
    uniqueCode?.takeIf { it.isNotBlank() }?.let { return it }
    fullCode?.replace(" ", "")?.takeIf { it.isNotBlank() }?.let { fullCode0 ->
        return if (type == 1 || type == 2) "$fullCode0-$type" else fullCode0
    }
    return null
}

fun findMainCode(defectCodeList: List<DefectCode>?, mainCode: String?): DefectCode? {
    if (defectCodeList.isNullOrEmpty() || mainCode.isNullOrBlank()) return null
    // Matches on either uniqueCode or code, and the first match in list order wins.
    return defectCodeList.firstOrNull { it.uniqueCode == mainCode || it.code == mainCode }
}

fun joinDescription(defectCodeList: List<DefectCode>?, mainCode: String?, vararg parts: String?): String {
    val text = parts.filter { BStringUtils.isNotBlank(it) }.joinToString("; ")
    // When every part is blank, the main code's name stands in, or "" if no main code is found.
    return text.ifBlank { findMainCode(defectCodeList, mainCode)?.name ?: "" }
}

fun characterisationSuffix(mainCode: String?, characterisation: String): String {
    val main = mainCode?.takeIf { it.isNotBlank() }
    // The prefix is stripped only when the text is strictly longer than it: main "BA" turns "BAB"
    // into "B", but "BA" stays "BA".
    return if (main != null && characterisation.length > main.length && characterisation.startsWith(main)) {
        characterisation.substring(main.length)
    } else {
        characterisation
    }
}

fun findCharacterisationCode(
    defectCodeList: List<DefectCode>?,
    mainCode: String?,
    characterisation: String?,
    type: Int,
): DefectCode? {
    if (defectCodeList.isNullOrEmpty() || characterisation.isNullOrBlank()) return null
    val charCode = characterisationSuffix(mainCode, characterisation)
    val mainId = findMainCode(defectCodeList, mainCode)?.id
    if (mainId != null) {
        // A child of the main code with the same type is preferred. Otherwise the whole
        // characterisation is matched against uniqueCode or fullCode.
        defectCodeList.firstOrNull { it.pid == mainId && it.type == type && charCode == it.code }?.let { return it }
    }
    return defectCodeList.firstOrNull { it.uniqueCode == characterisation || it.fullCode == characterisation }
}

fun markSlopeImageForPdf(picture: XWPFPicture) {
    picture.ctPicture.nvPicPr.cNvPr.descr = "garnelio:pdf-preserve-original-image"
}

fun sectionDetailTitle(blockNo: Int, sectionName: String?): String {
    val number = sectionName?.trim().orEmpty()
    // A null or blank name gives "3."; a name gives "3. A1".
    return if (number.isEmpty()) "$blockNo." else "$blockNo. $number"
}

fun sectionGroupShapeText(templateText: String, translatedPrefix: String, translatedShape: String): String {
    val prefix = translatedPrefix.trim()
    // The prefix is not repeated if the template has the placeholder or already contains the
    // prefix text.
    val alreadyHasPrefix = templateText.contains(PIPE_PREFIX_PLACEHOLDER) || (prefix.isNotEmpty() && templateText.contains(prefix))
    return when {
        prefix.isEmpty() -> translatedShape
        alreadyHasPrefix -> translatedShape
        else -> "$prefix $translatedShape"
    }
}
