/*
 * Singleton that passes crash messages to DiagnosticLogs under the "crash" category; its single
 * instance is created eagerly and returned by getInstance.
 */
package com.alratia.robot.utils

/**
 *
 * <APP崩溃日志记录工具>
 */
class SystemBugLogInTxtUtil private constructor() {
    fun writeLog(msg: String) {
        DiagnosticLogs.write("crash", msg)
    }

    companion object {
        private val instance: SystemBugLogInTxtUtil = SystemBugLogInTxtUtil()

        /**
         * 单例入口
         */
        @JvmStatic
        fun getInstance(): SystemBugLogInTxtUtil {

            return instance
        }
    }


}
