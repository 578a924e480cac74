/*
 * Maps a list index to the content type of the item there.
 */
package com.belrator.blurroom.presentation.screens.admin

private class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(i: Int) = contentType(items[i])
}
