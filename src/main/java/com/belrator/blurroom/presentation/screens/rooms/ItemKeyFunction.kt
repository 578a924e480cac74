/*
 * Same index-to-Room adapter for a key function; an index outside items throws
 * IndexOutOfBoundsException.
 */
package com.belrator.blurroom.presentation.screens.rooms

import com.belrator.blurroom.data.model.Room

internal class ItemKeyFunction(
    private val key: Function1<Any?, Any?>,
    private val items: List<Room>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key.invoke(items[index])
    }
}
