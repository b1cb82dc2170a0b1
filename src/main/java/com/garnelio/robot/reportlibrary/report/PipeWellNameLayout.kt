/*
 * Wraps a well name into lines no wider than maxWidth, using a width function the caller supplies.
 * Each input line is trimmed and wrapped on its own, and blank lines add nothing. A break goes
 * after the last hyphen, or at the last whitespace, within the longest prefix that fits. If no
 * such break exists, the line is cut hard at the width.
 */
package com.garnelio.robot.reportlibrary.report

internal fun wrapWellName(
    text: String,
    maxWidth: Float,
    measureWidth: (String) -> Float,
): List<String> {
    if (text.isBlank()) return emptyList()

    return text
        .lineSequence()
        .flatMap { line -> wrapWellNameLine(line.trim(), maxWidth, measureWidth).asSequence() }
        .toList()
}

private fun wrapWellNameLine(
    line: String,
    maxWidth: Float,
    measureWidth: (String) -> Float,
): List<String> {
    if (line.isEmpty()) return emptyList()

    val lines = mutableListOf<String>()
    var remaining = line

    while (remaining.isNotEmpty()) {
        if (measureWidth(remaining) <= maxWidth) {
            lines += remaining
            break
        }

        val maxPrefixLength = longestFittingPrefix(remaining, maxWidth, measureWidth)
        // For example, with remaining "PIPE-WELL 12" and a fitting prefix "PIPE-WEL", the hyphen
        // at index 4 gives breakAt 5, producing "PIPE-" and then "WELL 12". A break character at
        // index 0 is ignored, which avoids an empty line.
        val breakAt = remaining
            .substring(0, maxPrefixLength)
            .indexOfLast { character -> character.isWhitespace() || character == '-' }
            .takeIf { index -> index > 0 }
            ?.let { index -> if (remaining[index] == '-') index + 1 else index }
            ?: maxPrefixLength
        lines += remaining.substring(0, breakAt).trim()
        remaining = remaining.substring(breakAt).trimStart()
    }

    return lines
}

/**
 * Grows the prefix one code point at a time so surrogate pairs are never split. It returns at
 * least one code point even when nothing fits, so the wrapping loop always moves forward.
 */
private fun longestFittingPrefix(
    text: String,
    maxWidth: Float,
    measureWidth: (String) -> Float,
): Int {
    var fittingEnd = 0
    var candidateEnd = 0
    var candidate = ""

    while (candidateEnd < text.length) {
        candidateEnd = text.offsetByCodePoints(candidateEnd, 1)
        candidate = text.substring(0, candidateEnd)
        if (measureWidth(candidate) > maxWidth) break
        fittingEnd = candidateEnd
    }

    return if (fittingEnd > 0) {
        fittingEnd
    } else {
        text.offsetByCodePoints(0, 1)
    }
}
