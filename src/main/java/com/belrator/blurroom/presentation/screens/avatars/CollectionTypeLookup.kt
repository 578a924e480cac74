/*
 * Maps an index to a content type by applying the item-based function to the item at that index,
 * which must lie within items.
 */
package com.belrator.blurroom.presentation.screens.avatars

/** Index-based `contentType` for the collection strip's `items(…)`: applies [contentType] to the item at the index. */
class CollectionTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override operator fun invoke(it: Int): Any? =
        contentType(items[it])
}
