/*
 * Turns a per-item key function into an index-based key lookup over items.
 */
package com.belrator.blurroom.presentation.screens.admin

internal class GhostsTabItemKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
