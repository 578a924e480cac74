/*
 * Maps an index to the content type of the room at that index, which may be null.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.Room

internal class ItemContentTypeLookupNested(private val contentType: Function1<Room, Any?>, private val items: List<Room>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
