/*
 * Turns an item-based content-type function into an index-based one by reading the item at that
 * index, which must lie within items.
 */
package com.belrator.blurroom.presentation.screens.avatars

/** Index-based `contentType` for the category row's `items(…)`: applies [contentType] to the item at the index. */
class ItemTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? =
        contentType(items[index])
}
