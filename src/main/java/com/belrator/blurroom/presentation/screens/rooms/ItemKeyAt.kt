/*
 * Turns an item-based key function into a lookup by index over a fixed list.
 */
package com.belrator.blurroom.presentation.screens.rooms

class ItemKeyAt(private val key: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any {
    override operator fun invoke(index: Int): Any = key(items[index])
}
