/*
 * Returns null for every index, null item or not, so all items share one content type.
 */
package com.alratia.robot.ui.compose

private class SectionItemContentType(private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(p1: Int) = items[p1]?.let { null }
}
