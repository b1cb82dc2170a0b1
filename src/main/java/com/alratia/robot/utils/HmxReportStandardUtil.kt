/*
 * Builds the paths of the report head and defect standard JSON files by joining one shared
 * directory constant with a fixed file name for each kind.
 */
package com.alratia.robot.utils

//    companion object 类似于Java中的静态内部类，但与一般的内部类不同，它们可以直接访问外部类的成员（包括私有成员）
class HmxReportStandardUtil {
    companion object {

        /**
         * Ends with a slash, so the file name is appended directly.
         */
        val hmxReportStandardFilePath =
            "/mnt/sdcard/Android/obj/NSP3CT/HMX/ReportStandardFile/"

        val hmxReportStandard_Normal_HeadFile = "reportStandard_Normal_English_Head.json"

        val hmxReportStandard_Normal_DefectFile = "reportStandard_Normal_English_Defect.json"

        /**
         * Gives the directory followed by reportStandard_Normal_English_Head.json.
         */
        fun getReportHeadStandardFilePath(standardName: String, language: String, country: String): String {
            val standardFilePath: String
            standardFilePath = "$hmxReportStandardFilePath${hmxReportStandard_Normal_HeadFile}"
            return standardFilePath
        }

        fun getReportDefectStandardFilePath(standardName: String, language: String, country: String): String {
            val standardFilePath: String
            standardFilePath = "$hmxReportStandardFilePath${hmxReportStandard_Normal_DefectFile}"
            return standardFilePath
        }
    }
}
