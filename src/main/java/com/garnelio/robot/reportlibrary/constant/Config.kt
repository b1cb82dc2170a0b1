/*
 * Loads the config.properties resource into one shared Properties object and reads the version and
 * note entries from it. init must run first; until it does, or if loading fails, both getters
 * return null. The version history does not come from these properties but from VersionUtils.
 */
package com.garnelio.robot.reportlibrary.constant

import com.garnelio.robot.reportlibrary.log.Logger
import com.garnelio.robot.reportlibrary.log.LoggerFactory
import com.garnelio.robot.reportlibrary.util.JarResourceReader
import com.garnelio.robot.reportlibrary.util.VersionUtils
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets
import java.util.Properties
import kotlin.jvm.JvmStatic

/**
 * @Description: 配置
 */
object Config {

    private val log: Logger = LoggerFactory.getLogger(Config::class.java)

    private val properties: Properties = Properties()

    @JvmStatic
    fun init() {
        try {
            JarResourceReader.getResourceAsStream("/config.properties").use { inputStream ->
                InputStreamReader(inputStream, StandardCharsets.UTF_8).use { reader ->
                    properties.load(reader)
                }
            }
        } catch (e: Exception) {
            // A load failure is only logged and not rethrown, so startup continues with whatever
            // entries were loaded, possibly none.
            log.error("加载配置失败：{}", e.message)
        }
    }

    @JvmStatic
    fun getVersion(): String? {
        return properties.getProperty(ConfigConstant.VERSION_KEY)
    }

    @JvmStatic
    fun getNote(): String? {
        return properties.getProperty(ConfigConstant.VERSION_NOTE_KEY)
    }

    @JvmStatic
    fun getHistory(): List<String> {
        // Null entries from VersionUtils are dropped, so the list holds only non-null strings.
        return VersionUtils.loadVersions().filterNotNull()
    }
}
