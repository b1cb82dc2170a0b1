/*
 * Forwards both exports unchanged to the EN13508 object of the same name, so the output is
 * identical; full package names are needed because both objects are called XMLFactory.
 */
package com.garnelio.robot.reportlibrary.en13508.pl.factory

import com.garnelio.robot.reportlibrary.model.Project
import com.garnelio.robot.reportlibrary.model.Video

/** The same Jackson XML writing as the EN13508-2 factory. */
object XMLFactory {
    fun exportXMLFile(targetFile: String, project: Project, videos: List<Video>, lang: String): String =
        com.garnelio.robot.reportlibrary.en13508.factory.XMLFactory.exportXMLFile(targetFile, project, videos, lang)

    fun exportEnXml(targetFile: String, rootBO: Any, lang: String?): String =
        com.garnelio.robot.reportlibrary.en13508.factory.XMLFactory.exportEnXml(targetFile, rootBO, lang)
}
