/*
 * Returns key applied to the item at the given index of items.
 */
package com.belrator.blurroom.presentation.screens.rooms

class RoomDetailScreenItemsKey234(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}
