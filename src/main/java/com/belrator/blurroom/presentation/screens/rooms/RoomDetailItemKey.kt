/*
 * Turns a per-item key function into a lookup by index into items.
 */
package com.belrator.blurroom.presentation.screens.rooms

class RoomDetailItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
