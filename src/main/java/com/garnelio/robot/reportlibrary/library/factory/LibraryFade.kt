/*
 * Builds the built-in registry once for each instance and copies each standard's form handler and
 * service into maps keyed by code. A module lacking either one is simply left out of that map.
 */
package com.garnelio.robot.reportlibrary.library.factory

import com.garnelio.robot.reportlibrary.library.biz.FormBiz
import com.garnelio.robot.reportlibrary.library.biz.IService

class LibraryFade {
    val registry = StandardReportRegistry.builtIn()

    val formBizMap: MutableMap<String, FormBiz<*>> = HashMap()
    val serviceMap: MutableMap<String, IService<*>> = HashMap()

    init {
        registry.codes().forEach { code ->
            val module = registry.require(code)
            module.formBiz?.let { formBizMap[code] = it }
            module.service?.let { serviceMap[code] = it }
        }
    }
}
