/*
 * Builds each lazy-list key by passing the index and the item at that index to key.
 */
package com.alratia.robot.ui.compose

private class SectionItemKey(
    private val key: (index: Int, item: Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(p1: Int): Any {
        return key(p1, items[p1])
    }
}
