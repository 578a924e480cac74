/*
 * Turns a per-item key function into an index-based one over a fixed list of price entries.
 */
package com.belrator.blurroom.presentation.screens.admin

/**
 * Maps an index in [items] to the key that [key] produces for the item at that index.
 *
 * @param key The function returning the key of an item.
 * @param items The list of items.
 */
class PricesTabItemKey(
    private val key: ((Any?) -> Any),
    private val items: List<Pair<String, Pair<String, String>>>,
) : (Int) -> Any {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
