package com.belrator.blurroom.presentation.screens.admin

import com.belrator.blurroom.data.model.Room

// Maps a list index to the key of the room at that position
class RoomsTabItemKey(
    private val key: (Room) -> Any,
    private val items: List<Room>
) : (Int) -> Any {
    /**
     * index must be within items, or List.get throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any {
        return this.key(this.items[index])
    }
}
