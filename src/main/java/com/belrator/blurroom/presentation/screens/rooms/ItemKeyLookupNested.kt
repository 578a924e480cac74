/*
 * Maps a list index to the key of items[index]; an index outside the list throws.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.Room

internal class ItemKeyLookupNested(private val key: Function1<Room, Any>, private val items: List<Room>) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
