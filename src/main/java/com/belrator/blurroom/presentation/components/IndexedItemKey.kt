/*
 * Turns a per-item key function into a by-index key over a fixed list.
 */
package com.belrator.blurroom.presentation.components

internal class IndexedItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
