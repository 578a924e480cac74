/*
 * Turns a per-item key function into a lookup by index over items.
 */
package com.belrator.blurroom.presentation.screens.admin

private class AdminPermanentRoomKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
