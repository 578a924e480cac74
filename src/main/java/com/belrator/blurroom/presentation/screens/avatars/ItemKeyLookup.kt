/*
 * Turns an item-based key function into an index-based one by looking up the item at that index,
 * which must lie within items.
 */
package com.belrator.blurroom.presentation.screens.avatars

/** Index-based `key` for the category row's `items(…)`: applies [key] to the item at the index. */
class ItemKeyLookup(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? =
        key(items[index])
}
