/*
 * Key selector that ignores its item and returns null for every input.
 */
package com.alratia.robot.ui.compose

object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
