/*
 * Turns an index into the key computed for the item at that index.
 */
package com.alratia.robot.ui.compose

class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
