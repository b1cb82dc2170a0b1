package com.garnelio.robot.reportlibrary.util

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import kotlin.math.max

/** Centralized utility for version management and loading. */
object VersionUtils {
  private const val VERSION_FILE = "versions.txt"

  /**
   * Load version list from resources. Each line in the file is a version string (e.g., "1.0.0",
   * "2.1.0")
   */
  fun loadVersions(): List<String> {
    val versions: MutableList<String> = ArrayList()
    try {
      // A missing resource throws RuntimeException, which the IOException catch does not wrap.
      // use() closes the stream on every path.
      JarResourceReader.getResourceAsStream(VERSION_FILE).use { inputStream ->
        if (inputStream == null) {
          throw RuntimeException("Version file not found: $VERSION_FILE")
        }
        BufferedReader(InputStreamReader(inputStream, StandardCharsets.UTF_8)).use { reader ->
          var line: String?
          while ((reader.readLine().also { line = it }) != null) {
            // Lines are trimmed before the checks, so an indented "#" line is still skipped. Order
            // and duplicates are kept.
            line = line!!.trim { it <= ' ' }
            if (line.isEmpty() || line.startsWith("#")) { // Skip empty lines and comments
              continue
            }
            versions.add(line)
          }
        }
      }
    } catch (e: IOException) {
      throw RuntimeException("Failed to read version file: $VERSION_FILE", e)
    }
    return versions
  }

  /**
   * Get the latest version from a list of versions
   *
   * @param versions List of version strings (supports various formats like 1.0.0, 2.1.0, etc.)
   * @return Latest version string, null if list is empty
   */
  fun getLatestVersion(versions: List<String>?): String? {
    // Null or empty input gives null rather than throwing.
    if (versions.isNullOrEmpty()) {
      return null
    }

    return versions.stream().max { v1, v2 -> compareVersions(v1, v2) }.orElse(null)
  }

  /**
   * Get the oldest version from a list of versions
   *
   * @param versions List of version strings (supports various formats like 1.0.0, 2.1.0, etc.)
   * @return Oldest version string, null if list is empty
   */
  fun getOldestVersion(versions: List<String>?): String? {
    if (versions.isNullOrEmpty()) {
      return null
    }

    return versions.stream().min { v1, v2 -> compareVersions(v1, v2) }.orElse(null)
  }

  /**
   * Sort version list by version number in ascending order. Supports semantic versioning comparison
   * (major.minor.patch)
   *
   * @param versions List of version strings
   */
  fun sortVersions(versions: MutableList<String>) {
    // Sorts in place, oldest first; the sort is stable, so versions that compare equal keep their
    // order.
    versions.sortWith(Comparator { v1: String, v2: String -> compareVersions(v1, v2) })
  }

  /**
   * Compare two version numbers Supports semantic versioning: major.minor.patch Also supports
   * simple numeric comparison and suffix handling
   *
   * @param v1 Version 1
   * @param v2 Version 2
   * @return Negative if v1 < v2, positive if v1 > v2, 0 if equal
   */
  fun compareVersions(v1: String?, v2: String?): Int {
    if (v1 == null && v2 == null) return 0
    if (v1 == null) return -1
    if (v2 == null) return 1

    // Numeric parts before the first "-", split by "."
    val num1 = Regex("-").split(v1).dropLastWhile { it.isEmpty() }.toTypedArray()[0].split("\\.".toRegex())
      .dropLastWhile { it.isEmpty() }.toTypedArray()
    val num2 = Regex("-").split(v2).dropLastWhile { it.isEmpty() }.toTypedArray()[0].split("\\.".toRegex())
      .dropLastWhile { it.isEmpty() }.toTypedArray()

    // Compare version numbers
    val maxLength = max(num1.size, num2.size)
    for (i in 0 until maxLength) {
      var part1 = 0
      var part2 = 0

      // Missing parts count as 0, so "1.2" and "1.2.0" are numerically equal.
      if (i < num1.size) {
        // Non-numeric parts such as "v1" or "1.x" make toInt throw NumberFormatException.
        part1 = num1[i].toInt()
      }
      if (i < num2.size) {
        part2 = num2[i].toInt()
      }

      if (part1 != part2) {
        return part1.compareTo(part2)
      }
    }

    // Handle versions with suffixes (like "1.0.0-alpha" vs "1.0.0-beta")
    val suffix1 = if (v1.contains("-")) v1.substring(v1.indexOf("-")) else ""
    val suffix2 = if (v2.contains("-")) v2.substring(v2.indexOf("-")) else ""
    if (suffix1.isEmpty() != suffix2.isEmpty()) return if (suffix1.isEmpty()) 1 else -1

    return suffix1.compareTo(suffix2)
  }

  /**
   * Get the latest version from file (based on version number comparison)
   *
   * @return Latest version string, null if version file is empty
   */
  fun getLatestVersion(): String? {
    // Re-reads the resource on every call; nothing is cached.
    return getLatestVersion(loadVersions())
  }
}
