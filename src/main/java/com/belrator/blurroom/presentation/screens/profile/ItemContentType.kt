/*
 * Adapts a per-item content type function to an index lookup, just as ItemKey does for keys.
 */
package com.belrator.blurroom.presentation.screens.profile

class ItemContentType(private val contentType:(Any?)-> Any?, private val items: List<Any?>)
    : (Int) -> Any? {
    override fun invoke(index: Int)= contentType(items[index])
}
