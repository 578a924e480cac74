/*
 * Turns a per-Room contentType function into one that takes a list position, by looking up items
 * at that index.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.Room

internal class ItemContentTypeFunction(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Room>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
