/*
 * Gives the content type for an index by passing the item stored there to contentType.
 */
package com.belrator.blurroom.presentation.screens.rooms

class RoomDetailScreenItemsContentType234(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
