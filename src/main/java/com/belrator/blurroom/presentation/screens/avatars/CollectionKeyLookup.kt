/*
 * Maps an index to a key by applying the item-based key function to the item at that index, which
 * must lie within items.
 */
package com.belrator.blurroom.presentation.screens.avatars

/** Index-based `key` for the collection strip's `items(…)`: applies [key] to the item at the index. */
class CollectionKeyLookup(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override operator fun invoke(it: Int): Any? =
        key(items[it])
}
