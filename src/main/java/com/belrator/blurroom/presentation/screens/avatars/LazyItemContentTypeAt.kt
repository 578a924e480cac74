/*
 * Adapts a per-item content-type function to a lazy list's index lookup by reading items[index].
 */
package com.belrator.blurroom.presentation.screens.avatars

private class LazyItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
