/*
 * Turns a per-item content-type function into a per-index one by reading items[index] first.
 */
package com.belrator.blurroom.presentation.screens.rooms

private class ItemContentTypeAdapter(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
