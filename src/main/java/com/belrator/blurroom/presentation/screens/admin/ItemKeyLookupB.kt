/*
 * Same index-to-key adapter: applies key to items[index], and throws on out-of-range indexes.
 */
package com.belrator.blurroom.presentation.screens.admin

private class ItemKeyLookupB(
    private val key: (Any?) -> Any?, private val items: List<Any?>
) : (Int) -> Any? { override fun invoke(index: Int): Any? = key(items[index]) }
