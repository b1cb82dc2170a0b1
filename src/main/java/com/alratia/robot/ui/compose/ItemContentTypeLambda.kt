/*
 * Maps an index to its item's content type; an out-of-range index throws.
 */
package com.alratia.robot.ui.compose

class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
