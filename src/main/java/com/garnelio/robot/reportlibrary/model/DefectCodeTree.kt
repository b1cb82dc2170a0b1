/*
 * Open model that does not extend Base; params holds a JSONArray and is null by default.
 */
package com.garnelio.robot.reportlibrary.model

import com.garnelio.robot.reportlibrary.json.JSONArray

open class DefectCodeTree {
    var id: Int? = null
    var code: String? = null
    var name: String? = null
    var params: JSONArray? = null
}
