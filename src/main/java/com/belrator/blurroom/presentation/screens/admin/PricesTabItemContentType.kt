/*
 * Turns a per-item content-type function into an index-based one over the price entries, looking
 * up the item by index and passing it to contentType.
 */
package com.belrator.blurroom.presentation.screens.admin

/**
 * Maps an index in [items] to the content type that [contentType] produces for the item at that index.
 *
 * @param contentType The function returning the content type of an item.
 * @param items The list of items.
 */
class PricesTabItemContentType(
    private val contentType: ((Any?) -> Any?),
    private val items: List<Pair<String, Pair<String, String>>>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
