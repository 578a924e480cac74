/*
 * Turns an item content-type function into an index-based one through an items[index] lookup.
 */
package com.belrator.blurroom.presentation.screens.admin

private class ItemContentTypeLookupA(
    private val contentType: (Any?) -> Any?, private val items: List<Any?>
) : (Int) -> Any? { override fun invoke(index: Int): Any? = contentType(items[index]) }
