/*
 * Returns null for every item and ignores the argument entirely.
 */
package com.belrator.blurroom.presentation.screens.rooms

object RoomDetailScreenItemsNullKey234 : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
