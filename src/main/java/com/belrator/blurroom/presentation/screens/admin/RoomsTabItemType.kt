package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.model.Room

// Maps a list index to the content type of the room at that position
class RoomsTabItemType(
    private val contentType: (Room) -> Any?,
    private val items: List<Room>
) : (Int) -> Any? {
    /**
     * index must be within items; a null result leaves the item without a content type.
     */
    override fun invoke(index: Int): Any? {
        return this.contentType(this.items[index])
    }
}
