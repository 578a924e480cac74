/*
 * Turns a per-item content-type function into an index lookup over a fixed list; an index outside
 * the list throws.
 */
package com.belrator.blurroom.presentation.screens.rooms

private class RoomChatContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
