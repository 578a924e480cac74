/*
 * Maps a list index to that item's content type, which may be null.
 */
package com.belrator.blurroom.presentation.screens.rooms

class RoomDetailItemContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
