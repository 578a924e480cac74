/*
 * Turns a per-item content-type function into a by-index lookup, and an out-of-range index throws.
 */
package com.belrator.blurroom.presentation.components

internal class IndexedContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
