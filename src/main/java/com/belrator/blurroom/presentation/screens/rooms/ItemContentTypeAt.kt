/*
 * Turns an item-based content-type function into a lookup by index; the index must fall within
 * items.
 */
package com.belrator.blurroom.presentation.screens.rooms

class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
