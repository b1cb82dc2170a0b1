/*
 * Maps a label key and a language to display text; lambdas can implement it.
 */
package com.garnelio.robot.reportlibrary.simple

fun interface SimpleReportLabelResolver { fun resolve(key: String, lang: String): String }
