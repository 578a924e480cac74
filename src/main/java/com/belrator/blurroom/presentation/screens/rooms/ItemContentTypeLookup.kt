/*
 * Turns a per-Room content-type function into an index-based one by reading items[index]; the
 * result may be null.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.Room

internal class ItemContentTypeLookup(private val contentType: Function1<Room, Any?>, private val items: List<Room>) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
