/*
 * Page subclass adding one nullable name filter, null until set.
 */
package com.garnelio.robot.reportlibrary.model.query

class QueryProject : Page() {
    var name: String? = null
}
