/*
 * Turns an item-key function into an index-based one through an items[index] lookup.
 */
package com.belrator.blurroom.presentation.screens.admin

private class ItemKeyLookupA(
    private val key: (Any?) -> Any?, private val items: List<Any?>
) : (Int) -> Any? { override fun invoke(index: Int): Any? = key(items[index]) }
